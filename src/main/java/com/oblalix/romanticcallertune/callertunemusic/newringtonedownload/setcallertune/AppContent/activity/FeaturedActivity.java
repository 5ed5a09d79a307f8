/*
 * Lists remotely hosted ringtones on one screen and lets the user preview, favorite or open each
 * one. onCreate builds the views and calls loadFeaturedList, which fetches a JSON array of
 * ringtone paths with Volley, turns each into a RingtoneItem and hands the list to a new
 * MusicAdapter. Tapping play makes the adapter look for a local copy by file name in an app folder
 * on external storage; it plays that copy directly, or runs DownloadTask to save it there and then
 * calls playTrack. One static MediaPlayer is shared by the activity and the adapter, and back,
 * pause and destroy each stop, release and null it. An interstitial is loaded on every resume and
 * shown when a row opens the detail screen.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import database.FavoriteRingtoneStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its list, player, adapter and selection in static fields so the static nested MusicAdapter
 * and its DownloadTask can reach them without an activity reference.
 */
public class FeaturedActivity extends AppCompatActivity {

    ListView listView;
    private ImageView retryImage, backButton;
    private TextView titleView;
    private PercentRelativeLayout mainLayout;
    /**
     * Full paths of the local .mp3 files; collectMp3Files only appends, so the play handler clears
     * this list before each rescan.
     */
    public static ArrayList<String> mp3Paths = new ArrayList<String>();
    /**
     * Rows of the list; loadFeaturedList clears and refills this same object, and the adapter
     * holds the same reference, so a notify right after clearing empties the screen at once.
     */
    public static ArrayList<RingtoneItem> musicList;
    /**
     * Path that playTrack last handed to MediaPlayer.create, copied from pendingUrl just before
     * that field is cleared.
     */
    private static String currentAudioUrl;
    /**
     * The single player for all rows; a null here means nothing is loaded, and the next play tap
     * creates a new one.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    public static MusicAdapter musicAdapter;
    public static SwipeRefreshLayout swipeRefresh;
    /**
     * Row index of the last play tap; playTrack and its listeners use it after a download because
     * DownloadTask is only given the URL.
     */
    private static int currentPosition;
    /**
     * Set to null once an ad closes or fails to load, so after either event showInterstitial does
     * nothing until onResume loads another.
     */
    private static InterstitialAd interstitialAd;
    /**
     * Remote path of the row whose card was tapped, passed on as the GETMUSICPATH extra.
     */
    static String selectedMusicPath;

    private String title;

    /**
     * Builds a fresh interstitial on each call, replacing any earlier reference, and starts
     * loading it at once; the listener is attached after loadAd, and its callbacks clear the field
     * on close and on load failure, logging the error code in the latter case.
     */
    private void loadInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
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
     * The inflated ad view is kept in a one-element array because the anonymous listener must
     * assign it and may only capture effectively final locals. The native ad card is shown on a
     * successful load and hidden on any error, so the layout reserves no space when no ad is
     * available.
     */
    private void loadNativeBannerAd(final Context context, final NativeAdLayout nativeAdLayout) {
        final LinearLayout[] adView = new LinearLayout[1];
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);



                CardView cardView = findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // The card is made visible before this check, so a callback for some other ad
                // object still shows the card but leaves its contents unfilled.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Detaches any view registered earlier before the freshly inflated layout replaces
                // the container's children and is registered below.
                nativeBannerAd.unregisterView();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                adView[0] = (LinearLayout) layoutInflater.inflate(R.layout.s_fb_banner_native_ads, nativeAdLayout, false);
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(adView[0]);
                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                // The options view goes at index 0 of a cleared container, so repeated loads never
                // stack several copies.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                TextView nativeAdTitle = adView[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adView[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView[0].findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift when there is no call to action.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Only the title and the call-to-action button take clicks; the icon view is
                // passed separately to registerViewForInteraction.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIconView, clickableViews);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    /**
     * Thin wrapper used by getView for row names; for example "love song one" becomes "Love Song
     * One".
     */
    static String toTitleCase(String str) {
        return capitalizeWords(str);
    }

