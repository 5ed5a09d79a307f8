/*
 * Robolectric tests of the favourites flow. A heart tap on the first row of the Love category list
 * records a favourite, and then the favourites screen is opened fresh and its list is checked.
 * Both tests start from favouriteFromTheLoveList, and they borrow the row, loadedList and name
 * helpers from ListScreensTest. The second test also drives the favourites screen's own player
 * through play, stop, replay and a track that fails to play, then opens the track screen from a
 * row tap.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity.ListScreensTest.loadedList;
import static com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity.ListScreensTest.name;
import static com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity.ListScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class FavouritesTest extends AppTestBase {

    private static final String ROMANTIC_LOVE = "http://ringtones.example/app/RingtoneData.php/Love/romantic_love.mp3";

    /**
     * Waits until the category list holds both Love tracks and taps the heart on row 0. Only after
     * that does it open the favourites screen, so the favourite exists before that screen is
     * created. The returned list belongs to the new screen.
     */
    private ListView favouriteFromTheLoveList() throws Exception {
        // The list screen gets its category both from this static field and from the KEY extra, so
        // both are set.
        CategoryFragment.selectedCategory = "Love";
        CategoryListItem screen = open(CategoryListItem.class, new Intent().putExtra("KEY", "Love"));
        row(loadedList(screen, R.id.myring_list, 2), 0).findViewById(R.id.myring_list_fav).performClick();
        return open(RingtoneFavFragment.class, new Intent()).findViewById(R.id.favList);
    }

    @Test
    public void heartMakesAFavouriteThatTheFavouritesScreenListsAndUnFavouritingDrops() throws Exception {
        ListView favourites = favouriteFromTheLoveList();
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("Romantic Love", name(row(favourites, 0)));
        // The empty-state image sits two levels above the list, so it is found through the list's
        // grandparent rather than the screen.
        View empty = ((View) favourites.getParent().getParent()).findViewById(R.id.noimage);
        assertEquals(View.GONE, empty.getVisibility());

        // A second heart tap, made on the favourites screen, removes the row at once and brings
        // the empty image back.
        row(favourites, 0).findViewById(R.id.myring_list_fav).performClick();
        assertEquals(0, favourites.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void favouritePlaysStopsAndOpensTheTrackScreen() throws Exception {
        ListView favourites = favouriteFromTheLoveList();
        // The list's context is the favourites activity itself, which holds the mediaPlayer field
        // read below.
        RingtoneFavFragment screen = (RingtoneFavFragment) favourites.getContext();
        View row = row(favourites, 0);
        row.findViewById(R.id.myring_list_play).performClick();
        // Kept so that, after the later replay, the test can check this first player reached END,
        // meaning it was released and not reused.
        MediaPlayer playing = screen.mediaPlayer;
        favourites.getAdapter().getView(0, null, favourites); // a new row, as scrolling makes
        // This player streams the remote address directly, unlike the category list, which plays a
        // downloaded copy from TOOL_DIR.
        assertEquals(ROMANTIC_LOVE, shadowOf(screen.mediaPlayer).getSourceUri().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mediaPlayer).getState());
        // Here the play button swaps its drawable to ic_pause, instead of showing a separate pause
        // view as the category list does.
        assertEquals(R.drawable.ic_pause, ListScreensTest.shown(row, R.id.myring_list_play));
        row.findViewById(R.id.myring_list_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(screen.mediaPlayer).getState());
        assertEquals(R.drawable.ic_play, ListScreensTest.shown(row, R.id.myring_list_play));
        row.findViewById(R.id.myring_list_play).performClick(); // plays again on a new player
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        // This tap stops the replay, so the next tap starts a fresh player.
        row.findViewById(R.id.myring_list_play).performClick();
        // With no media info, the next start fails, and that tap must leave the player not playing
        // without throwing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null); // the track no longer plays
        row.findViewById(R.id.myring_list_play).performClick();
        assertEquals(false, screen.mediaPlayer.isPlaying());

        row.performClick();
        Intent track = shadowOf(screen).getNextStartedActivity();
        assertEquals(RingtonePlayActivity.class.getName(), track.getComponent().getClassName());
        // The track screen receives the stream address and, as GETMUSICMP3, the last path segment
        // of that address.
        assertEquals(ROMANTIC_LOVE, track.getStringExtra("GETMUSICPATH"));
        assertEquals("romantic_love.mp3", track.getStringExtra("GETMUSICMP3"));
    }
}
