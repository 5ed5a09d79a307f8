/*
 * Shows the ringtones of the category held in CategoryFragment.selectedCategory and lets the user
 * mark favourites, play ringtones or open one in RingtonePlayActivity. loadRingtones fetches a
 * JSON list of remote paths with Volley and hands it to MusicListAdapter, which builds a row for
 * each path and reads its favourite flag from FavoriteRingtoneStore. A play tap first looks for a
 * file with the same name in the "Phone Tool Set Caller Tune" folder on external storage. If one
 * is found it is played directly; if not, DownloadTask saves the file there and playCurrent then
 * plays it. All playback goes through the single mediaPlayer field, which onPause, onDestroy and
 * onBackPressed release. A native banner ad loads in onCreate, and an interstitial loads on each
 * resume and is shown after a row opens the player screen.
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
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import database.FavoriteRingtoneStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the list, the shared player and the ad objects; the inner adapter and its
 * download task read and replace the activity's mediaPlayer and currentPosition directly.
 */
public class CategoryListItem extends AppCompatActivity {

    /**
     * Recreated in onCreate and filled by loadRingtones; the adapter keeps this same list object,
     * so clearing it also empties the rows on screen.
     */
    public static ArrayList<RingtoneItem> ringtoneList;
    /**
     * Reassigned for every row that getView builds, so after a layout pass they point at the views
     * of the last row built; both completion listeners toggle these.
     */
    static ImageView pauseIcon, playIcon;
    /**
     * Cleared and refilled by scanMp3Files on every play tap; holds the full paths of local .mp3
     * files larger than 1024 bytes.
     */
    public static ArrayList<String> localMp3Paths = new ArrayList<>();
    /**
     * The single player for the whole screen; releasing code sets it to null, so each user checks
     * for null first.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    ListView ringtoneListView;
    MusicListAdapter adapter;
    private FavoriteRingtoneStore dbHelper;
    String selectedPath;
    private ImageView backButton,
            retryButton;
    private TextView titleText;
    /**
     * Row that a pending download and playCurrent update; it is set in the play tap before
     * DownloadTask starts.
     */
    private int currentPosition;
    /**
     * Local path last handed to MediaPlayer.create by playCurrent.
     */
    private String currentUrl;
    private InterstitialAd interstitialAd;
    private PercentRelativeLayout mainLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds a fresh interstitial on every resume; the listener clears the field when the ad is
     * closed or fails to load, so showInterstitialAd does nothing until the next resume loads
     * another one.
     */
    private void loadInterstitialAd(final Context context) {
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
     * On error this hides the cv_native_ad card. On load it shows the card, inflates the banner
     * layout into adContainer, fills the title, social context, sponsored label and call to
     * action, and registers the title and button for clicks.
     */
    private void loadNativeAd(Context context, NativeAdLayout adContainer) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());

