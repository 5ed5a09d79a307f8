/*
 * Fetches a JSON list of category image paths over HTTP and shows them in a two-column grid titled
 * "Songs"; tapping an image opens SongCategoryListItem for that category. loadCategories is
 * reached from onCreate, a swipe refresh and the retry image. It checks connectivity, empties the
 * static categoryList, then either sends a Volley request or switches to the offline background
 * with the retry image showing. The response handler fills categoryList and installs a
 * CategoryAdapter over that same list object, and a tap records the chosen name in the static
 * categoryName. A native banner ad is loaded alongside, following the same flow as in SelectedSim.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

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
import org.json.JSONObject;

public class SongFragment extends AppCompatActivity {
    /**
     * Holds only the most recently parsed entry; the parsing loop overwrites it on every
     * iteration.
     */
    String category;
    /**
     * Static and shared: replaced in onCreate, cleared at the start of each load and filled by the
     * response. The adapter wraps this same object rather than a copy.
     */
    public static ArrayList<String> categoryList;
    RecyclerView recyclerView;
    /**
     * Set on each image tap to the name shown under that image, in addition to the intent extra.
     */
    public static String categoryName;
    SwipeRefreshLayout refreshLayout;
    private PercentRelativeLayout rootLayout;
    private CategoryAdapter adapter;
    private TextView titleView;
    private ImageView retryImage ,backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category);

        NativeAdLayout adContainer = findViewById(R.id.native_banner_ad_container);
        loadNativeBannerAd(this, adContainer);

        rootLayout = findViewById(R.id.ppMain);
        retryImage = findViewById(R.id.iv_retry);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();            }
        });

        titleView = findViewById(R.id.tvTitle);
        titleView.setText("Songs");
        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.swipeRefresh);

        // Each new instance starts with a fresh, empty list, which replaces any list an earlier
        // instance left in the static field.
        categoryList = new ArrayList<String>();

        // Exceptions thrown while starting a load are caught and dropped here and in onCreate, but
        // not on the retry path.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadCategories();
                } catch (Exception e) {
                }
            }
        });

        try {
            loadCategories();
        } catch (Exception e) {
        }

        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, a retry tap only shows a toast and leaves the offline screen as it is.
                if (isNetworkAvailable()) {
                    loadCategories();
                } else {
                    Toast.makeText(SongFragment.this, "Check Internet Connection",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Online, it restores the normal background, hides retry, shows the grid and starts the
     * spinner before the request is sent. Offline, it does the reverse and sends nothing.
     */
    private void loadCategories() {
        if (isNetworkAvailable()) {
            rootLayout.setBackground(getResources().getDrawable(R.drawable.backcat));
            retryImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
            if(categoryList != null) {
                // Cleared before the request so a refresh does not append a second copy of every
                // entry. The adapter holds this same list, so it is told.
                categoryList.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Expects a JSON object whose "data" array holds strings; any other shape throws
            // JSONException, which is caught below.
            StringRequest categoryRequest = new StringRequest(Request.Method.GET,
                    "http://songs.example/app/SongCategoryImage",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element is cast to String, so for example
                                    // ["img/Love.png","img/Sad.png"] adds two entries in order.
                                    category = (String) jsonArray.get(i);
                                    categoryList.add(category);
                                }

                                // On every successful response a new layout manager and a new
                                // adapter are installed, and the adapter wraps the same static
                                // list.
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(
                                        new GridLayoutManager(SongFragment.this, 2, RecyclerView.VERTICAL, false));
                                adapter = new CategoryAdapter(categoryList, SongFragment.this);
                                recyclerView.setAdapter(adapter);
                                // The spinner is stopped on all three outcomes: success, parse
                                // failure and network error.
                                refreshLayout.setRefreshing(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After a network error the list stays empty from the earlier clear, and no
                    // retry image is shown.
                    refreshLayout.setRefreshing(false);
                }
            });

            // Creates a new request queue for each load rather than reusing one.
            Volley.newRequestQueue(SongFragment.this).add(categoryRequest);
        } else {
            // Offline branch: stops any running spinner and swaps the grid for the no-internet
            // background and retry image.
            refreshLayout.setRefreshing(false);
            rootLayout.setBackground(getResources().getDrawable(R.drawable.nointernet));
            retryImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when there is no active network; otherwise it returns true while the network
     * is connected or still connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Renders each path in the list as an image with a caption and opens the category screen on
     * tap.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private List<String> categories;

        /**
         * Stores a reference to the caller's list, so later clears and additions to categoryList
         * show up here once notified.
         */
        public CategoryAdapter(List<String> categories, Context context) {
            this.categories = categories;
        }

        @Override
        public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_songlist, viewGroup, false);
            return new CategoryAdapter.CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, int position) {
            // getName keeps the text after the last '/', and replace then removes every ".png" in
            // it. For example, "img/Love Songs.png" becomes "Love Songs".
            final String name = new File(categories.get(position)).getName().replace(".png", "");
            holder.titleView.setText(name);
            // Loads the full path string, not the trimmed name, and ties the request to this
            // activity.
            Glide.with(SongFragment.this).load(categories.get(position)).into(holder.imageView);

            // A recycled holder gets a new listener on every bind, so a tap always uses the name
            // of the item now bound.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen name goes into the static field and also into the "KEY" extra of
                    // the intent.
                    categoryName = name;
                    Intent intent = new Intent(SongFragment.this, SongCategoryListItem.class);
                    intent.putExtra("KEY", name);
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the shared list directly, so a clear followed by a notify shows an empty
            // grid.
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.tvCatName);
                // The view with id rlMain is used as an ImageView, and it is both the Glide target
                // and the tap target.
                imageView = itemView.findViewById(R.id.rlMain);
            }
        }
    }

    /**
     * Same loading flow as in SelectedSim. The one-element array lets the listener keep the view
     * it inflated.
     */
    private void loadNativeBannerAd(final Context context, final NativeAdLayout adContainer) {
        final LinearLayout[] adViewHolder = new LinearLayout[1];
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: "+adError.getErrorMessage() );
                // Hides the whole ad card when loading fails.
                CardView view = findViewById(R.id.cv_native_ad);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity","onAdLoaded: "+ ad );
                CardView view = findViewById(R.id.cv_native_ad);
                // Shown before the identity check, so even an ignored callback makes the card
                // visible.
                view.setVisibility(View.VISIBLE);

                // Callbacks for any ad object other than this one return without rendering.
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
                // Clearing the container means a second load replaces the old ad view instead of
                // adding another.
                adContainer.removeAllViews();
                adContainer.addView(adViewHolder[0]);


                // Create a AdOptionsView
                RelativeLayout adChoicesContainer = adViewHolder[0].findViewById(R.id.ad_choices_container);
                // The options view is created for this ad and inserted at index 0 of the emptied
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
                // INVISIBLE keeps the button's space when the ad has no call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Specify the clickable areas.
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the button respond to clicks; the other text views are left
                // out.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Binds the inflated layout and the icon view to this ad for click and impression
                // handling.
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
        // Loading starts only after the listener is set, so every result reaches it.
        nativeBannerAd.loadAd();
    }
}
