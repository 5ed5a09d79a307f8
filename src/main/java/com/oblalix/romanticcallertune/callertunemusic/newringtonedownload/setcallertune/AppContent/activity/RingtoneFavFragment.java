/*
 * Shows the favorite ringtones kept in FavoriteRingtoneStore as a pull-to-refresh list, plays them
 * through one MediaPlayer shared by every row, and requests an interstitial and a native banner ad
 * when the screen opens. onCreate opens the store and calls loadFavorites, which reopens the
 * store, reads the paths and builds a fresh RingtoneListAdapter; a swipe and the favorite button
 * call it again. The adapter reads the activity's ringtonePaths, mediaPlayer and favoriteStore
 * fields directly, so those must be set before rows draw. A row's play button toggles the shared
 * player, its favorite button flips a stored flag, and a tap on its card opens
 * RingtonePlayActivity. onPause, onBackPressed and onDestroy pause the player and redraw the list.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdListener;

import database.FavoriteRingtoneStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields below are shared by the activity and its inner adapter; favoriteStore and the list views
 * must be set in onCreate before loadFavorites runs, since it closes the store first and touches
 * each of those views.
 */
public class RingtoneFavFragment extends AppCompatActivity {

    /**
     * Backs the current adapter and is also read by index in getView and the row click handlers;
     * loadFavorites replaces it and the adapter together.
     */
    ArrayList<String> ringtonePaths;
    /**
     * One player for the whole list: getView creates the first idle one, playRingtone swaps it for
     * each new path, and onDestroy releases it.
     */
    public MediaPlayer mediaPlayer;
    RingtoneListAdapter adapter;
    private ListView favList;
    private ImageView backButton;
    private FavoriteRingtoneStore favoriteStore;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout emptyView;
    /**
     * Set from the tapped card just before RingtonePlayActivity starts: musicPath is the full
     * stored path, musicMp3Name only its last segment with the extension kept.
     */
    private String musicPath, musicMp3Name;
    private ProgressDialog progressDialog;
    /**
     * Cleared on the five-second timeout, on dismissal and on a load error; onAdLoaded shows the
     * ad only while this is still non-null.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Requests a native banner ad. On error the ad card is hidden; on load the card is shown and
     * an ad layout is inflated into the container and bound to the ad's text, icon and options
     * view.
     */
    private void loadNativeBannerAd(final Context context, final com.facebook.ads.NativeAdLayout container) {
        // A one-slot array lets the anonymous listener store the inflated layout, since a captured
        // local must be effectively final.
        final LinearLayout[] adViews = new LinearLayout[1];

        final com.facebook.ads.NativeBannerAd nativeBannerAd = new com.facebook.ads.NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                // findViewById searches the activity's content view, so this works only after
                // setContentView, which onCreate runs before calling this method.
                CardView cardView=findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                CardView cardView=findViewById(R.id.cv_native_ad);
                cardView.setVisibility(View.VISIBLE);
                // Callbacks for any other ad object are ignored, so only this request fills the
                // container.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Clears any earlier registration before the freshly inflated layout is registered
                // below.
                nativeBannerAd.unregisterView();
                LayoutInflater inflater = LayoutInflater.from(context);
                adViews[0] = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, container, false);
                container.removeAllViews();
                container.addView(adViews[0]);
                RelativeLayout adChoicesContainer = adViews[0].findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, container);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                TextView nativeAdTitle = adViews[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adViews[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adViews[0].findViewById(R.id.native_ad_sponsored_label);

                AdIconView adIconView = adViews[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adViews[0].findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when the ad has no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                // Only the title and call-to-action button take clicks; the icon view is passed to
                // the ad separately.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(adViews[0], adIconView, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Initiate a request to load the ad.
        nativeBannerAd.loadAd();
    }

    /**
     * Capitalizes each run of ASCII letters, first letter upper case and the rest lower case,
     * while digits, spaces and punctuation pass through. For example "hello WORLD-x1" becomes
     * "Hello World-X1".
     */
    private String formatTitle(String title) {
        StringBuffer resultString = new StringBuffer();
        Pattern regex = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher regexMatcher = regex.matcher(title);
        while (regexMatcher.find()) {
            // The groups hold only letters, so the replacement text never contains a dollar sign
            // or backslash that appendReplacement would read as a group reference or escape.
            regexMatcher.appendReplacement(
                    resultString,
                    regexMatcher.group(1).toUpperCase() + regexMatcher.group(2).toLowerCase());
        }
        // Copies whatever follows the last match, such as trailing digits.
        resultString = regexMatcher.appendTail(resultString);
        return resultString.toString();
    }

    /**
     * Reloads the list from the store and rebuilds the adapter. Everything runs on the calling
     * thread, so the refresh spinner is switched on and off within this one call.
     */
    private void loadFavorites() {
        swipeRefresh.setRefreshing(true);
        ringtonePaths = new ArrayList<>();
        ringtonePaths.clear();

        // Closes the store opened by onCreate or the previous call and opens a new one, so
        // favoriteStore must already be non-null here.
        this.favoriteStore.close();
        this.favoriteStore = new FavoriteRingtoneStore(this);
        this.favoriteStore.open();
        ringtonePaths = favoriteStore.getRingtonePaths(0);
        // A new adapter starts with selectedIndex at 0, so the selected row from before the reload
        // is not kept.
        adapter = new RingtoneListAdapter(this, R.layout.single_item_music, ringtonePaths);
        favList.setAdapter(adapter);
        swipeRefresh.setRefreshing(false);
        if (ringtonePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a non-cancelable loading dialog and requests an interstitial. If the ad loads before
     * the 5000 ms timer it is shown; if the timer fires first it closes the dialog and nulls the
     * field. Example: a load at 3 s dismisses the dialog and shows the ad, so the timer then finds
     * nothing showing; a load at 6 s finds the field already null and is dropped.
     */
    private void loadInterstitialAd() {
        progressDialog = new ProgressDialog(this,R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();
        // Timer for 5 seconds to stop the progress dialog
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    interstitialAd = null;
                }
            }
        }, 5000);  // 5 seconds

        // With cancel disabled the back key cannot close the dialog; only the timer, an error or a
        // load does.
        progressDialog.setCancelable(false);

        interstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
        com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd = null;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // Ad error callback
                interstitialAd = null;
                // An error ends the wait at once rather than after the full five seconds.
                progressDialog.dismiss();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The null check drops an ad that arrives after the timeout has cleared the field.
                if(interstitialAd!=null&&interstitialAd.isAdLoaded()){

                    progressDialog.dismiss();
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    /**
     * Runs the default back handling first, then pauses playback and redraws; adapter must already
     * exist, which holds after onCreate's loadFavorites. The on-screen back button routes here
     * too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The order matters: the content view is set before the ads and view lookups, because the
     * banner's callbacks find their card through findViewById, and the store is opened before
     * loadFavorites, which closes it first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fav_fragment);


        loadInterstitialAd();
        //Native Banner Add
        final com.facebook.ads.NativeAdLayout nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this, nativeAdLayout);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        favList = findViewById(R.id.favList);
        emptyView = findViewById(R.id.noimage);
        swipeRefresh = findViewById(R.id.swipeRefresh);


        ringtonePaths = new ArrayList<String>();
        this.favoriteStore = new FavoriteRingtoneStore(this);
        this.favoriteStore.open();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                loadFavorites();
            }
        });

        loadFavorites();
        if (ringtonePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Draws one row per path in the activity's ringtonePaths and drives the shared player;
     * selectedIndex is the position whose play button last started or switched playback, and
     * getView marks only that row while the player runs.
     */
    public class RingtoneListAdapter extends ArrayAdapter<String> {
        Context context;
        LayoutInflater inflater;
        int selectedIndex;

        /**
         * Swaps the shared player for one built from the path and starts it. Its completion
         * listener pauses and redraws all rows. A path that does not play leaves an idle player.
         */
        public void playRingtone(String path) {
            // Release needs a non-null player; play clicks only happen on rows, and getView
            // creates the player before any row exists.
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(RingtoneFavFragment.this, Uri.parse(path));
            // MediaPlayer.create returns null when the source cannot be opened; an idle player in
            // its place keeps later isPlaying calls from meeting null.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                return;
            }
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.pause();
                    notifyDataSetChanged();
                }
            });
        }

        public RingtoneListAdapter(Context context, int resource, ArrayList<String> ringtones) {
            super(context, resource, ringtones);

            this.context = context;
            inflater = LayoutInflater.from(context);

            PreferenceManager.getDefaultSharedPreferences(context);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // An empty builder sets a VM policy with no checks enabled, and this is reapplied on
            // every row drawn.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            final RingtoneViewHolder viewHolder;

            // New rows are inflated and their views cached in a holder tag; recycled rows just
            // read the tag back.
            if (convertView == null) {
                viewHolder = new RingtoneViewHolder();


                convertView = inflater.inflate(R.layout.single_item_music, null);
                // The first inflated row gives the shared player a fresh idle one. This is why
                // mediaPlayer is non-null once the list has shown a row, and why the lifecycle
                // methods still check it for null.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                viewHolder.cardLayout = convertView.findViewById(R.id.ringtone_rel_card);
                viewHolder.nameText = convertView.findViewById(R.id.myring_list_name);
                viewHolder.playButton = convertView.findViewById(R.id.myring_list_play);
                ImageView pauseButton = convertView.findViewById(R.id.myring_list_pause);
                viewHolder.favButton = convertView.findViewById(R.id.myring_list_fav);
                // The favorite icon is set to unlike only when a row is first inflated; recycled
                // rows keep whatever it shows.
                viewHolder.favButton.setImageResource(R.drawable.unlike);
                ImageView btnClickDetail = convertView.findViewById(R.id.btn_click_detail);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RingtoneViewHolder) convertView.getTag();

            }


            // Derives the shown title from the file name. Example: "/music/love_song_2.mp3" gives
            // "love_song_2", then "love song 2", then "Love Song 2".
            final String name = formatTitle(new File(ringtonePaths.get(position)).getName().replace(".mp3", "").replace("_", " "));


            viewHolder.nameText.setText(name);
            // Icon and background are set here only while the player runs; when it is idle a
            // recycled row keeps its last look, which is why the click handlers also set this
            // row's views directly.
            if (mediaPlayer.isPlaying()) {
                if (position == selectedIndex) {
                    viewHolder.playButton.setImageResource(R.drawable.ic_pause);
                    viewHolder.cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_backone));
                } else {
                    viewHolder.playButton.setImageResource(R.drawable.ic_play);
                    viewHolder.cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_back));
                }

            }


            // Three cases: an idle player starts this path, a player on another row switches to
            // this path, and a player on this row stops. notifyDataSetChanged only schedules a
            // redraw, so rows are rebuilt after playRingtone has started the new player and
            // getView sees it playing.
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mediaPlayer.isPlaying()) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                        playRingtone(ringtonePaths.get(position));
                        viewHolder.playButton.setImageResource(R.drawable.ic_pause);
                        viewHolder.cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_backone));
                        // Replaces the listener playRingtone set, so completion also returns this
                        // row's holder to the play icon and plain background.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer player) {
                                mediaPlayer.pause();
                                notifyDataSetChanged();
                                viewHolder.playButton.setImageResource(R.drawable.ic_play);
                                viewHolder.cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_back));
                            }
                        });

                    } else {
                        if (position != selectedIndex) {
                            selectedIndex = position;
                            notifyDataSetChanged();
                            // The new row is marked by the scheduled redraw, since the player is
                            // already playing when getView runs.
                            playRingtone(ringtonePaths.get(position));

                        } else {
                            selectedIndex = position;
                            // stop leaves isPlaying false, so the next click takes the first
                            // branch, where playRingtone replaces the stopped player.
                            mediaPlayer.stop();

                            viewHolder.playButton.setImageResource(R.drawable.ic_play);
                            viewHolder.cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_back));
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer player) {
                                    mediaPlayer.pause();
                                    notifyDataSetChanged();
                                    viewHolder.playButton.setImageResource(R.drawable.ic_play);
                                    viewHolder.cardLayout.setBackground(context.getResources().getDrawable(R.drawable.ringtone_back));
                                }
                            });
                        }
                    }
                }
            });

            // Stops playback, then reads the stored flag for this path. A flag of 0 is written as
            // 1 and the list is reloaded; 1 is written back as 0; a path with no stored row gets a
            // new row with 0.
            viewHolder.favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        notifyDataSetChanged();
                    }


                    Cursor cursor = favoriteStore.queryFlag(ringtonePaths.get(position));
                    if (cursor != null && cursor.moveToFirst()) {
                        // The flag column is read as text and parsed, so only the values 0 and 1
                        // lead to an update.
                        int flag = Integer.parseInt(cursor.getString(cursor.getColumnIndex("flag")));
                        viewHolder.playButton.setImageResource(R.drawable.ic_play);
                        viewHolder.cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_back));
                        if (flag == 0) {
                            favoriteStore.updateFlag(ringtonePaths.get(position), 1);
                            // loadFavorites then replaces ringtonePaths with a fresh read from the
                            // store, so the list shown afterwards comes from the store rather than
                            // from this removal.
                            ringtonePaths.remove(position);
                            loadFavorites();
                            if (ringtonePaths.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            notifyDataSetChanged();
                        } else if (flag == 1) {
                            favoriteStore.updateFlag(ringtonePaths.get(position), 0);
                        }
                    } else {
                        favoriteStore.insertFlag(ringtonePaths.get(position), 0);
                    }
                    cursor.close();
                }
            });


            // Pauses playback, resets this row and opens RingtonePlayActivity. Example: for
            // "love_song_2.mp3" the extras are GETMUSICNAME "Love Song 2", GETMUSICPATH the full
            // path and GETMUSICMP3 "love_song_2.mp3".
            viewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    musicPath = ringtonePaths.get(position);
                    musicMp3Name = new File(ringtonePaths.get(position)).getName();
                    notifyDataSetChanged();

                    if (mediaPlayer != null) {
                        // Pausing rather than releasing keeps the shared player object usable by
                        // the rows.
                        mediaPlayer.pause();
                    }
                    viewHolder.playButton.setImageResource(R.drawable.ic_play);
                    viewHolder.cardLayout.setBackground(getResources().getDrawable(R.drawable.ringtone_back));
                    Intent intent = new Intent(RingtoneFavFragment.this, RingtonePlayActivity.class);
                    intent.putExtra("GETMUSICNAME", name);
                    intent.putExtra("GETMUSICPATH", musicPath);
                    intent.putExtra("GETMUSICMP3", musicMp3Name);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds a row's views in the row's tag so recycled rows skip the lookups.
         */
        class RingtoneViewHolder {

            TextView nameText;
            ImageView playButton, favButton;
            LinearLayout cardLayout;

            private RingtoneViewHolder() {
            }
        }
    }

    /**
     * Pauses, then releases the player; adapter must already be set by loadFavorites.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitialAd!=null){
            interstitialAd=null;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        adapter.notifyDataSetChanged();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

    }

    /**
     * Pauses playback whenever the activity leaves the foreground, including when a card tap opens
     * RingtonePlayActivity; adapter is already set by onCreate.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        adapter.notifyDataSetChanged();
    }
}
