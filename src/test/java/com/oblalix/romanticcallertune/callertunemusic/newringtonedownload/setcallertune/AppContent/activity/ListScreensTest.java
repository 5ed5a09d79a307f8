/*
 * Robolectric tests of the three ringtone list screens (category, featured and song category),
 * together with helpers that the other test classes import. Each test opens a screen, polls with
 * waitFor until the list adapter holds the expected count, then lays rows out with row before
 * reading or tapping them. Player state is read through ShadowMediaPlayer on the screen's
 * mediaPlayer field. That field is read per instance on CategoryListItem but statically on
 * FeaturedActivity and SongCategoryListItem. The static category names and the media info provider
 * are set inside tests before screens are opened.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends AppTestBase {

    /**
     * Keeps polling until the adapter exists and holds exactly count items. A list that loads more
     * or fewer never satisfies the wait, so the count also checks how many tracks came back.
     */
    static ListView loadedList(Activity screen, int id, int count) throws InterruptedException {
        ListView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** The row the list shows at this position, laid out anew. */
    static View row(ListView list, int position) {
        // populateItems builds child views for the adapter's items, so getChildAt lines up with
        // the adapter position. Calling it on every use picks up views that were rebuilt after a
        // click.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.myring_list_name)).getText().toString();
    }

    /**
     * Returns the resource id that the image's drawable was created from, so icons such as like
     * and unlike can be compared by id.
     */
    static int shown(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Pulls the list down, as the user's swipe does. */
    static void refresh(Activity screen) throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, because no swipe gesture is simulated. This depends on
        // the library keeping that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefresh))).onRefresh();
    }


    @Test
    public void ringtoneListDownloadsAndPlaysPausesLikesAndOpensTheTrackScreen() throws Exception {
        CategoryFragment.selectedCategory = "Love";
        CategoryListItem screen = open(CategoryListItem.class, new Intent().putExtra("KEY", "Love"));
        ListView list = loadedList(screen, R.id.myring_list, 2);
        assertEquals("Love", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Romantic Love", name(row(list, 0)));
        assertEquals("Sweet Melody", name(row(list, 1)));

        // The track is not saved yet, so the tap shows the row spinner and starts a download into
        // TOOL_DIR.
        row(list, 0).findViewById(R.id.myring_list_play).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.myring_list_progress).getVisibility());
        // 1668 bytes is the full size of the sample track. The wait also needs the player to
        // exist, and playback starts only once the test fires the prepared callback.
        waitFor(() -> saved(TOOL_DIR, "romantic_love.mp3").length() == 1668 && screen.mediaPlayer != null);
        shadowOf(screen.mediaPlayer).invokePreparedListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mediaPlayer).getState());
        assertEquals(saved(TOOL_DIR, "romantic_love.mp3").getPath(), shadowOf(screen.mediaPlayer).getSourceUri().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.myring_list_pause).getVisibility());
        row(list, 0).findViewById(R.id.myring_list_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(screen.mediaPlayer).getState());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.myring_list_play).getVisibility());

        // The heart toggles: the first tap shows unlike and the second shows like again.
        row(list, 1).findViewById(R.id.myring_list_fav).performClick();
        assertEquals(R.drawable.unlike, shown(row(list, 1), R.id.myring_list_fav));
        row(list, 1).findViewById(R.id.myring_list_fav).performClick();
        assertEquals(R.drawable.like, shown(row(list, 1), R.id.myring_list_fav));

        row(list, 1).performClick();
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtonePlayActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("Sweet Melody", track.getStringExtra("GETMUSICNAME"));
        // The file name passed on keeps the case used in the path.
        assertEquals("http://ringtones.example/app/RingtoneData.php/Love/sweet_MELODY.mp3", track.getStringExtra("GETMUSICPATH"));
        assertEquals("sweet_MELODY.mp3", track.getStringExtra("GETMUSICMP3"));
    }

    @Test
    public void featuredListIsTitledAndPlaysALocalCopyAtOnce() throws Exception {
        // Each TITLE key is paired with the heading the featured screen must show for it.
        String[][] titles = {{"POPULAR", "Popular Caller Tune"}, {"NEW", "New Caller Tune"}, {"FEATURED", "Featured Caller Tune"}};
        for (String[] title : titles) {
            FeaturedActivity screen = open(FeaturedActivity.class, new Intent().putExtra("TITLE", title[0]));
            assertEquals(title[1], ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        }
        // Because a copy already exists in TOOL_DIR, the play tap below uses it at once with no
        // download and no spinner wait.
        saveLocally(TOOL_DIR, "top_tune.mp3", 2048);
        FeaturedActivity screen = open(FeaturedActivity.class, new Intent().putExtra("TITLE", "FEATURED"));
        ListView list = loadedList(screen, R.id.myring_list, 2);
        // The order of the two featured tracks is not fixed, so the row showing Top Tune is found
        // first.
        int top = name(row(list, 0)).equals("Top Tune") ? 0 : 1;
        assertEquals("New Beat", name(row(list, 1 - top)));
        row(list, top).findViewById(R.id.myring_list_play).performClick();
        assertEquals(saved(TOOL_DIR, "top_tune.mp3").getPath(), shadowOf(FeaturedActivity.mediaPlayer).getSourceUri().toString());
        shadowOf(FeaturedActivity.mediaPlayer).invokePreparedListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(FeaturedActivity.mediaPlayer).getState());

        row(list, top).performClick();
        assertEquals("top_tune.mp3", shadowOf(screen).getNextStartedActivity().getStringExtra("GETMUSICMP3"));
    }

    @Test
    public void pullingAListDownLoadsItAgain() throws Exception {
        // Setting both static category names lets the category and song category screens load
        // without any extras.
        CategoryFragment.selectedCategory = "Sad";
        SongFragment.categoryName = "Devotional";
        Activity[] screens = {open(CategoryListItem.class, new Intent()), open(FeaturedActivity.class, new Intent().putExtra("TITLE", "NEW")),
                open(SongCategoryListItem.class, new Intent())};
        int[] counts = {1, 2, 1};
        for (int i = 0; i < screens.length; i++) {
            int count = counts[i];
            ListView list = loadedList(screens[i], R.id.myring_list, count);
            // Holding on to the first adapter lets the wait below tell a reload apart from the
            // first load.
            Object loaded = list.getAdapter();
            refresh(screens[i]);
            // Refresh empties the list at once, and the same count must then come back through a
            // new adapter.
            assertEquals(0, list.getCount());
            waitFor(() -> list.getAdapter() != loaded && list.getAdapter().getCount() == count);
        }
        SongFragment songs = open(SongFragment.class, new Intent());
        RecyclerView grid = NewScreensTest.loadedGrid(songs, 1);
        refresh(songs);
        // The grid is laid out again after refresh so that its emptied state shows as zero
        // children before it reloads.
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 2000);
        assertEquals(0, grid.getChildCount());
        NewScreensTest.loadedGrid(songs, 1);
    }

    @Test
    public void listsComeThroughAnUnreachableServerAFailedDownloadAndAFileThatDoesNotPlay() throws Exception {
        CategoryFragment.selectedCategory = "Sad";
        SongFragment.categoryName = "Devotional";
        // The server is unreachable from the start, so each screen must stop its spinner rather
        // than spin forever.
        serverReachable(false);
        Activity[] screens = {open(CategoryListItem.class, new Intent()), open(FeaturedActivity.class, new Intent().putExtra("TITLE", "NEW")),
                open(SongCategoryListItem.class, new Intent())};
        int[] counts = {1, 2, 1};
        // A null media info provider makes every file fail to play for the rest of this test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        for (Activity screen : screens) {
            SwipeRefreshLayout spinner = screen.findViewById(R.id.swipeRefresh);
            waitFor(() -> !spinner.isRefreshing());
        }
        for (int i = 0; i < screens.length; i++) {
            // The server is made reachable and each list refreshed, so every screen has rows to
            // tap.
            serverReachable(true);
            refresh(screens[i]);
            ListView list = loadedList(screens[i], R.id.myring_list, counts[i]);
            // the download fails; then it is saved but does not play; then the saved copy does not play
            for (boolean reachable : new boolean[]{false, true, true}) {
                serverReachable(reachable);
                row(list, 0).findViewById(R.id.myring_list_play).performClick();
                // In all three cases the row must end with its spinner hidden and the play button
                // showing again.
                waitFor(() -> row(list, 0).findViewById(R.id.myring_list_progress).getVisibility() == View.GONE);
                assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.myring_list_play).getVisibility());
            }
        }
    }

    @Test
    public void songCategoryOpensItsListWhoseFinishedTrackShowsPlayAgain() throws Exception {
        SongFragment songs = open(SongFragment.class, new Intent());
        RecyclerView grid = NewScreensTest.loadedGrid(songs, 1);
        grid.getChildAt(0).findViewById(R.id.rlMain).performClick();
        SongCategoryListItem screen = follow(songs, SongCategoryListItem.class);
        assertEquals("Devotional", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = loadedList(screen, R.id.myring_list, 1);
        assertEquals("Morning Prayer", name(row(list, 0)));

        // Saving the file first skips the download, so play starts straight away.
        saveLocally(TOOL_DIR, "morning_prayer.mp3", 2048);
        row(list, 0).findViewById(R.id.myring_list_play).performClick();
        shadowOf(SongCategoryListItem.mediaPlayer).invokePreparedListener();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.myring_list_pause).getVisibility());
        // On completion the row goes back to the play button and to the ringtone_back background.
        shadowOf(SongCategoryListItem.mediaPlayer).invokeCompletionListener();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.myring_list_play).getVisibility());
        assertEquals(R.drawable.ringtone_back, shadowOf(row(list, 0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void offlineListsShowTheRetryImageAndRetryToasts() throws Exception {
        offline();
        for (Class<? extends Activity> type : new Class[]{CategoryListItem.class, FeaturedActivity.class, SongCategoryListItem.class,
                CategoryFragment.class, SongFragment.class, WallpaperActivity.class}) {
            // Toasts are reset for each screen so that the latest toast comes from that screen's
            // retry tap.
            ShadowToast.reset();
            // TITLE NEW is passed to all six screens so that FeaturedActivity gets a valid title.
            Activity screen = open(type, new Intent().putExtra("TITLE", "NEW"));
            // The simple class name labels each assertion, so a failure names the screen that
            // broke.
            assertEquals(type.getSimpleName(), View.VISIBLE, screen.findViewById(R.id.iv_retry).getVisibility());
            assertEquals(R.drawable.nointernet, shadowOf(screen.findViewById(R.id.ppMain).getBackground()).getCreatedFromResId());
            screen.findViewById(R.id.iv_retry).performClick();
            assertEquals(type.getSimpleName(), "Check Internet Connection", ShadowToast.getTextOfLatestToast());
        }
    }
}
