/*
 * Start screen that routes to the tune, wallpaper, favourites and downloads screens and does
 * app-level setup. onCreate requests storage and call-answering permissions, opens the system
 * write-settings screen if that access is missing, creates three folders on external storage and
 * loads a native banner ad. A connectivity receiver is registered in onResume and unregistered in
 * onPause. checkConnectionAndLoad either fetches the ad list through AdDataLoader, whose
 * onAdListLoaded callback stores results in static AppSettings lists, or falls back to splash JSON
 * cached in preferences. The more-apps link reads AppSettings.moreApps and opens a dialog
 * promoting one of the first six entries, picked at random.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cipher.StringCipher;
import config.AppSettings;
import loader.AdDataLoader;
import model.AdItem;
import receiver.ConnectivityReceiver;

public class MyStartActivity extends AppCompatActivity implements AdDataLoader.AdDataCallback {

    /**
     * Working copy for showAdDialog: cleared and refilled with at most six items before each
     * shuffle.
     */
    private ArrayList<AdItem> adItems = new ArrayList<>();
    private ConnectivityReceiver connectivityReceiver;

    private AppSettings settings;

    private ImageView callertuneButton, wallpaperButton, favButton, downButton;

    /**
     * Same flow as the banner loader on the main tune screen: it hides the card on error,
     * otherwise it inflates the banner layout into the container and registers the title and
     * button for clicks.
     */
    private void loadNativeBannerAd(final Context context, NativeAdLayout parent) {
        final LinearLayout[] adView = new LinearLayout[1];

        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: "+adError.getErrorMessage() );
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
                nativeBannerAd.unregisterView();

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without attaching, then added after clearing, so the container holds
                // exactly one ad view.
                adView[0] = (LinearLayout)inflater.inflate(R.layout.s_fb_banner_native_ads, parent, false);
                parent.removeAllViews();
                parent.addView(adView[0]);

                RelativeLayout adChoicesContainer = adView[0].findViewById(R.id.ad_choices_container);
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
                // INVISIBLE keeps the button's space when the ad has no call to action.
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
     * The list must be non-empty, because adItems.get(0) below would throw on an empty list; the
     * more-apps click checks the size first.
     */
    private void showAdDialog(final ArrayList<AdItem> items) {
        adDialog = new Dialog(this);
        // The dialog cannot be cancelled with back; only the dismiss and download buttons close
        // it.
        adDialog.setCancelable(false);
        adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adDialog.setContentView(R.layout.dialog_ad);

        final Button dismissButton = adDialog.findViewById(R.id.dialog_dismiss);
        final Button downloadButton = adDialog.findViewById(R.id.dialog_download);
        final TextView adText = adDialog.findViewById(R.id.dialog_ad_text);
        final TextView adTitle = adDialog.findViewById(R.id.dialog_ad_title);
        final ImageView adIcon = adDialog.findViewById(R.id.dialog_ad_icon);

        // Randomize and limit ads to show
        adItems.clear();
        // Copies at most the first six. With 10 items, indices 0 to 5 are copied and shuffled, and
        // the new first item is shown, so each of those six is equally likely and items 6 to 9
        // never appear. With 3 items, all three are candidates.
        for (int i = 0; i < 6 && i < items.size(); i++) {
            adItems.add(items.get(i));
        }
        Collections.shuffle(adItems);

        adTitle.setText(adItems.get(0).getTitle());
        Glide.with(this).load(adItems.get(0).getImageUrl()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher)).into(adIcon);
        final Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // The text keeps shaking until the dialog closes.
        shake.setRepeatCount(Animation.INFINITE);

        // Captures the displayed item, so the download button opens the link of the same entry
        // whose title and icon are shown.
        final AdItem shownItem = adItems.get(0);
        downloadButton.setOnClickListener(v -> {
            // ACTION_VIEW hands the link to whatever app handles that URI.
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(shownItem.getLink()));
            startActivity(browse);
            adDialog.dismiss();
        });

        adText.startAnimation(shake);
        dismissButton.setOnClickListener(v -> adDialog.dismiss());

        adDialog.show();
    }

    /**
     * On M and above, a permission that is not granted is always appended to the list. It returns
     * false only when, in addition, the system says no rationale should be shown. Below M it
     * returns true and leaves the list unchanged.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    private void launchActivity(Intent launch){
        startActivity(launch);
    }

    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String writePermission = "Write Storage";
            String readPermission = "Read Storage";
            String phonePermission = "Answer phone";
            // Collects only the permissions still missing, so a launch where all are granted sends
            // no request.
            ArrayList<String> permsRequestList = new ArrayList<>();
            ArrayList<String> permsDescriptionList = new ArrayList<>();
            if (!addPermissionIfMissing(permsRequestList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permsDescriptionList.add(readPermission);
            }
            if (!addPermissionIfMissing(permsRequestList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permsDescriptionList.add(writePermission);
            }
            if (!addPermissionIfMissing(permsRequestList, Manifest.permission.ANSWER_PHONE_CALLS)) {
                permsDescriptionList.add(phonePermission);
            }
            if (permsRequestList.size() > 0) {
                // Request code 2 routes the result to the matching branch in
                // onRequestPermissionsResult.
                requestPermissions(permsRequestList.toArray(new String[permsRequestList.size()]), 2);
            }
        }
    }

    @Override
    public void onAdListLoaded(ArrayList<AdItem> items, boolean isFeatured) {
        // A null list is replaced with an empty one, so callers of size() on these static lists
        // never get null from this path.
        if(isFeatured) {
            AppSettings.featuredItems = items != null ? items : new ArrayList<>();
        } else {
            AppSettings.moreApps = items != null ? items : new ArrayList<>();
        }
    }

    private void fetchAdData() {
        // The encoded source is decoded at call time. The false flag matches the branch of
        // onAdListLoaded that fills moreApps.
        adDataLoader.loadAds(this, StringCipher.decode("F45373D5778D7CCB8B881D6CB733CE1AC971FCB0BBA330E33B42EED1F884B2B3"), false);
    }

    private void loadSplashJson() {
        // Splash JSON cached in preferences; an empty value means nothing is stored, and the
        // current static values stay.
        String splashJson = AppSettings.getStringPref(this, "splash_json");
        if (!TextUtils.isEmpty(splashJson)) {
            try {
                JSONObject jsonObject = new JSONObject(splashJson);
                // optString returns an empty string for a missing key, so the emptiness test
                // leaves an earlier acLink in place.
                if (jsonObject.optString("ac_link") != null
                        && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppSettings.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null
                        && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppSettings.privacyLink = jsonObject.optString("privacy_link");
                }
                // getJSONArray throws if data is missing; the catch below handles that, and links
                // already assigned above stay set.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty array leaves moreApps as it was instead of replacing it with an empty
                // list.
                if (jsonArray.length() != 0) {
                    AppSettings.moreApps = adDataLoader.parseAds(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in onCreate; fetchAdData and loadSplashJson both use it, so they must run after
     * onCreate.
     */
    private AdDataLoader adDataLoader;
    /**
     * Holds the current promo dialog so the button lambdas can dismiss it.
     */
    private Dialog adDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_start);
        // requesting android permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestStoragePermissions();

        adDataLoader = new AdDataLoader();
        settings = AppSettings.getInstance(this);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        NativeAdLayout nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this, nativeBannerAdContainer);
        TextView more_Apps = findViewById(R.id.more_Apps);
        more_Apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards showAdDialog, which reads the first item; an empty list means no data has
                // arrived from the network or the cached JSON.
                if(AppSettings.moreApps.size()>0){

                    showAdDialog(AppSettings.moreApps);
                }
                else {
                    Toast.makeText(MyStartActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Ask for permission to modify system settings
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            // The package URI opens the write-settings page for this app directly.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData((Uri.parse("package:" + this.getPackageName())));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }

        // create workspace folders
        new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Phone Tool Set Caller Tune").mkdirs();
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // launches do no harm.
        new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Phone Call Set Caller Tune").mkdirs();
        new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Phone Tool Set Caller Tune Love").mkdirs();

        callertuneButton = findViewById(R.id.btnCallertune);
        wallpaperButton = findViewById(R.id.btnWallpaper);
        favButton = findViewById(R.id.btnFav);
        downButton = findViewById(R.id.btnDown);

        callertuneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(new Intent(MyStartActivity.this, MyMainActivity.class));
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(new Intent(MyStartActivity.this, WallpaperActivity.class));
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(new Intent(MyStartActivity.this, RingtoneFavFragment.class));
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity(new Intent(MyStartActivity.this, DownloadHomeActivity.class));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in front.
        unregisterReceiver(connectivityReceiver);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Scans the results from last to first, and finishes the activity on the first
                // permission not granted.
                for (int i = permissions.length - 1; i >= 0; i--) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Required permission '" + permissions[i] + "' not granted, exiting", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
                break;
            case 2:
                // Both storage entries are pre-filled as granted, so one that was already held,
                // and so left out of the request, does not count as denied. For example, if only
                // WRITE was requested and granted, READ keeps its pre-filled grant and the check
                // passes.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Only the two storage permissions decide the outcome here; denying just
                // ANSWER_PHONE_CALLS does not finish the activity.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage, Camera, Contact, Microphone & Phone Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is created on each resume and given this activity.
        this.connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Online, it requests the ad list, and asks once more if moreApps is still empty right after
     * the first request. Offline, it falls back to the cached splash JSON instead.
     */
    public void checkConnectionAndLoad() {
        if (AppSettings.isConnected(this)) {
            fetchAdData();
            if (AppSettings.moreApps.size() <= 0) {
                fetchAdData();
            }
        } else {
            loadSplashJson();
        }
    }
}
