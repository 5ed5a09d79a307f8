/*
 * Robolectric tests of the launcher and home screens. They check the permissions and settings page
 * the launcher asks for, the folders it makes, where each button leads, and the More Apps dialog
 * fed from the cached splash_json. The More Apps tests send a connectivity broadcast to make the
 * launcher load its list, then poll the static AppSettings fields it fills.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartScreenTest extends AppTestBase {

    @Test
    public void startAsksPermissionsOpensWriteSettingsAndMakesFolders() {
        // With write settings denied, the launcher opens the system page for this package.
        denyWriteSettings();
        MyStartActivity start = open(MyStartActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ANSWER_PHONE_CALLS),
                Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions));
        Intent writeSettings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:" + start.getPackageName(), writeSettings.getDataString());
        // All three folders must exist under external storage after the launcher starts.
        for (String dir : new String[]{TOOL_DIR, CALL_DIR, "Phone Tool Set Caller Tune Love"}) {
            assertTrue(dir, new File(Environment.getExternalStorageDirectory(), dir).isDirectory());
        }
        assertEquals("More Apps", ((TextView) start.findViewById(R.id.more_Apps)).getText().toString());
        // the banner load ran: the ad stand-in's no-fill report hid the card
        assertEquals(View.GONE, start.findViewById(R.id.cv_native_ad).getVisibility());
    }

    @Test
    public void startAndHomeButtonsOpenTheirScreens() {
        MyStartActivity start = open(MyStartActivity.class, new Intent(Intent.ACTION_MAIN));
        // Clearing the queue drops activities started at launch, so each next started activity
        // belongs to the button just tapped.
        shadowOf(start).clearNextStartedActivities();
        int[] startButtons = {R.id.btnCallertune, R.id.btnWallpaper, R.id.btnFav, R.id.btnDown};
        Class<?>[] startTargets = {MyMainActivity.class, WallpaperActivity.class, RingtoneFavFragment.class, DownloadHomeActivity.class};
        for (int i = 0; i < startButtons.length; i++) {
            start.findViewById(startButtons[i]).performClick();
            assertEquals(startTargets[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
        start.findViewById(R.id.btnCallertune).performClick();
        MyMainActivity home = follow(start, MyMainActivity.class);
        int[] homeButtons = {R.id.btnRingtone, R.id.btnSong, R.id.btnPopular, R.id.btnNew, R.id.btnFeatured};
        Class<?>[] homeTargets = {CategoryFragment.class, SongFragment.class, FeaturedActivity.class, FeaturedActivity.class, FeaturedActivity.class};
        // Only the three FeaturedActivity buttons pass a TITLE; the other two carry none.
        String[] titles = {null, null, "POPULAR", "NEW", "FEATURED"};
        for (int i = 0; i < homeButtons.length; i++) {
            home.findViewById(homeButtons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(homeTargets[i].getName(), next.getComponent().getClassName());
            assertEquals(titles[i], next.getStringExtra("TITLE"));
        }
    }

    @Test
    public void moreAppsReadsTheCacheOfflineAndOpensTheShownItemsLink() throws Exception {
        // The JSON is cached before the launcher starts, so it can be read after going offline.
        config.AppSettings.setStringPref(org.robolectric.RuntimeEnvironment.getApplication(), "splash_json",
                new String(java.nio.file.Files.readAllBytes(new File("stubs/data/ringtones.example/app/more_apps.json").toPath())));
        MyStartActivity start = open(MyStartActivity.class, new Intent(Intent.ACTION_MAIN));
        offline();
        // The broadcast makes the launcher fill moreApps and privacyLink; since it is offline,
        // they come from the cache.
        start.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> config.AppSettings.moreApps.size() == 2);
        assertEquals("http://ringtones.example/app/privacy", config.AppSettings.privacyLink);

        start.findViewById(R.id.more_Apps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.dialog_ad_title)).getText().toString();
        // The dialog may show either app, so the expected item is chosen by the title it shows.
        model.AdItem shown = title.equals("Love Ringtones") ? config.AppSettings.moreApps.get(0) : config.AppSettings.moreApps.get(1);
        assertEquals(title, shown.getTitle());
        dialog.findViewById(R.id.dialog_download).performClick();
        // The download button opens the shown app's link and closes the dialog.
        assertEquals(shown.getLink(), shadowOf(start).getNextStartedActivity().getDataString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void moreAppsWithNothingLoadedToasts() throws Exception {
        // Nothing is cached here, so a More Apps tap gives a toast and shows no dialog.
        MyStartActivity start = open(MyStartActivity.class, new Intent(Intent.ACTION_MAIN));
        start.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> true);
        start.findViewById(R.id.more_Apps).performClick();
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