                CardView nativeAdContainer = findViewById(R.id.cv_native_ad);
                nativeAdContainer.setVisibility(View.GONE);
                return;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);

                findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);

                // Only the ad instance created by this method is rendered; a callback for any
                // other ad is ignored.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeBannerAd.unregisterView();

                LayoutInflater inflater = LayoutInflater.from(context);
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, adContainer, false);
                adContainer.removeAllViews();
                adContainer.addView(adView);

                RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                // The ad options view is put first in its container, after any earlier content is
                // removed.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(
                        nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());


                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        // Request an ad
        nativeBannerAd.loadAd();
    }


    /**
     * Collects playable local files from dir by walking its listing from the last entry to the
     * first. A file is kept only when it is over 1024 bytes and its path contains ".mp3" anywhere.
     * For example, an 800-byte tone.mp3 is skipped and a 2048-byte tone.mp3 is added. listFiles
     * returns null when dir is missing or unreadable, and then nothing is added.
     */
    private void scanMp3Files(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {

                String path = files[i].toString();
                File file = new File(path);

                long length = file.length();
                Log.d("" + length, "" + length);
                // Files of 1024 bytes or less are treated as empty or cut-off copies and are never
                // offered for playback.
                if (length <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else {
                    if (file.toString().contains(".mp3")) {
                        localMp3Paths.add(path);
                    }
                }
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }


    /**
     * When online, this restores the list background, hides retry, shows the spinner and empties
     * the list before sending the request, so old rows vanish at once. When offline, it shows the
     * no-internet background and the retry button instead of the list.
     */
    private void loadRingtones(String category) {
        if (isNetworkAvailable()) {
            mainLayout.setBackground(getResources().getDrawable(R.drawable.backcat));
            retryButton.setVisibility(View.GONE);
            ringtoneListView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(true);
            // clear keeps the same list object, because the current adapter still refers to it.
            if (ringtoneList != null)
                ringtoneList.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            String url = ApiConfig.BASE_URL + category;

            // The response must be a JSON object whose "data" array holds strings, and each string
            // becomes the path of one RingtoneItem.
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(s);
                        JSONArray arr = obj.getJSONArray("data");
                        for (int k = 0; k < arr.length(); k++) {
                            ringtoneList.add(new RingtoneItem((String) arr.get(k), false, false));
                        }
                        // Each adapter opens its own FavoriteRingtoneStore, so the old adapter's
                        // store is closed before a new adapter opens another one.
                        if (adapter != null)
                            adapter.dbHelper.close();
                        adapter = new MusicListAdapter(ringtoneList, CategoryListItem.this);
                        ringtoneListView.setAdapter(adapter);

                        // The spinner is stopped on success, on a parse error and in the error
                        // listener, so it never stays on after a finished request.
                        swipeRefreshLayout.setRefreshing(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            //Adding the string request to the queue
            Volley.newRequestQueue(this).add(request);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            mainLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryButton.setVisibility(View.VISIBLE);
            ringtoneListView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives every run of letters an uppercase first letter and lowercase rest, and copies other
     * characters unchanged. For example, "LOVE song 2" becomes "Love Song 2". The replacement text
     * holds only letters, so appendReplacement never meets a '$' or '\' that it would treat
     * specially.
     */
    private String capitalizeWords(String str) {
        StringBuffer s = new StringBuffer();

        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);

        while (m.find()) {
            // Capitalize first alphabet and lower rest
            m.appendReplacement(s,
                    m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        return m.appendTail(s).toString();
    }

    /**
     * Shows the ad only when it has finished loading; otherwise the call does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Clears any pending download path and releases the player, so a download that finishes later
     * has nothing to play.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adapter != null)
            adapter.downloadedPath = null;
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
        // Runs the screen fullscreen and hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // permitAll turns off StrictMode's checks for this thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        NativeAdLayout adContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeAd(this, adContainer);
        // Root of external storage plus a separator. mkdirs creates each folder if it is missing,
        // and only "Phone Tool Set Caller Tune" is scanned and written to in this screen.
        String localDownloadPath = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator;
        ringtoneList = new ArrayList<>();
        File toolFolder = new File(localDownloadPath + "Phone Tool Set Caller Tune");
        toolFolder.mkdirs();
        ringtoneList = new ArrayList<>();
        File callFolder = new File(localDownloadPath + "Phone Call Set Caller Tune");
        callFolder.mkdirs();
        mainLayout = findViewById(R.id.ppMain);
        retryButton = findViewById(R.id.iv_retry);
        // The activity's own store is opened here and closed in onDestroy; it is separate from the
        // adapter's store.
        dbHelper = new FavoriteRingtoneStore(CategoryListItem.this);
        dbHelper.open();
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ringtoneListView = findViewById(R.id.myring_list);
        titleText = findViewById(R.id.tvTitle);
        LinearLayout relRingCard = findViewById(R.id.ringtone_rel_card);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        getIntent().getStringExtra("KEY");
        // Pull-to-refresh pauses playback and reloads the same category; any exception from the
        // reload is swallowed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                try {
                    loadRingtones(CategoryFragment.selectedCategory);
                } catch (Exception e) {
                }
            }
        });


        try {
            // Initial load for the category chosen before this screen opened.
            loadRingtones(CategoryFragment.selectedCategory);
        } catch (Exception e) {
        }
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again before retrying; when still offline, only a toast
                // is shown.
                if (isNetworkAvailable()) {
                    loadRingtones(CategoryFragment.selectedCategory);
                } else {
                    Toast.makeText(CategoryListItem.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The title is the category string exactly as stored, with no capitalisation.
        titleText.setText(CategoryFragment.selectedCategory);
    }

    /**
     * Closes the activity's store and releases the player; the adapter's store is not closed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
        if (adapter != null)
            adapter.downloadedPath = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Leaving the screen stops and releases playback; a later play tap creates a new player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.downloadedPath = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * A new interstitial is requested every time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadInterstitialAd(this);
    }

    /**
     * True only when there is an active network that is connected or connecting; no request is
     * made to check real reachability.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Builds the ringtone rows and handles favourite, play, pause and card taps. It opens its own
     * FavoriteRingtoneStore in the constructor, which loadRingtones closes when it replaces the
     * adapter. Its view fields hold the views of the last row that was built.
     */
    class MusicListAdapter extends BaseAdapter {
        public Context context;
        String mp3FileName;
        FavoriteRingtoneStore dbHelper = new FavoriteRingtoneStore(CategoryListItem.this);
        ProgressBar progressBar;
        String songName;
        TextView nameText;
        private ImageView favButton;
        private List<RingtoneItem> ringtones;
        /**
         * Set by DownloadTask to the local target path and cleared on failure; playCurrent uses it
         * and then clears it, and the activity's lifecycle methods also clear it.
         */
        private String downloadedPath;
        private String localFileName;
        private String selectedUrl;
        LinearLayout cardLayout;


        /**
         * The list is kept by reference, so later changes to ringtoneList show up after
         * notifyDataSetChanged.
         */
        public MusicListAdapter(List<RingtoneItem> ringtones, Context context) {
            dbHelper.open();
            this.ringtones = ringtones;
            this.context = context;
        }

        /**
         * Plays the file saved by DownloadTask, replacing any current player, then marks the row
         * at currentPosition as playing once prepared, or as idle when there is nothing to play.
         */
        public void playCurrent() {
            notifyDataSetChanged();
            // When downloadedPath is null, parsing or create fails; the exception is swallowed,
            // and mediaPlayer stays null and falls into the idle branch below.
            currentUrl = downloadedPath;


            try {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
            }
            try {
                mediaPlayer = MediaPlayer.create(context, Uri.parse(currentUrl));

            } catch (Exception e) {
            }
            // Cleared so a later call cannot replay a file that was already used.
            downloadedPath = null;
            // create gives null when the download failed or the file does not play.
            if (mediaPlayer == null) {
                ringtones.get(currentPosition).setPlaying(false);
                ringtones.get(currentPosition).setLoading(false);
                notifyDataSetChanged();
                return;
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        ringtones.get(currentPosition).setPlaying(true);
                        ringtones.get(currentPosition).setLoading(false);
                        notifyDataSetChanged();
                        mediaPlayer.start();
                    } catch (Exception e) {
                    }
                }
            });
            // When playback ends, the row returns to idle and the shared static icons show play
            // again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ringtones.get(currentPosition).setPlaying(false);
                    ringtones.get(currentPosition).setLoading(false);
                    notifyDataSetChanged();
                    mediaPlayer.pause();
                    playIcon.setVisibility(View.VISIBLE);
                    pauseIcon.setVisibility(View.GONE);

                }
            });
        }

        @Override
        public int getCount() {
            return ringtones.size();
        }

        @Override
        public Object getItem(int position) {
            return ringtones.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused, so listeners
            // and icons are always set for the current position.
            convertView = LayoutInflater.from(context).inflate(R.layout.single_item_music, null, true);
            nameText = convertView.findViewById(R.id.myring_list_name);
            playIcon = convertView.findViewById(R.id.myring_list_play);
            RelativeLayout rlMain = convertView.findViewById(R.id.rlMain);
            pauseIcon = convertView.findViewById(R.id.myring_list_pause);
            progressBar = convertView.findViewById(R.id.myring_list_progress);
            favButton = convertView.findViewById(R.id.myring_list_fav);
            ImageView btnClickDetail = convertView.findViewById(R.id.btn_click_detail);

            cardLayout = convertView.findViewById(R.id.ringtone_rel_card);
            String path = ringtones.get(position).getPath();
            // The display name is the file name with ".mp3" removed and underscores turned to
            // spaces, then capitalised; for example ".../sad_love_tune.mp3" shows "Sad Love Tune".
            String fileName = capitalizeWords(new File(path).getName().replace(".mp3", "").replace("_", " "));
            nameText.setText(fileName);

            // A stored flag of 0 shows the unlike icon and 1 shows like. With no stored row the
            // icon is like; any other stored value leaves the layout's default icon.
            Cursor c = dbHelper.queryFlag(ringtones.get(position).getPath());
            if (c != null && c.moveToFirst()) {
                int flag = Integer.parseInt(c.getString(c.getColumnIndex("flag")));
                if (flag == 0) {
                    favButton.setImageResource(R.drawable.unlike);
                } else if (flag == 1) {
                    favButton.setImageResource(R.drawable.like);
                }
            } else {
                favButton.setImageResource(R.drawable.like);
            }
            c.close();


            // Toggles the stored flag: 0 becomes 1 with the like icon, and 1 becomes 0 with
            // unlike. A path with no row is inserted with 0, so the first tap on a new ringtone
            // switches its default like icon to unlike.
            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cursor c = dbHelper.queryFlag(ringtones.get(position).getPath());
                    if (c != null && c.moveToFirst()) {
                        int flag = Integer.parseInt(c.getString(c.getColumnIndex("flag")));
                        if (flag == 0) {
                            dbHelper.updateFlag(ringtones.get(position).getPath(), 1);
                            favButton.setImageResource(R.drawable.like);
                        } else if (flag == 1) {
                            dbHelper.updateFlag(ringtones.get(position).getPath(), 0);
                            favButton.setImageResource(R.drawable.unlike);
                        }
                    } else {
                        dbHelper.insertFlag(ringtones.get(position).getPath(), 0);
                        favButton.setImageResource(R.drawable.unlike);
                    }
                    c.close();
                    notifyDataSetChanged();

                }
            });

            // Marks every row as not playing and pauses without releasing the player; the next
            // play tap releases it and starts again from the beginning.
            pauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < ringtones.size(); i++) {
                        ringtones.get(i).setPlaying(false);
                    }
                    notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }

                    notifyDataSetChanged();
                }
            });
            if (ringtones.get(position).playing) {
                playIcon.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.VISIBLE);
                cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_backone));

            } else {
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.GONE);
                cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_back));

            }
            if (ringtones.get(position).loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // Makes this row the only one marked playing, clears every loading mark and releases
            // the current player. It then rescans the local folder and compares file names,
            // playing a local copy when one exists and downloading otherwise.
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < ringtones.size(); i++) {
                        ringtones.get(i).setPlaying(false);
                    }
                    ringtones.get(position).setPlaying(true);
                    for (int i = 0; i < ringtones.size(); i++) {
                        ringtones.get(i).setLoading(false);
                    }
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                    }
                    localMp3Paths.clear();
                    scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                    selectedUrl = ringtones.get(position).getPath();
                    localFileName = new File(ringtones.get(position).getPath()).getName();
                    boolean match = false;
                    int index = 0;
                    // Names within one folder are unique, so at most one entry matches this row's
                    // file name.
                    for (int j = 0; j < localMp3Paths.size(); j++) {
                        mp3FileName = localMp3Paths.get(j).substring(localMp3Paths.get(j).lastIndexOf("/") + 1);
                        if (localFileName.equals(mp3FileName)) {
                            match = true;
                            index = j;
                        }
                    }
                    // Must be set before DownloadTask starts, because playCurrent and its
                    // listeners update the row at this index.
                    currentPosition = position;
                    if (!match) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.release();
                        // The spinner stays on for this row until DownloadTask finishes and
                        // playCurrent clears it.
                        ringtones.get(position).setLoading(true);
                        new DownloadTask().execute(selectedUrl);
                    } else {
                        // A local copy is played at once, with no download and no loading mark.
                        mediaPlayer = MediaPlayer.create(CategoryListItem.this, Uri.parse(localMp3Paths.get(index)));
                        // create gives null when the file does not play.
                        if (mediaPlayer == null) {
                            ringtones.get(position).setPlaying(false);
                            notifyDataSetChanged();
                            return;
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    mediaPlayer.start();
                                } catch (Exception e) {
                                }
                            }
                        });
                        // When playback ends, every row is set back to idle and the shared icons
                        // show play.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                for (int i = 0; i < ringtones.size(); i++) {
                                    ringtones.get(i).setPlaying(false);
                                }
                                ringtones.get(position).setPlaying(false);
                                for (int i = 0; i < ringtones.size(); i++) {
                                    ringtones.get(i).setLoading(false);
                                }
                                notifyDataSetChanged();
                                mediaPlayer.pause();
                                playIcon.setVisibility(View.VISIBLE);
                                pauseIcon.setVisibility(View.GONE);

                            }
                        });
                    }
                    notifyDataSetChanged();
                }
            });
            // Stops the playing marks, pauses the player and opens RingtonePlayActivity with the
            // display name, remote path and file name, then shows the interstitial if one has
            // loaded.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPath = ringtones.get(position).getPath();
                    songName = new File(ringtones.get(position).getPath()).getName();
                    for (int i = 0; i < ringtones.size(); i++) {
                        ringtones.get(i).setPlaying(false);
                    }
                    notifyDataSetChanged();
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    progressBar.setVisibility(View.GONE);
                    for (int i = 0; i < ringtones.size(); i++) {
                        ringtones.get(i).setLoading(false);
                    }
                    Intent mainIntent = new Intent(CategoryListItem.this, RingtonePlayActivity.class);
                    mainIntent.putExtra("GETMUSICNAME", fileName);
                    mainIntent.putExtra("GETMUSICPATH", selectedPath);
                    mainIntent.putExtra("GETMUSICMP3", songName);
                    startActivity(mainIntent);
                    showInterstitialAd();
                }
            });
            return convertView;
        }

        /**
         * Downloads one ringtone into the local folder and then hands it to playCurrent.
         * onPreExecute releases the player, doInBackground copies the file, and onPostExecute
         * hides the spinner and starts playback.
         */
        class DownloadTask extends AsyncTask<String, String, String> {

            @SuppressLint("WrongThread")
            @Override
            protected String doInBackground(String... f_url) {
                // The target name is the last segment of the URL that this task was started with.
                String localFileName = new File(f_url[0]).getName();
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/" + localFileName);
                    // Set as soon as the output file is opened, and reset to null below if any
                    // step fails, so playCurrent gets either a finished file or null.
                    downloadedPath = Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + localFileName;
                    byte data[] = new byte[1024];
                    int count;
                    // Copies the file in 1024-byte chunks until read returns -1 at the end of the
                    // stream.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                } catch (Exception e) {
                    Log.e("Error: ", "" + e.getMessage());
                    // A cut-off file is no local copy, and there is nothing to play.
                    new File(Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + localFileName).delete();
                    downloadedPath = null;
                }
                // The result is unused; onPostExecute reads downloadedPath instead.
                return null;
            }

            @Override
            protected void onProgressUpdate(String... progress) {
            }

            @Override
            protected void onPostExecute(String unused) {
                // progressBar is the bar of the last row built; the notifyDataSetChanged calls
                // that follow redraw every row from its loading flag.
                progressBar.setVisibility(View.GONE);
                playCurrent();
                notifyDataSetChanged();

            }

            @Override
            protected void onPreExecute() {
                // Releases any current player before the download begins, so nothing plays while
                // the file is fetched.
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


    }
}
