/*
 * Robolectric tests of the grid screens (ringtone categories and wallpapers) and of the downloads
 * screen, plus loadedGrid and cellName, which ListScreensTest also uses. A grid must be measured
 * and laid out before its cells exist as children, so every grid read goes through loadedGrid. The
 * download test writes files into CALL_DIR, opens the downloads screen afresh so it scans them,
 * and follows a row to the track screen.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewScreensTest extends AppTestBase {

    /** The grid once loaded, laid out so that its cells can be tapped. */
    static RecyclerView loadedGrid(Activity screen, int count) throws InterruptedException {
        RecyclerView grid = screen.findViewById(R.id.listView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        // Measures with a zero spec and lays out in a 400 by 2000 box so the cells are created as
        // children. Without this, getChildAt returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 2000);
        return grid;
    }

    static String cellName(RecyclerView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tvCatName)).getText().toString();
    }

    @Test
    public void ringtoneCategoriesLoadAndATapListsThatCategory() throws Exception {
        CategoryFragment categories = open(CategoryFragment.class, new Intent());
        assertEquals("Ringtones", ((TextView) categories.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = loadedGrid(categories, 2);
        assertEquals("Love", cellName(grid, 0));
        assertEquals("Sad", cellName(grid, 1));
        grid.getChildAt(1).findViewById(R.id.rlMain).performClick();
        // The tap stores the category in the static field and also passes it as the KEY extra.
        assertEquals("Sad", CategoryFragment.selectedCategory);
        assertEquals("Sad", shadowOf(categories).peekNextStartedActivity().getStringExtra("KEY"));
        CategoryListItem list = follow(categories, CategoryListItem.class);
        assertEquals("Rainy Day", ListScreensTest.name(ListScreensTest.row(ListScreensTest.loadedList(list, R.id.myring_list, 1), 0)));
    }

    @Test
    public void aWallpaperTapSetsTheWallpaper() throws Exception {
        WallpaperActivity wallpapers = open(WallpaperActivity.class, new Intent());
        assertEquals("Wallpapers", ((TextView) wallpapers.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = loadedGrid(wallpapers, 2);
        assertEquals("Ocean", cellName(grid, 0));
        grid.getChildAt(1).findViewById(R.id.rlMain).performClick();
        // The wallpaper is set asynchronously, so the success toast is polled for rather than
        // checked at once.
        waitFor(() -> "Wallpaper set successfully".equals(ShadowToast.getTextOfLatestToast()));
        android.graphics.Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(wallpapers)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The bitmap that was set is checked by its top-left pixel.
        assertEquals(Color.parseColor("#FF7043"), wallpaper.getPixel(0, 0));
    }

    @Test
    public void aSavedDownloadIsListedAndItsTrackScreenSetsItAsAlarm() throws Exception {
        LegacyMediaStore.install();
        DownloadHomeActivity empty = open(DownloadHomeActivity.class, new Intent());
        // With no saved files, the empty image is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noimage).getVisibility());

        File download = saveLocally(CALL_DIR, "romantic_love.mp3", 2048);
        saveLocally(CALL_DIR, "short.mp3", 1024);
        DownloadHomeActivity downloads = open(DownloadHomeActivity.class, new Intent());
        assertEquals("Downloads", ((TextView) downloads.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = downloads.findViewById(R.id.favList);
        // Only one of the two files is listed; short.mp3, written at 1024 bytes, is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, downloads.findViewById(R.id.noimage).getVisibility());
        // Items are display names, so romantic_love.mp3 is listed as Romantic Love.
        assertEquals("Romantic Love", list.getAdapter().getItem(0));

        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        RingtonePlayActivity track = follow(downloads, RingtonePlayActivity.class);
        // The first alarm tap copies the track into TOOL_DIR. The second, made once the copy
        // matches the download's length, sets the alarm.
        track.findViewById(R.id.fab_alarm).performClick();
        waitFor(() -> saved(TOOL_DIR, "romantic_love.mp3").length() == download.length());
        track.findViewById(R.id.fab_alarm).performClick();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(track, RingtoneManager.TYPE_ALARM));
        assertEquals("Alarm set successfully...", ShadowToast.getTextOfLatestToast());
    }
}
