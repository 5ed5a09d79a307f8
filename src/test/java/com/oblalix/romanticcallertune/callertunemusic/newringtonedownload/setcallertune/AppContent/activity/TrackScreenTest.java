/*
 * Robolectric tests of the track screen, which trackScreen opens with the name, stream address and
 * file name extras a list row passes. A set-as button's first tap downloads into TOOL_DIR and a
 * later tap sets the default. Share downloads and offers the file in one go, while Download saves
 * into CALL_DIR. Each tap checks the folders afresh, so files removed or added between taps change
 * what happens. The last tests cover the caller tune path through the SIM screen, and the loading
 * dialog closing when its screen is destroyed.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrackScreenTest extends AppTestBase {

    private static RingtonePlayActivity trackScreen() {
        return open(RingtonePlayActivity.class, new Intent()
                .putExtra("GETMUSICNAME", "Rainy Day")
                .putExtra("GETMUSICPATH", "http://ringtones.example/app/RingtoneData.php/Sad/rainy_day.mp3")
                .putExtra("GETMUSICMP3", "rainy_day.mp3"));
    }

    @Test
    public void notificationAndRingtoneDownloadFirstThenSetTheDefault() throws Exception {
        LegacyMediaStore.install();
        RingtonePlayActivity track = trackScreen();
        track.findViewById(R.id.fab_notification).performClick();
        waitFor(() -> saved(TOOL_DIR, "rainy_day.mp3").length() == 1668);
        // The first tap only downloads, so no default notification sound is set yet.
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(track, RingtoneManager.TYPE_NOTIFICATION));
        track.findViewById(R.id.fab_notification).performClick();
        assertEquals("Notification set successfully...", ShadowToast.getTextOfLatestToast());
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(track, RingtoneManager.TYPE_NOTIFICATION);
        // The file is now saved, so a single ringtone tap sets the default at once.
        track.findViewById(R.id.fab_ringtone).performClick();
        assertEquals("Ringtone set successfully...", ShadowToast.getTextOfLatestToast());
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(track, RingtoneManager.TYPE_RINGTONE);
        assertTrue(notification.toString().startsWith("content://media/"));
        assertTrue(ringtone.toString().startsWith("content://media/"));
        // Each default gets its own media store entry, so the two URIs differ.
        assertTrue(!ringtone.equals(notification));
    }

    @Test
    public void downloadSavesAndSaysSoTheSecondTime() throws Exception {
        RingtonePlayActivity track = trackScreen();
        track.findViewById(R.id.fab_download).performClick();
        // A toast appears when the download starts, and completion is polled for.
        assertEquals("Download start please wait...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "Download successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1668, saved(CALL_DIR, "rainy_day.mp3").length());
        track.findViewById(R.id.fab_download).performClick();
        // A file already in CALL_DIR is not fetched again.
        assertEquals("This song already download", ShadowToast.getTextOfLatestToast());
    }

    /** Taps Share and returns the file that the chooser offers. */
    private static Uri share(RingtonePlayActivity track) throws Exception {
        track.findViewById(R.id.ringplayshare).performClick();
        // The chooser starts only once the download has finished, so it is polled for.
        waitFor(() -> shadowOf(track).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(track).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static Uri ownFile(RingtonePlayActivity track) {
        // The URI the app's FileProvider, with authority package name plus .provider, gives for
        // the TOOL_DIR copy of this track.
        return FileProvider.getUriForFile(track, track.getPackageName() + ".provider", saved(TOOL_DIR, "rainy_day.mp3"));
    }

    @Test
    public void shareDownloadsThenOffersTheFileThroughTheProvider() throws Exception {
        RingtonePlayActivity track = trackScreen();
        Uri stream = share(track);
        // Share offers the content URI of the TOOL_DIR copy, not a file path.
        assertEquals(ownFile(track), stream);
        assertEquals("content", stream.getScheme());
        assertEquals(1668, saved(TOOL_DIR, "rainy_day.mp3").length());
    }

    @Test
    public void eachTapDecidesFromItsOwnFolderLookup() throws Exception {
        LegacyMediaStore.install();
        RingtonePlayActivity track = trackScreen();
        track.findViewById(R.id.fab_ringtone).performClick();
        waitFor(() -> saved(TOOL_DIR, "rainy_day.mp3").length() == 1668);
        track.findViewById(R.id.fab_ringtone).performClick();
        track.findViewById(R.id.fab_download).performClick();
        waitFor(() -> "Download successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1668, saved(CALL_DIR, "rainy_day.mp3").length());

        // With the TOOL_DIR copy removed, Download still finds the CALL_DIR copy while Share
        // fetches this track into TOOL_DIR again. The unrelated dance_floor.mp3 must not count as
        // this track.
        assertTrue(saved(TOOL_DIR, "rainy_day.mp3").delete());
        saveLocally(TOOL_DIR, "dance_floor.mp3", 2048);
        track.findViewById(R.id.fab_download).performClick();
        assertEquals("This song already download", ShadowToast.getTextOfLatestToast());
        assertEquals(ownFile(track), share(track));

        track.findViewById(R.id.fab_alarm).performClick();
        // As with the other set-as buttons, the second tap is the one that sets the alarm.
        track.findViewById(R.id.fab_alarm).performClick();
        assertEquals("Alarm set successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(ownFile(track), share(track));
    }

    @Test
    public void aDownloadOrShareThatFailsSaysSoAndSharesNothing() throws Exception {
        RingtonePlayActivity track = trackScreen();
        serverReachable(false);
        track.findViewById(R.id.fab_download).performClick();
        // Two toasts are expected, the start message and then the failure.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        track.findViewById(R.id.ringplayshare).performClick();
        // Share shows the same failure toast and starts no chooser.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(track).getNextStartedActivityForResult());
    }

    @Test
    public void setCallerTuneLeadsThroughTheSimToTheResult() {
        RingtonePlayActivity track = trackScreen();
        track.findViewById(R.id.llSetcallertune).performClick();
        SelectedSim sims = follow(track, SelectedSim.class);
        int[] tiles = {R.id.sim1, R.id.sim2, R.id.sim3, R.id.sim4, R.id.sim5, R.id.sim6, R.id.sim7, R.id.sim8};
        for (int tile : tiles) {
            sims.findViewById(tile).performClick();
            // peek leaves each started intent in the queue while every tile is tapped in turn.
            assertEquals(ResultActivity.class.getName(), shadowOf(sims).peekNextStartedActivity().getComponent().getClassName());
        }
        ResultActivity result = follow(sims, ResultActivity.class);
        result.findViewById(R.id.tvBack).performClick();
        // The back button on the result screen finishes it.
        assertTrue(result.isFinishing());
    }

    @Test
    public void homeAndResultLeftWhileTheirAdLoadsCloseTheLoadingDialog() {
        for (Class<? extends Activity> type : new Class[]{MyMainActivity.class, ResultActivity.class}) {
            // The screen is only created, never resumed, so its ad is still loading, with the
            // dialog showing, when it is destroyed.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).create();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            screen.destroy();
            assertFalse(type.getSimpleName(), loading.isShowing());
        }
    }
}
