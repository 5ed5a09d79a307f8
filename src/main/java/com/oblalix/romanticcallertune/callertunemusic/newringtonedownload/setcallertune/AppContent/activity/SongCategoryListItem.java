/*
 * Lists the ringtones of the category named by SongFragment.categoryName, fetched as JSON, and
 * lets the user mark favorites, preview a song in the row or open it in RingtonePlayActivity.
 * loadSongs fills the static songList, and SongAdapter draws its rows from that same list object,
 * using each item's playing and loading flags to choose the buttons shown. Play first looks for a
 * copy already saved in the download folder through scanMp3Files. If none is found, DownloadTask
 * saves one and then calls playSelectedSong, which reads the saved path from pendingDownloadPath.
 * One static MediaPlayer and the static currentPosition are shared by the activity and its
 * adapter, and the pause, back and destroy paths stop and release that player.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import database.FavoriteRingtoneStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongCategoryListItem extends AppCompatActivity {
    /**
     * Created in onCreate, then cleared and refilled by loadSongs; every SongAdapter built there
     * holds this same list object, so the list's contents are what the rows show.
     */
    public static ArrayList<RingtoneItem> songList;
    /**
     * Filled by scanMp3Files and cleared by the play handler before each scan; it holds full paths
     * of .mp3 files found in the download folder.
     */
    public static ArrayList<String> localSongPaths = new ArrayList<>();
    /**
     * Path of the row last tapped on its card, sent to RingtonePlayActivity as GETMUSICPATH.
     */
    static String selectedPath;
    /**
     * One player shared by the activity, the adapter and DownloadTask; it is null after any
     * release, so most uses check for null first.
     */
    static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Path that playSelectedSong last tried to open, copied from pendingDownloadPath and possibly
     * null.
     */
    private static String currentPath;
    /**
     * Row index of the song last started by the play handler; player callbacks and
     * playSelectedSong update the row at this index, not necessarily the row that set them up.
     */
    private static int currentPosition;
    /**
     * Replaced on every onResume and set to null when the ad closes or fails, so showInterstitial
     * has nothing to show until the next onResume loads another.
     */
    static private InterstitialAd interstitialAd;
    SwipeRefreshLayout refreshLayout;
    ListView listView;
    private ImageView backButton, retryImage;
    private TextView titleView;
    private SongAdapter adapter;
    private FavoriteRingtoneStore dbHelper;

    private PercentRelativeLayout rootLayout;

    /**
     * Builds a new interstitial on each call and starts loading it; the listener clears the static
     * field on close or load failure, which makes showInterstitial a no-op until a later call.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }

    /**
     * Requests one native banner ad and, once it loads, inflates the ad layout into adContainer;
     * the one-element array lets the anonymous listener store the view it inflates.
     */
    private void loadNativeAd(final Context context, final NativeAdLayout adContainer) {

        final LinearLayout[] adView = new LinearLayout[1];

        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {
                                         @Override
                                         public void onMediaDownloaded(Ad ad) {

                                         }

                                         @Override
                                         public void onAdClicked(Ad ad) {

                                         }


                                         @Override
                                         public void onLoggingImpression(Ad ad) {

                                         }

                                         @Override
                                         public void onError(Ad ad, AdError adError) {
                                             Log.e("diversity", "onError: " + adError.getErrorMessage());
                                             // A failed load hides the whole ad card so no empty
                                             // space is left in the screen.
                                             CardView cardView = findViewById(R.id.cv_native_ad);
                                             cardView.setVisibility(View.GONE);
                                         }

                                         @Override
                                         public void onAdLoaded(Ad ad) {
                                             Log.e("divrsity", "onAdLoaded: " + ad);
                                             // The card is made visible before the check below, so
                                             // it shows even when the callback is ignored.
                                             CardView cardView = findViewById(R.id.cv_native_ad);
                                             cardView.setVisibility(View.VISIBLE);
                                             // Only the ad object requested by this method is
                                             // rendered; a callback for any other ad returns
                                             // early.
                                             if (nativeBannerAd == null || nativeBannerAd != ad) {
                                                 return;
                                             }
                                             // Unregister last ad
                                             nativeBannerAd.unregisterView();

                                             // Add the Ad view into the ad container.
                                             LayoutInflater inflater = LayoutInflater.from(context);
                                             // Inflate the Ad view.
                                             adView[0] = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, adContainer, false);

                                             // Clearing the container first keeps a second load
                                             // from stacking a second ad view under the first.
                                             adContainer.removeAllViews();
                                             adContainer.addView(adView[0]);

                                             // Add the AdOptionsView
                                             RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                                             AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer);
                                             adChoicesContainer.removeAllViews();
                                             adChoicesContainer.addView(adOptionsView, 0);

                                             // Create native UI using the ad metadata.
                                             TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                                             TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                                             TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                                             AdIconView nativeAdIconView = adView[0].findViewById(R.id.native_icon_view);
                                             Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);

                                             // Set the Text.
                                             nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                                             nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                                             nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                             nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                                             sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                                             // You can use the following to specify the clickable areas.
                                             List<View> clickableViews = new ArrayList<>();
                                             clickableViews.add(nativeAdTitle);
                                             clickableViews.add(nativeAdCallToAction);

                                             // Register the Title and CTA button to listen for clicks.
                                             nativeBannerAd.registerViewForInteraction(
                                                     adView[0],
                                                     nativeAdIconView,
                                                     clickableViews);

                                         }
                                     }

        );

        // Request an ad
        nativeBannerAd.loadAd();
    }

    /**
     * Checks only the direct entries of dir, from last to first, and appends each path longer than
     * 1024 bytes whose path text contains ".mp3"; subfolders are not entered. When listFiles
     * returns null, for example if the folder does not exist, nothing is added. For example, a
     * 900-byte song.mp3 is skipped and a 3 MB one is added.
     */
    private static void scanMp3Files(File dir) {

        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; --i) {

                String path = files[i].toString();
                File file = new File(path);
                Log.d("" + file.length(), "" + file.length());
                // Files of 1024 bytes or less are only logged; nothing is deleted here.
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else {
                    // The test is on the whole path text, so any name containing .mp3 anywhere is
                    // accepted.
                    if (file.toString().contains(".mp3")) {
                        localSongPaths.add(path);
                    }
                }

                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    /**
     * With a network, shows the list, clears the current songs and sends a GET for the category
     * key; each string in the reply's "data" array becomes a RingtoneItem with playing and loading
     * both false. Without a network, it shows the no-internet background and the retry image
     * instead of the list.
     */
    private void loadSongs(String key) {
        if (isNetworkAvailable()) {


            rootLayout.setBackground(getResources().getDrawable(R.drawable.backcat));
            retryImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);

            // Cleared in place because any existing adapter holds this same list object, which is
            // told of the change.
            if (songList != null) songList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            // The key is appended directly to the base URL, so a key of "Love" requests BASE_URL
            // followed by "Love".
            String api = ApiConfig.BASE_URL + key;
            StringRequest stringRequest = new StringRequest(
                    Request.Method.GET,
                    api,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply must be a JSON object whose "data" member is an array;
                                // if not, the JSON error is printed, the spinner stops and the
                                // list stays empty from the clear above.
                                JSONObject mainObj = new JSONObject(response);
                                JSONArray albumArray = mainObj.getJSONArray("data");

                                for (int i = 0; i < albumArray.length(); i++) {

                                    // Items are appended in the reply's order, which is the order
                                    // of the rows.
                                    songList.add(new RingtoneItem(
                                            (String) albumArray.get(i),
                                            false, false
                                    ));
                                }

                                // A new adapter is built on every response; it still refers to the
                                // shared songList rather than a copy. The store of the one it
                                // replaces is closed.
                                if (adapter != null) adapter.favoriteStore.close();
                                adapter = new SongAdapter(songList, SongCategoryListItem.this);
                                listView.setAdapter(adapter);
                                refreshLayout.setRefreshing(false);


                            } catch (JSONException e) {
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a request error the spinner stops and the list stays empty, since
                            // it was cleared before the request.
                            refreshLayout.setRefreshing(false);
                        }
                    }
            );

            // A new request queue is created on every call.
            Volley.newRequestQueue(this).add(stringRequest);


        } else {
            refreshLayout.setRefreshing(false);
            rootLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Capitalizes each run of ASCII letters: the first letter is made upper case and the rest
     * lower case, while other characters are kept. CASE_INSENSITIVE lets [a-z] match capitals too.
     * For example, "hELLO world2x" gives "Hello World2X", because the 2 splits "world" from "x".
     */
    private static String capitalizeWords(String word) {
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        StringBuffer result = new StringBuffer();
        Matcher matcher = pattern.matcher(word);
        while (matcher.find()) {
            String firstCharacter = matcher.group(1);
            String rest = matcher.group(2);
            firstCharacter = firstCharacter.toUpperCase();
            rest = rest.toLowerCase();
            matcher.appendReplacement(result, firstCharacter + rest);
        }
        // Copies the text after the last match, such as trailing digits or spaces.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Called from the adapter's card click; it shows the ad only if one has finished loading.
     */
    public static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stop and free the MediaPlayer
        if (adapter != null) {
            // Clearing the pending path means playSelectedSong, if it runs after this, has no path
            // to open.
            adapter.pendingDownloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list_item);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Sets this thread's StrictMode policy to permit every operation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        loadNativeAd(this, nativeAdLayout);

        // Two folders are created, but only the first one, "Phone Tool Set Caller Tune", is
        // scanned and downloaded into by the adapter.
        String folderpathsavemusic = String.valueOf(Environment.getExternalStorageDirectory())
                + File.separator
                + "Phone Tool Set Caller Tune";

        String folderpath = String.valueOf(Environment.getExternalStorageDirectory())
                + File.separator
                + "Phone Call Set Caller Tune";
        songList = new ArrayList<>();

        File toolFolder = new File(folderpathsavemusic);
        toolFolder.mkdirs();

        songList = new ArrayList<>();
        File callFolder = new File(folderpath);
        callFolder.mkdirs();

        rootLayout = findViewById(R.id.ppMain);

        retryImage = findViewById(R.id.iv_retry);

        // This store belongs to the activity and is closed in onDestroy; each adapter opens its
        // own separate store.
        dbHelper = new FavoriteRingtoneStore(this);
        dbHelper.open();

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshLayout = findViewById(R.id.swipeRefresh);
        listView = findViewById(R.id.myring_list);
        titleView = findViewById(R.id.tvTitle);
        getIntent().getStringExtra("KEY");

        // A swipe pauses any song that is playing, then reloads the same category; exceptions from
        // loadSongs are ignored.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                try {
                    loadSongs(SongFragment.categoryName);
                } catch (Exception ex) {
                }
            }
        });

        // First load of the category list; any exception thrown while the request is being set up
        // is ignored.
        try {
            loadSongs(SongFragment.categoryName);
        } catch (Exception e) {
        }

        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry checks the connection itself so it can show a toast instead of the
                // no-internet screen again.
                if (isNetworkAvailable()) {
                    loadSongs(SongFragment.categoryName);
                } else {
                    Toast.makeText(SongCategoryListItem.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        titleView.setText(SongFragment.categoryName);

    }

    /**
     * Adapter that draws one row per RingtoneItem and runs preview play, pause, favorite toggling
     * and opening of the detail screen. Each instance opens its own FavoriteRingtoneStore, which
     * loadSongs closes before replacing the adapter. The view fields are overwritten on every
     * getView call, so they always refer to the row inflated last.
     */
    static class SongAdapter extends BaseAdapter {

        public Context context;
        FavoriteRingtoneStore favoriteStore;
        String fileName, matchedFileName;
        private String currentSongPath, currentFileName;
        TextView titleText;
        ImageView playButton, pauseButton;
        ProgressBar progressBar;
        private List<RingtoneItem> songs;
        private ImageView favButton;
        private LinearLayout cardLayout;
        /**
         * Set by DownloadTask once the output file is open, read by playSelectedSong and then
         * cleared; the activity also clears it when pausing, going back or being destroyed.
         */
        private String pendingDownloadPath;

        public SongAdapter(List<RingtoneItem> songs, Context context) {
            favoriteStore = new FavoriteRingtoneStore(context);

            favoriteStore.open();
            this.songs = songs;
            this.context = context;
        }

        /**
         * Plays the file DownloadTask just saved. If a lifecycle method or a failed download has
         * cleared pendingDownloadPath, or the file does not play, there is no player and the row
         * goes back to idle.
         */
        public void playSelectedSong() {
            notifyDataSetChanged();
            // If the path is null, Uri.parse throws. The catch below absorbs that, and the player,
            // already released, stays null.
            currentPath = pendingDownloadPath;
            try {
                // The old player is released first, so two players never exist at once.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ex) {

            }
            try {
                mediaPlayer = MediaPlayer.create(context, Uri.parse(currentPath));
            } catch (Exception ex) {
            }

            // The path is cleared once used, so a later call cannot replay the same download.
            pendingDownloadPath = null;

            // This idle reset is what the pause, back and destroy paths lead to, as do a failed
            // download and a file that will not play.
            if (mediaPlayer == null) {
                songs.get(currentPosition).setPlaying(false);
                songs.get(currentPosition).setLoading(false);
                notifyDataSetChanged();
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {


                    try {

                        // When onPrepared runs, it marks the row at currentPosition playing,
                        // clears its spinner and starts playback.
                        songs.get(currentPosition).setPlaying(true);
                        songs.get(currentPosition).setLoading(false);
                        notifyDataSetChanged();
                        mediaPlayer.start();
                    } catch (Exception ex) {
                    }

                }
            });
            // At the end of the song the row returns to idle; the buttons switched here belong to
            // the row inflated last, and notifyDataSetChanged redraws every row from the flags
            // anyway.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    songs.get(currentPosition).setPlaying(false);
                    songs.get(currentPosition).setLoading(false);
                    notifyDataSetChanged();
                    mediaPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the ID, so IDs shift when the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row is inflated on each call and the recycled view is ignored, so every redraw
            // builds fresh views and fresh listeners.
            view = LayoutInflater.from(context).inflate(R.layout.single_item_music, null, true);
            titleText = view.findViewById(R.id.myring_list_name);
            playButton = view.findViewById(R.id.myring_list_play);
            RelativeLayout mainLayout = view.findViewById(R.id.rlMain);

            pauseButton = view.findViewById(R.id.myring_list_pause);
            progressBar = view.findViewById(R.id.myring_list_progress);

            favButton = view.findViewById(R.id.myring_list_fav);

            ImageView detailClick = view.findViewById(R.id.btn_click_detail);

            cardLayout = view.findViewById(R.id.ringtone_rel_card);
            // The title comes from the path's last segment: "sweet_love_song.mp3" loses ".mp3",
            // its underscores become spaces, and capitalizeWords gives "Sweet Love Song".
            final String title = capitalizeWords(new File(songs.get(position).getPath()).getName().replace(".mp3", "").replace("_", " "));

            titleText.setText(title);
            // A stored flag of 0 shows the unlike image and 1 shows the like image; a path with no
            // row also shows like, and any other number leaves the layout's image.
            Cursor c = favoriteStore.queryFlag(songs.get(position).getPath());
            if (c != null && c.moveToFirst()) {

                @SuppressLint("Range") String status = c.getString(c.getColumnIndex("flag"));
                int flag = Integer.parseInt(status);

                if (flag == 0) {
                    favButton.setImageResource(R.drawable.unlike);
                } else if (flag == 1) {
                    favButton.setImageResource(R.drawable.like);
                }
            } else {
                favButton.setImageResource(R.drawable.like);

            }
            c.close();

            // Toggles the stored flag: 0 becomes 1 with like, 1 becomes 0 with unlike, and a path
            // with no row is inserted as 0 with unlike. So a song never tapped shows like, and its
            // first tap shows unlike.
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cursor c = favoriteStore.queryFlag(songs.get(position).getPath());
                    if (c != null && c.moveToFirst()) {
                        @SuppressLint("Range") String status = c.getString(c.getColumnIndex("flag"));
                        int flag = Integer.parseInt(status);

                        if (flag == 0) {
                            favoriteStore.updateFlag(songs.get(position).getPath(), 1);
                            favButton.setImageResource(R.drawable.like);
                        } else if (flag == 1) {
                            favoriteStore.updateFlag(songs.get(position).getPath(), 0);
                            favButton.setImageResource(R.drawable.unlike);
                        }
                    } else {
                        favoriteStore.insertFlag(songs.get(position).getPath(), 0);
                        favButton.setImageResource(R.drawable.unlike);
                    }
                    c.close();
                    // The image set above goes to the last inflated row's button, so every row is
                    // redrawn from the store to show the right one.
                    notifyDataSetChanged();
                }
            });

            // Pause clears every playing flag and pauses the shared player without releasing it; a
            // later play releases that player, so the song starts again from the beginning.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setPlaying(false);
                    }

                    notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    notifyDataSetChanged();

                }
            });

            // The playing flag picks the pause button and the highlighted card background;
            // otherwise play and the plain background show.
            if (songs.get(position).playing) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_backone));

            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_back));
            }

            // The loading flag, set while DownloadTask runs, shows the spinner.
            if (songs.get(position).loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // Marks only this row as playing, clears every spinner, releases the current player
            // and rescans the download folder for a saved copy. A copy matches when its file name
            // equals the last segment of this song's path; for example a/b/song.mp3 matches a
            // saved file ending in /song.mp3. If several files match, the last one in the scan
            // wins.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setPlaying(false);
                    }
                    songs.get(position).setPlaying(true);
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setLoading(false);
                    }

                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception ex) {
                    }
                    localSongPaths.clear();
                    scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                    currentSongPath = songs.get(position).getPath();
                    currentFileName = new File(songs.get(position).getPath()).getName();
                    int index = 0;
                    boolean match = false;
                    // Look for an already downloaded copy of this song
                    for (int j = 0; j < localSongPaths.size(); j++) {
                        matchedFileName = localSongPaths.get(j).substring(localSongPaths.get(j).lastIndexOf("/") + 1);

                        if (currentFileName.equals(matchedFileName)) {
                            match = true;
                            index = j;
                        }
                    }
                    // Set before either branch, so playSelectedSong and the player callbacks act
                    // on this row.
                    currentPosition = position;
                    if (!match) {

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.release();
                        // With no saved copy, the row shows its spinner and the song is downloaded
                        // in the background; playback continues in DownloadTask.onPostExecute.
                        songs.get(position).setLoading(true);
                        new DownloadTask().execute(currentSongPath);

                    } else {
                        // A saved copy is played straight from local storage, with no download.
                        mediaPlayer = MediaPlayer.create(context, Uri.parse(localSongPaths.get(index)));
                        // create gives null when the file does not play.
                        if (mediaPlayer == null) {
                            songs.get(position).setPlaying(false);
                            notifyDataSetChanged();
                            return;
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {


                                try {
                                    mediaPlayer.start();
                                } catch (Exception ex) {
                                }

                            }
                        });
                        // At the end of a local song every row's playing and loading flags are
                        // cleared, so the whole list goes back to idle.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                for (int i = 0; i < songs.size(); i++) {
                                    songs.get(i).setPlaying(false);
                                }
                                songs.get(position).setPlaying(false);
                                for (int i = 0; i < songs.size(); i++) {
                                    songs.get(i).setLoading(false);
                                }
                                notifyDataSetChanged();
                                mediaPlayer.pause();
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Redraws every row so the playing and loading flags set above show at once.
                    notifyDataSetChanged();
                }
            });

            // Opening the detail screen stops the preview by pausing the player and clearing all
            // flags, then passes the title, path and file name as extras and shows the
            // interstitial if one has loaded.
            cardLayout.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View view) {
                    selectedPath = songs.get(position).getPath();
                    fileName = new File(songs.get(position).getPath()).getName();

                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setPlaying(false);
                    }
                    notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setLoading(false);
                    }
                    progressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(context, RingtonePlayActivity.class);
                    intent.putExtra("GETMUSICNAME", title);
                    intent.putExtra("GETMUSICPATH", selectedPath);
                    intent.putExtra("GETMUSICMP3", fileName);

                    context.startActivity(intent);

                    showInterstitial();

                }
            });

            return view;
        }

        /**
         * Saves the song at the given URL into the download folder under its own file name, so the
         * next scan finds it and plays it locally. A failure is logged and leaves no file, and
         * onPostExecute still calls playSelectedSong, which finds nothing to play.
         */
        class DownloadTask extends AsyncTask<String, String, String> {

            @Override
            @SuppressLint("WrongThread")
            protected String doInBackground(String... f_url) {
                int count;
                // The name comes from the last segment of the URL, the same rule the play handler
                // uses to match saved files, so a later scan finds this download.
                String currentFileName = new File(f_url[0]).getName();
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                            + "/Phone Tool Set Caller Tune/" + currentFileName);

                    // Set only after the output file has opened; a failure leaves it null.
                    pendingDownloadPath = Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + currentFileName;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte data[] = new byte[1024];

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);

                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception ex) {

                    Log.e("Error: ", "" + ex.getMessage());
                    // On any failure, the partly written file is deleted and the pending path
                    // cleared, so neither the next scan nor playSelectedSong sees a broken file.
                    new File(Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + currentFileName).delete();
                    pendingDownloadPath = null;
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {

            }


            @Override
            protected void onPostExecute(String file_url) {
                // Runs on the main thread after the download, whether or not it worked; the
                // spinner hidden here is the last inflated row's, and playSelectedSong decides
                // what plays.
                progressBar.setVisibility(View.GONE);
                playSelectedSong();

                notifyDataSetChanged();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Releases any player on the main thread before the download starts.
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception exception) {
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only the activity's own store; the current adapter's store is not closed here.
        dbHelper.close();

        if (adapter != null) {
            adapter.pendingDownloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs whenever the activity leaves the foreground, including when a card opens
        // RingtonePlayActivity, so any preview stops and the pending download path is dropped.
        if (adapter != null) {
            adapter.pendingDownloadPath = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new interstitial is requested on every resume, replacing one that is still unshown.
        loadInterstitialAd(this);
    }

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

}