    /**
     * Scans only the direct children of dir, not subfolders, from the last entry to the first.
     * Entries of 1024 bytes or less are logged and skipped, and no file is deleted; any other
     * entry whose path contains ".mp3" is appended to mp3Paths. When listFiles returns null, as
     * for a missing folder, the list is left unchanged. Because downloads are saved in this
     * folder, a saved file of 1 KB or less is never found here and is fetched again on the next
     * play.
     */
    private static void collectMp3Files(File dir) {
        final File[] files = dir.listFiles();
        if (files != null) {
            for (int i = (files.length - 1); i >= 0; i--) {

                String rootPath = files[i].toString();
                File file = new File(rootPath);
                Log.d("" + file.length(), "" + file.length());
                if (file.length() <= 1024) {  // Just 1 KB
                    Log.e("Invalid Image", "Delete Image");
                } else if (file.toString().contains(".mp3")) {
                    mp3Paths.add(rootPath);
                }
                System.out.println(rootPath);
            }
        } else System.out.println("Empty Folder");
    }

    /**
     * Each run of ASCII letters, matched case-insensitively, gets its first letter upper-cased and
     * the rest lower-cased; digits, spaces and other characters, accented letters included, are
     * copied unchanged and split runs. For example "hELLO wORLD2x" becomes "Hello World2X". The
     * replacement holds only letters, so appendReplacement finds no group references in it.
     */
    private static String capitalizeWords(String line) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([a-z])([a-z]*)", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(line);
        StringBuffer buffer = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(buffer, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(buffer).toString();
    }

