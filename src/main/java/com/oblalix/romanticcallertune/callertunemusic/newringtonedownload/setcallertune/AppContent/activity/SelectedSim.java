/*
 * Shows a screen of eight tappable SIM images that each open ResultActivity, plus a native banner
 * ad. onCreate inflates the layout, starts the ad load, then wires the click listeners. The ad
 * load returns at once, and its result arrives later through a NativeAdListener callback. That
 * callback either hides the ad card on error or inflates and binds the ad views into the container
 * passed in. The one-element array adViewHolder lets the anonymous listener keep the view it
 * inflated.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class SelectedSim extends AppCompatActivity {

    /**
     * The eight sim views all get the same handler, so nothing about which one was tapped is
     * passed on.
     */
    private ImageView backButton, sim1, sim2, sim3, sim4, sim5, sim6, sim7, sim8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_selected_sim);

        NativeAdLayout adContainer = findViewById(R.id.native_banner_ad_container);
        // Only starts the request; the screen is usable whether the ad later loads or fails.
        loadNativeBannerAd(this, adContainer);

        backButton = findViewById(R.id.tvBack);

        // Each id must exist in activity_selected_sim, or the setOnClickListener calls below throw
        // NullPointerException.
        sim1 = findViewById(R.id.sim1);
        sim2 = findViewById(R.id.sim2);
        sim3 = findViewById(R.id.sim3);
        sim4 = findViewById(R.id.sim4);
        sim5 = findViewById(R.id.sim5);
        sim6 = findViewById(R.id.sim6);
        sim7 = findViewById(R.id.sim7);
        sim8 = findViewById(R.id.sim8);

        // Every sim listener builds the same Intent with no extras, so ResultActivity cannot tell
        // from the intent which image was tapped.
        sim1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });
        sim8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectedSim.this,
                        ResultActivity.class);
                openResult(intent);
            }
        });

        // The on-screen back view goes through onBackPressed, so it takes the same path as the
        // system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The single place where the result screen is started; all eight listeners call it.
     */
    private void openResult(Intent intent) {
        startActivity(intent);
    }

    /**
     * Adds nothing to the superclass behaviour; it is the entry point the back view calls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The listener captures nativeBannerAd and adViewHolder, which must be final; the array lets
     * the listener store the inflated view anyway.
     */
    private void loadNativeBannerAd(final Context context, final NativeAdLayout adContainer) {
        final LinearLayout[] adViewHolder = new LinearLayout[1];
        // The placement id comes from the fb_banner_native string resource.
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the whole ad card is hidden, so no empty slot stays on screen.
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                CardView view = findViewById(R.id.cv_native_ad);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                CardView view = findViewById(R.id.cv_native_ad);
                // The card is made visible before the identity check below, so even an ignored
                // callback shows it.
                view.setVisibility(View.VISIBLE);

                // Only a callback for this exact ad object goes on to render; callbacks for any
                // other ad return here.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeBannerAd.unregisterView();

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                adViewHolder[0] = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, adContainer,
                        false);
                // Clearing first makes a repeated load replace the ad view rather than stack a
                // second one.
                adContainer.removeAllViews();
                adContainer.addView(adViewHolder[0]);


                // Create a AdOptionsView
                RelativeLayout adChoicesContainer = adViewHolder[0].findViewById(R.id.ad_choices_container);
                // The options view is built for this ad, then placed at index 0 of the emptied
                // choices container.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adViewHolder[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adViewHolder[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adViewHolder[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adViewHolder[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adViewHolder[0].findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the banner layout does
                // not shift when there is no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Specify the clickable areas.
                List<View> clickableViews = new ArrayList<>();
                // Only the title and call-to-action button are registered as clickable; the social
                // context and sponsored label are not.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Binds the whole inflated layout and the icon view to this ad, after the earlier
                // unregisterView cleared any previous binding.
                nativeBannerAd.registerViewForInteraction(
                        adViewHolder[0], nativeAdIconView, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // load the ads
        nativeBannerAd.setAdListener(nativeAdListener);
        // The listener is attached before loading, so no callback can arrive without it.
        nativeBannerAd.loadAd();
    }
}
