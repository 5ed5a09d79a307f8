/*
 * Shows a two-column grid of category images fetched as a JSON array and opens the track list of
 * the tapped one. onCreate wires the back button, pull-to-refresh and the retry image to
 * loadCategories, which checks the connection, requests the list and puts a fresh CategoryAdapter
 * on the grid when the answer parses. Each bound cell takes its caption from the image file name
 * and sends taps to onImageClick, which subclasses override. The title and url fields are read in
 * onCreate, so a subclass must set them in its constructor. loadNativeBannerAd is static so other
 * screens can reuse it.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ringtone twin of SongFragment: fetches the ringtone category images, shows them in a two-column
 * grid and opens CategoryListItem for the tapped one. WallpaperActivity shows its images in the
 * same grid with another address and tap.
 */
public class CategoryFragment extends AppCompatActivity {
    /**
     * Static, so the last tapped name stays readable from other classes after this activity is
     * gone; every tap overwrites it.
     */
    public static String selectedCategory;
    /**
     * Not final: WallpaperActivity replaces title and url in its constructor, which runs before
     * onCreate reads them.
     */
    String title = "Ringtones";
    String url = "http://ringtones.example/app/RingtoneCategoryImage";
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private PercentRelativeLayout rootLayout;
    private ImageView retryImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category);
        // The ad load starts here; its listener runs later and looks up the ad card in this
        // layout.
        loadNativeBannerAd(this, findViewById(R.id.native_banner_ad_container));

        rootLayout = findViewById(R.id.ppMain);
        retryImage = findViewById(R.id.iv_retry);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });
        // First load on opening; the same method serves pull-to-refresh and the retry image.
        loadCategories();
        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked here as well, so an offline tap only shows a toast
                // instead of redrawing the no-internet state.
                if (isNetworkAvailable()) {
                    loadCategories();
                } else {
                    Toast.makeText(CategoryFragment.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Online, requests {"data":[image URLs]} and rebuilds the grid; offline, shows the no-internet
     * background and the retry image instead of the grid.
     */
    private void loadCategories() {
        // Online means connected or still connecting, a looser test than AppSettings.isConnected.
        if (isNetworkAvailable()) {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.backcat));
            retryImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Every path below turns the spinner off again: success, unreadable answer and network
            // error.
            refreshLayout.setRefreshing(true);
            StringRequest categoryRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Expects {"data":[...]} holding strings; a body without "data" or
                                // that is not JSON goes to the catch and leaves the grid as it
                                // was.
                                JSONArray jsonArray = new org.json.JSONObject(response).getJSONArray("data");
                                List<String> categories = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    categories.add(jsonArray.getString(i));
                                }
                                // A new layout manager and adapter on each success replace the old
                                // grid rather than merging into it.
                                recyclerView.setLayoutManager(
                                        new GridLayoutManager(CategoryFragment.this, 2, RecyclerView.VERTICAL, false));
                                recyclerView.setAdapter(new CategoryAdapter(categories));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            refreshLayout.setRefreshing(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshLayout.setRefreshing(false);
                }
            });
            Volley.newRequestQueue(this).add(categoryRequest);
        } else {
            // Offline: stop any spinner the pull gesture started, switch to the no-internet
            // background and show the retry image in place of the grid.
            refreshLayout.setRefreshing(false);
            rootLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap on an image: the name is its file name less ".png".
     */
    void onImageClick(String imageUrl, String name) {
        // Stored statically and also sent as the KEY extra, so the next screen can get the same
        // name either way.
        selectedCategory = name;
        Intent intent = new Intent(this, CategoryListItem.class);
        intent.putExtra("KEY", name);
        startActivity(intent);
    }

    public boolean isNetworkAvailable() {
        // A null active network means no connection; isConnectedOrConnecting also accepts a
        // network still being set up.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        /**
         * Image URLs in server order; the adapter keeps the list it was given and never changes
         * it.
         */
        private final List<String> images;

        CategoryAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_songlist, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            final String imageUrl = images.get(position);
            // The caption is the last path segment with ".png" removed, so a URL ending in
            // /Love.png gives Love; every occurrence of ".png" is removed, and other extensions
            // stay in the caption.
            final String name = new File(imageUrl).getName().replace(".png", "");
            holder.titleView.setText(name);
            // Glide.with(activity) ties the load to this activity's lifecycle, so loads stop when
            // it is destroyed.
            Glide.with(CategoryFragment.this).load(imageUrl).into(holder.imageView);
            // Only the image takes taps, not the caption; WallpaperActivity's override receives
            // the same URL and name.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(imageUrl, name);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;

            CategoryViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvCatName);
                // rlMain is the image view in single_songlist and the one view that takes taps.
                imageView = itemView.findViewById(R.id.rlMain);
            }
        }
    }

    /**
     * The native banner as SongFragment loads it: the card is hidden on error, otherwise the ad is
     * inflated into the container. DownloadHomeActivity loads its banner through this too.
     */
    static void loadNativeBannerAd(final Activity activity, final NativeAdLayout adContainer) {
        // The placement id comes from the fb_banner_native string resource.
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.fb_banner_native));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                // The card is found in the activity rather than the container, so every layout
                // that calls this needs a cv_native_ad card.
                CardView view = activity.findViewById(R.id.cv_native_ad);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                CardView view = activity.findViewById(R.id.cv_native_ad);
                view.setVisibility(View.VISIBLE);
                // Callbacks for any other ad object stop here, though the card has already been
                // made visible.
                if (nativeBannerAd != ad) {
                    return;
                }
                // Drops any earlier interaction registration before the new view is registered
                // below.
                nativeBannerAd.unregisterView();
                // Inflated without attaching and added after removeAllViews, so a repeated load
                // replaces the old ad view instead of stacking a second one.
                LinearLayout adView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.s_fb_banner_native_ads, adContainer, false);
                adContainer.removeAllViews();
                adContainer.addView(adView);

                RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.removeAllViews();
                // Index 0 puts the ad choices view first in its container.
                adChoicesContainer.addView(new AdOptionsView(activity, nativeBannerAd, adContainer), 0);

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE keeps the button's space, so the row layout does not shift when there
                // is no call to action.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                ((TextView) adView.findViewById(R.id.native_ad_social_context)).setText(nativeBannerAd.getAdSocialContext());
                ((TextView) adView.findViewById(R.id.native_ad_sponsored_label)).setText(nativeBannerAd.getSponsoredTranslation());

                // Only the title and the call-to-action button respond to clicks; the icon is
                // passed separately as the ad icon view.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeBannerAd.registerViewForInteraction(adView, (AdIconView) adView.findViewById(R.id.native_icon_view), clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // Loading is asynchronous; the listener above does all the view work.
        nativeBannerAd.loadAd();
    }
}