    /**
     * super finishes the activity first; onPause runs afterwards and finds the player already
     * null, so the null check keeps it from being stopped and released twice. Clearing pendingUrl
     * here means a playTrack that runs later, with no new path recorded, creates no player and
     * resets its row.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (musicAdapter != null) musicAdapter.pendingUrl = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myringlist);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        loadNativeBannerAd(this, findViewById(R.id.native_banner_ad_container));
        // Both app folders are created up front on external storage; only the first is scanned and
        // written by the adapter.
        String rootpath = String.valueOf(Environment.getExternalStorageDirectory());
        String appFolderPath = rootpath + File.separator + "Phone Tool Set Caller Tune";
        musicList = new ArrayList<>();
        File dir = new File(appFolderPath);
        dir.mkdirs();

        String callFolderPath = rootpath + File.separator + "Phone Call Set Caller Tune";
        musicList = new ArrayList<>();
        File callDir = new File(callFolderPath);
        callDir.mkdirs();

        mainLayout = findViewById(R.id.ppMain);
        retryImage = findViewById(R.id.iv_retry);

        backButton = findViewById(R.id.backBtn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
        // Only POPULAR, NEW and FEATURED change the heading; any other value keeps the layout's
        // text. The list itself is always fetched for the featured category.
        title = getIntent().getStringExtra("TITLE");
        titleView = findViewById(R.id.tvTitle);
        if (title.equals("POPULAR")) {
            titleView.setText("Popular Caller Tune");
        } else if (title.equals("NEW")) {
            titleView.setText("New Caller Tune");
        } else if (title.equals("FEATURED")) {
            titleView.setText("Featured Caller Tune");
        }

        listView = findViewById(R.id.myring_list);

        swipeRefresh = findViewById(R.id.swipeRefresh);

        // Pulling to refresh pauses the current tune but keeps the player, then reloads the list,
        // which replaces every row and so drops all playing flags.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                try {
                    loadFeaturedList();
                } catch (Exception e) {

                }
            }
        });

        // Initial fetch; loadFeaturedList itself switches to the no-internet view when offline.
        try {
            loadFeaturedList();
        } catch (Exception e) {

        }

        // The retry button checks the network before calling loadFeaturedList, so while still
        // offline it only shows a toast and the no-internet view stays as it is.
        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {
                    loadFeaturedList();
                } else {
                    Toast.makeText(FeaturedActivity.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Online, it shows the list with a spinning refresh indicator, empties the current rows at
     * once and sends a GET; the response builds fresh rows and a new adapter, and both the success
     * and error paths stop the spinner. Offline, it stops the spinner, swaps in the no-internet
     * background and shows the retry button instead of the list.
     */
    private void loadFeaturedList() {

        if (isNetworkAvailable()) {
            retryImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.backcat));
            swipeRefresh.setRefreshing(true);
            if (musicList != null) {
                musicList.clear();
            }
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }

            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://ringtones.example/app/RingtoneData.php?catname=Featured",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // The response must be an object whose "data" array holds one
                                // string per ringtone, each the remote path later used for the
                                // download and for naming the row.
                                JSONArray array = jsonObject.getJSONArray("data");

                                // Every row starts with playing and loading both false.
                                for (int i = 0; i < array.length(); i++) {
                                    musicList.add(new RingtoneItem(
                                            (String) array.get(i),
                                            false,
                                            false
                                    ));
                                    // The list is reshuffled after every addition, so the rows
                                    // come out in a random order on every load.
                                    Collections.shuffle(musicList);

                                }
                                // Each load builds a new adapter, which opens its own favorites
                                // store, and replaces the list's previous adapter.
                                musicAdapter = new MusicAdapter(musicList, FeaturedActivity.this);

                                listView.setAdapter(musicAdapter);


                                swipeRefresh.setRefreshing(false);


                            } catch (JSONException e) {

                                e.printStackTrace();
                                swipeRefresh.setRefreshing(false);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the rows stay empty, since they were cleared
                    // before the request was sent.
                    swipeRefresh.setRefreshing(false);
                }
            });

            // A new Volley request queue is created for each load.
            Volley.newRequestQueue(FeaturedActivity.this).add(stringRequest);

        } else {
            swipeRefresh.setRefreshing(false);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the ad only when one is loaded; otherwise the call does nothing, so callers need no
     * check of their own.
     */
    public static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Leaving the screen, including opening the detail screen from a row, stops and releases
     * playback; the next play tap builds a new player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (musicAdapter != null) musicAdapter.pendingUrl = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }


    /**
     * Same teardown as onPause; by then onPause has usually nulled the player, and the null check
     * turns this second pass into a no-op for it.
     */
    public void onDestroy() {
        super.onDestroy();
        if (musicAdapter != null) musicAdapter.pendingUrl = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Loads a fresh interstitial on every return to the screen, so each visit has its own ad to
     * show when a row's card is tapped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd(this);
    }

    /**
     * Builds one row per RingtoneItem and drives playback and favorites through the activity's
     * static fields. Row state lives only in each item's playing and loading flags; handlers
     * change the flags and call notifyDataSetChanged so every row is rebuilt from them. The
     * favorites store is opened in the constructor and is not closed here.
     */
    static class MusicAdapter extends BaseAdapter {
        /**
         * Static although assigned per instance, so the list of the adapter built last is the one
         * every adapter reads.
         */
        public static List<RingtoneItem> musicItems;
        public Context context;
        /**
         * These view fields are overwritten by each getView call, so they refer to the row built
         * last; the completion listeners and onPostExecute act on those views.
         */
        public ImageView playButton;
        public ImageView pauseButton;
        private ImageView favButton;
        /**
         * Local path where DownloadTask saves its file; playTrack reads it and sets it back to
         * null, and the activity clears it on back, pause and destroy.
         */
        private String pendingUrl;
        FavoriteRingtoneStore favoriteStore;
        /**
         * tailFileName is scratch for the name comparison in the play handler; selectedFileName is
         * the tapped row's file name sent to the detail screen.
         */
        String tailFileName, selectedFileName;
        private String currentFileName;
        private String currentPath;

        public LinearLayout cardLayout;


        ProgressBar progressBar;

        public MusicAdapter(List<RingtoneItem> musicItems, Context context) {
            favoriteStore = new FavoriteRingtoneStore(context);
            favoriteStore.open();
            this.musicItems = musicItems;
            this.context = context;
        }

        @Override
        public int getCount() {
            return musicItems.size();
        }

        @Override
        public Object getItem(int i) {
            return musicItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids do not stay with an item across reloads or
            // shuffles.
            return i;
        }

        TextView nameView;

        /**
         * A new row is inflated on every call and the recycled view is ignored, so no state
         * carries over from a reused row.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.single_item_music, null, true);

            nameView = rowView.findViewById(R.id.myring_list_name);
            playButton = rowView.findViewById(R.id.myring_list_play);
            pauseButton = rowView.findViewById(R.id.myring_list_pause);
            progressBar = rowView.findViewById(R.id.myring_list_progress);
            favButton = rowView.findViewById(R.id.myring_list_fav);
            ImageView btnClickDetail = rowView.findViewById(R.id.btn_click_detail);
            cardLayout = rowView.findViewById(R.id.ringtone_rel_card);

            // The shown name is the last path segment with ".mp3" removed and underscores turned
            // into spaces, then title-cased; for example ".../love_song_one.mp3" becomes "Love
            // Song One".
            final String musicName = toTitleCase(new File(musicItems.get(position).getPath()).getName().replace(".mp3", "").replace("_", " "));
            nameView.setText(musicName);

            // A stored flag of 0 shows the unlike icon and 1 the like icon; a path with no stored
            // row also shows the like icon.
            Cursor cursorFav = favoriteStore.queryFlag(musicItems.get(position).getPath());
            if (cursorFav != null && cursorFav.moveToFirst()) {
                int flag = Integer.parseInt(cursorFav.getString(cursorFav.getColumnIndex("flag")));
                if (flag == 0) {
                    favButton.setImageResource(R.drawable.unlike);
                } else if (flag == 1) {
                    favButton.setImageResource(R.drawable.like);
                }
            } else {
                favButton.setImageResource(R.drawable.like);
            }
            cursorFav.close();

            // Toggles the stored flag: 0 becomes 1 with the like icon, 1 becomes 0 with the unlike
            // icon, and a path with no row gets a new row with flag 0 and the unlike icon. A fresh
            // ringtone thus shows "like", and its first tap turns it to "unlike". The notify at
            // the end rebuilds every row from the store, so the tapped row's icon matches the new
            // flag.
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cursor cursor = favoriteStore.queryFlag(musicItems.get(position).getPath());
                    if (cursor != null && cursor.moveToFirst()) {
                        int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                        if (flag == 0) {
                            favoriteStore.updateFlag(musicItems.get(position).getPath(), 1);
                            favButton.setImageResource(R.drawable.like);
                        } else if (flag == 1) {

                            favoriteStore.updateFlag(musicItems.get(position).getPath(), 0);
                            favButton.setImageResource(R.drawable.unlike);
                        }
                    } else {
                        favoriteStore.insertFlag(musicItems.get(position).getPath(), 0);
                        favButton.setImageResource(R.drawable.unlike);
                    }
                    cursor.close();
                    notifyDataSetChanged();

                }
            });


            // Clears every playing flag and pauses the shared player without releasing it; a later
            // play tap releases it and starts the tune from the beginning, not from where it
            // paused.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < musicItems.size(); i++) {
                        musicItems.get(i).setPlaying(false);
                    }
                    notifyDataSetChanged();

                    if (mediaPlayer != null)
                        mediaPlayer.pause();
                    notifyDataSetChanged();
                }
            });

            // Playing rows show the pause button and the highlighted card background; the spinner
            // follows the loading flag independently.
            if (musicItems.get(position).playing) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);

                cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_backone));

            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_back));

            }
            if (musicItems.get(position).loading) {
                progressBar.setVisibility(View.VISIBLE);

            } else {
                progressBar.setVisibility(View.GONE);

            }


            // Marks only this row as playing, clears all loading flags and drops the previous
            // player, then rescans the app folder to choose between a local copy and a download.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < musicItems.size(); i++) {
                        musicItems.get(i).setPlaying(false);
                    }
                    musicItems.get(position).setPlaying(true);

                    for (int i = 0; i < musicItems.size(); i++) {
                        musicItems.get(i).setLoading(false);
                    }
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {

                    }
                    mp3Paths.clear();
                    collectMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                    currentPath = musicItems.get(position).getPath();
                    currentFileName = new File(musicItems.get(position).getPath()).getName();
                    boolean match = false;
                    int index = 0;

                    // Matching is by file name only: a remote path ending in "tune.mp3" matches a
                    // local "tune.mp3" in the folder, whatever the rest of the remote path is.
                    for (int i = 0; i < mp3Paths.size(); i++) {
                        tailFileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                        if (currentFileName.equals(tailFileName)) {
                            index = i;
                            match = true;
                        }
                    }
                    // Saved for playTrack, which runs after the download without knowing the row.
                    currentPosition = position;

                    // No local copy: the row's loading flag turns on its spinner, and the download
                    // starts with the remote path.
                    if (!match) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.release();
                        musicItems.get(position).setLoading(true);
                        new DownloadTask().execute(currentPath);

                    } else {
                        // A local copy is played straight from disk, without the network.
                        mediaPlayer = MediaPlayer.create(context, Uri.parse(mp3Paths.get(index)));
                        // create gives null when the file does not play.
                        if (mediaPlayer == null) {
                            musicItems.get(position).setPlaying(false);
                            notifyDataSetChanged();
                            return;
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                try {
                                    mediaPlayer.start();
                                } catch (Exception e) {

                                }
                            }
                        });
                        // On completion every row goes back to not playing and not loading; the
                        // player is paused, not released, and the next play tap releases it.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                for (int i = 0; i < musicItems.size(); i++) {
                                    musicItems.get(i).setPlaying(false);
                                }
                                musicItems.get(position).setPlaying(false);

                                for (int i = 0; i < musicItems.size(); i++) {
                                    musicItems.get(i).setLoading(false);
                                }
                                notifyDataSetChanged();

                                mediaPlayer.pause();
                                playButton.setVisibility(View.VISIBLE);
                                pauseButton.setVisibility(View.GONE);

                            }
                        });
                    }

                    // Rebuilds all rows so the tapped one shows its pause button or spinner.
                    notifyDataSetChanged();
                }
            });


            // Opening the detail screen first stops every row and pauses the player, then passes
            // the display name, the remote path and the file name as extras, and finally shows an
            // interstitial if one is loaded.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMusicPath = musicItems.get(position).getPath();
                    selectedFileName = new File(musicItems.get(position).getPath()).getName();
                    for (int i = 0; i < musicItems.size(); i++) {
                        musicItems.get(i).setPlaying(false);
                    }

                    notifyDataSetChanged();

                    if (mediaPlayer != null)
                        mediaPlayer.pause();

                    for (int i = 0; i < musicItems.size(); i++) {
                        musicItems.get(i).setLoading(false);
                    }
                    progressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(context, RingtonePlayActivity.class);
                    intent.putExtra("GETMUSICNAME", musicName);
                    intent.putExtra("GETMUSICPATH", selectedMusicPath);
                    intent.putExtra("GETMUSICMP3", selectedFileName);
                    context.startActivity(intent);
                    showInterstitial();
                }
            });

            return rowView;
        }

        /**
         * Saves one remote file into the app folder off the main thread and then hands it to
         * playTrack. The player is dropped in onPreExecute before the copy starts, and
         * onPostExecute runs playTrack whether the copy succeeded or failed; a failure shows only
         * as pendingUrl being null.
         */
        class DownloadTask extends AsyncTask<String, String, String> {

            @SuppressLint("WrongThread")
            @Override
            protected String doInBackground(String... url) {
                // Saved under the last segment of the URL that this task was started with.
                String currentFileName = new File(url[0]).getName();
                try {
                    URL myFileUrl = new URL(url[0]);
                    //calls a function to open a connection for this url
                    myFileUrl.openConnection().connect();

                    //create a input stream from file url
                    InputStream input = new BufferedInputStream(myFileUrl.openStream());

                    // The saved name equals the name the play handler compares against, so after a
                    // complete download the next tap on this row finds the local copy and skips
                    // the network.
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() +
                            "/Phone Tool Set Caller Tune/" + currentFileName);
                    // The path is recorded before the copy finishes; the catch below clears it
                    // again if anything fails.
                    pendingUrl = (Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + currentFileName);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte data[] = new byte[1024];
                    int count;

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }


                    output.flush();

                    output.close();
                    input.close();

                } catch (Exception e) {
                    Log.e("Error: ", "" + e.getMessage());
                    // A cut-off file is no local copy, and there is nothing to play.
                    new File(Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + currentFileName).delete();
                    // With pendingUrl null, playTrack gets no path, creates no player and resets
                    // the row.
                    pendingUrl = null;
                }


                return null;
            }

            protected void onProgressUpdate(String... progress) {
            }

            /**
             * Runs on the main thread after the copy; it hides the spinner of the row built last,
             * then playTrack either creates the player or resets the row.
             */
            @Override
            protected void onPostExecute(String s) {
                progressBar.setVisibility(View.GONE);
                playTrack();

                notifyDataSetChanged();
            }

            @Override
            protected void onPreExecute() {

                // Drops any player so nothing plays while the file is being saved.
                super.onPreExecute();
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;

                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Takes the path DownloadTask saved, replaces any existing player with one created from it
         * and clears pendingUrl, so each saved path is used only once. If no player results, as
         * when the path is null and parsing it throws inside the try, the row at currentPosition
         * is reset. Otherwise the prepared listener marks that row playing and starts playback,
         * and the completion listener marks it stopped.
         */
        public void playTrack() {
            notifyDataSetChanged();


            currentAudioUrl = pendingUrl;
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {

            }
            try {
                mediaPlayer = MediaPlayer.create(context, Uri.parse(currentAudioUrl));

            } catch (Exception e) {

            }
            // Cleared so a later playTrack with no new download finds no path.
            pendingUrl = null;

            // create gives null when the download failed or the file does not play.
            if (mediaPlayer == null) {
                musicItems.get(currentPosition).setPlaying(false);
                musicItems.get(currentPosition).setLoading(false);
                notifyDataSetChanged();
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    try {
                        musicItems.get(currentPosition).setPlaying(true);
                        musicItems.get(currentPosition).setLoading(false);
                        notifyDataSetChanged();
                        mediaPlayer.start();

                    } catch (Exception e) {
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    musicItems.get(currentPosition).setPlaying(false);
                    musicItems.get(currentPosition).setLoading(false);
                    notifyDataSetChanged();
                    // Pauses rather than releases; the next play tap or playTrack releases it.
                    mediaPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            });
        }
    }
}
