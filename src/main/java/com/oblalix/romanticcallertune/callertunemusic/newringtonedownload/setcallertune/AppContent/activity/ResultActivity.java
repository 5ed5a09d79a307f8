/*
 * Shows a result screen that, on creation, starts two separate ad loads: a full-screen
 * interstitial behind a non-cancelable progress dialog, and a native banner drawn into a card. The
 * interstitial is shown as soon as it loads, unless an error or a five-second timer has already
 * dismissed the dialog and set the ad reference to null, which makes any later load callback do
 * nothing. The banner listener inflates a layout, fills its text from the ad and registers the
 * title and button for clicks. The back control finishes the activity, and onDestroy dismisses the
 * dialog and releases any interstitial still held.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends AppCompatActivity {

    private ImageView backButton;
    /**
     * Set to null by the timeout, by an error or when the ad is closed. The null check in
     * onAdLoaded relies on this to skip an ad that arrives after the user has stopped waiting.
     */
    private InterstitialAd interstitialAd;
    /**
     * Created in loadInterstitialAd, which onCreate calls first, so it exists by the time
     * onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;

    private void loadNativeBannerAd(Context context, NativeAdLayout nativeAdLayout) {
        // A one-element array lets the anonymous listener assign the inflated view, since a local
        // captured by an inner class must be effectively final.
        LinearLayout[] nativeAdView = new LinearLayout[1];
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                ResultActivity.this.findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);
                // Ignore callbacks for any ad other than this banner. Note that the card has
                // already been made visible before this check.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Detaches views registered by an earlier load before binding the new layout.
                nativeBannerAd.unregisterView();
                // Inflated without attaching, so the container can be cleared and the view added
                // explicitly on the next two lines.
                nativeAdView[0] = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.s_fb_banner_native_ads, nativeAdLayout, false);
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(nativeAdView[0]);
                RelativeLayout adChoicesContainer = nativeAdView[0].findViewById(R.id.ad_choices_container);
                // The ad choices container is cleared before this control is added at index 0, so
                // repeated loads do not stack controls.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);
                TextView nativeAdTitle = nativeAdView[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = nativeAdView[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = nativeAdView[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView adIconView = nativeAdView[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = nativeAdView[0].findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and button are passed as clickable views. The other text fields
                // are filled in but do not react to taps.
                nativeBannerAd.registerViewForInteraction(nativeAdView[0], adIconView, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                // Hides the whole card so a failed load leaves no empty slot.
                ResultActivity.this.findViewById(R.id.cv_native_ad).setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeBannerAd.loadAd();
    }

    private void loadInterstitialAd() {
        progressDialog = new ProgressDialog(this, R.style.FbAdDialogStyle);
        progressDialog.setMessage("Loading Ads..");
        progressDialog.show();
        // Give up on the interstitial if it has not been shown within five seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if neither onAdLoaded nor onError has dismissed the dialog yet.
                // Nulling the field then makes a late onAdLoaded skip showing the ad.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    interstitialAd = null;
                }
            }
        }, 5000);
        // Applies to the dialog even though it is already showing, so the back key cannot close
        // it. Only the timer or the ad callbacks do.
        progressDialog.setCancelable(false);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // This null check is what enforces the timeout. For example, a load at 3 s shows
                // the ad, while a load at 6 s finds the field null and is ignored.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    progressDialog.dismiss();
                    interstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                interstitialAd = null;
                progressDialog.dismiss();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dropping the reference once the user closes the ad leaves onDestroy nothing to
                // destroy.
                interstitialAd = null;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_result);
        loadInterstitialAd();
        // Only the inner container is passed. The listener looks up the surrounding card,
        // cv_native_ad, separately to show or hide it.
        loadNativeBannerAd(this, findViewById(R.id.native_banner_ad_container));
        this.backButton = findViewById(R.id.tvBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is no longer showing has no effect, so this call needs no
        // check.
        this.progressDialog.dismiss();
        // Non-null only while the ad is still loading or on screen. destroy releases its
        // resources.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
    }
}
