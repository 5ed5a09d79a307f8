/*
 * Shows the home menu of tune categories and runs three ad flows around it. On creation it shows a
 * blocking progress dialog while an Audience Network interstitial loads, and shows that
 * interstitial once it loads; it also loads a native banner into the ad card. Each onResume builds
 * a fresh AdMob interstitial, which the five category buttons try to show just after starting
 * their target screen. Both interstitial fields are set to null by their listeners when an ad
 * closes or fails, and the show paths check for null, so a spent or failed ad is skipped.
 * onDestroy dismisses the dialog and destroys any Audience Network interstitial still held.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class MyMainActivity extends AppCompatActivity {

    /**
     * Audience Network interstitial created in loadFacebookInterstitial; null means nothing
     * pending, set by the five-second timeout, a load error or dismissal.
     */
    private InterstitialAd fbInterstitialAd;
    /**
     * AdMob interstitial rebuilt on every resume; null after it closes or fails to load, so
     * showAdmobInterstitial skips it.
     */
    private com.google.android.gms.ads.InterstitialAd adInterstitial;
    /**
     * Loading dialog for the Audience Network interstitial; onDestroy dismisses it
     * unconditionally, so it must have been created in onCreate first.
     */
    private ProgressDialog progressDialog;

    private ImageView ringtoneButton, songButton, popularButton, newButton, featuredButton;

    /**
     * Load AdMob interstitial ad on the main activity.
     */
    private void loadAdmobInterstitial(final Context ctx) {
        // Called from every onResume, so each return to this screen drops the previous instance
        // and requests a new ad.
        adInterstitial = new com.google.android.gms.ads.InterstitialAd(ctx);
        adInterstitial.setAdUnitId(ctx.getResources().getString(R.string.admob_interstitial));
        adInterstitial.loadAd(new AdRequest.Builder().build());
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After the ad closes the field is cleared, so button presses show nothing until
                // the next onResume loads another ad.
                adInterstitial = null;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Clearing on failure means showAdmobInterstitial never calls show on an ad that
                // could not load; the int is the AdMob error code, logged for diagnosis.
                adInterstitial = null;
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
     * Load native banner ad via FAN.
     *
     * @param context context.
     * @param parent  parent view.
     */
    private void loadNativeBannerAd(final Context context, NativeAdLayout parent) {
        // A one-element array lets the anonymous listener assign the inflated view, since captured
        // locals must be effectively final.
        final LinearLayout[] adView = new LinearLayout[1];

            final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("diversity", "onError: "+adError.getErrorMessage() );
                    // On a load error the whole card is hidden rather than left as an empty frame.
                    CardView cardView = findViewById(R.id.cv_native_ad);
                    cardView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("divrsity", "onAdLoaded: "+ad );
                    CardView cardView = findViewById(R.id.cv_native_ad);
                    cardView.setVisibility(View.VISIBLE);
                    // Ignores callbacks for any ad other than the one created here.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    // Drops any earlier click registration before the view is rebuilt and
                    // registered again below.
                    nativeBannerAd.unregisterView();

                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated without attaching, then added after removeAllViews, so the
                    // container holds only this one ad view.
                    adView[0] = (LinearLayout)inflater.inflate(R.layout.s_fb_banner_native_ads, parent, false);
                    parent.removeAllViews();
                    parent.addView(adView[0]);

                    RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
                    // The AdChoices view goes into its cleared container at index 0.
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, parent);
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
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift when an ad has no call to action.
                    nativeAdCallToAction.setVisibility(
                            nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Register the Title and CTA button to listen for clicks.
                    nativeBannerAd.registerViewForInteraction(
                            adView[0], nativeAdIconView, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            nativeBannerAd.loadAd();
    }


    /**
     * Starts the target screen first and then shows the interstitial if one is ready; with no
     * ready ad, this is just a plain navigation.
     */
    private void launchWithAd(Intent launch){
        startActivity(launch);
        showAdmobInterstitial();
    }

    /**
     * Does nothing when a callback above has cleared the field or when isLoaded() returns false.
     */
    private void showAdmobInterstitial() {
        // Does nothing while an ad is still loading, because isLoaded() is false until the load
        // completes.
        if (adInterstitial != null)
            if (adInterstitial.isLoaded())
                adInterstitial.show();
    }

    private void loadFacebookInterstitial() {
        progressDialog = new ProgressDialog(this,R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();
        // Five-second timeout: if the dialog is still up with no load or error, it is dismissed
        // and the field cleared, so a late onAdLoaded returns at its null check and no ad appears.
        new Handler().postDelayed(() -> {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
                fbInterstitialAd = null;
            }
        },5000);
        // Not cancelable, so only the timeout, an error or a successful load closes it.
        progressDialog.setCancelable(false);
        fbInterstitialAd = new InterstitialAd(this,
                getString(R.string.fb_interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                fbInterstitialAd = null;
                // An error closes the dialog at once instead of waiting out the timeout.
                progressDialog.dismiss();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Returns when the timeout has already cleared the field; the dialog is then
                // already gone.
                if (fbInterstitialAd == null || !fbInterstitialAd.isAdLoaded()) {
                    return;
                }
                // The dialog is closed before show so it is not left behind the ad.
                progressDialog.dismiss();
                fbInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        fbInterstitialAd.setAdListener(interstitialAdListener);
        fbInterstitialAd.loadAd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main);
        // Runs before the buttons are wired, so the non-cancelable dialog covers the screen while
        // the ad loads.
        loadFacebookInterstitial();
        NativeAdLayout nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this, nativeBannerAdContainer);
        ringtoneButton = findViewById(R.id.btnRingtone);
        songButton = findViewById(R.id.btnSong);
        popularButton = findViewById(R.id.btnPopular);
        newButton = findViewById(R.id.btnNew);
        featuredButton = findViewById(R.id.btnFeatured);

        ringtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithAd(new Intent(MyMainActivity.this, CategoryFragment.class));
            }
        });

        songButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithAd(new Intent(MyMainActivity.this, SongFragment.class));
            }
        });

        popularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyMainActivity.this,FeaturedActivity.class);
                // The TITLE extra is the only difference between the popular, new and featured
                // buttons; each opens FeaturedActivity with its own value.
                intent.putExtra("TITLE", "POPULAR");
                launchWithAd(intent);
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyMainActivity.this,FeaturedActivity.class);
                intent.putExtra("TITLE", "NEW");
                launchWithAd(intent);
            }
        });

        featuredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyMainActivity.this,FeaturedActivity.class);
                intent.putExtra("TITLE", "FEATURED");
                launchWithAd(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        if (fbInterstitialAd != null) {
            // Releases the ad if it was never dismissed; nulling it keeps a late callback from
            // touching it.
            fbInterstitialAd.destroy();
            fbInterstitialAd = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means a new interstitial is requested each time the
        // user comes back from a launched screen, replacing the one cleared after showing.
        loadAdmobInterstitial(this);
    }
}
