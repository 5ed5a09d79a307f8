/*
 * Fetches the ad list with Volley and answers through the activity's callback exactly once per
 * request, with items or with null. The activity type must be a Context, for the request queue and
 * the preferences, and also an AdDataCallback. isFeatured plays no part in loading; it is handed
 * back so one callback can tell the two lists apart.
 */
package loader;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import config.AppSettings;
import model.AdItem;

/**
 * Loads the ad list {"ac_link":..,"privacy_link":..,"data":[{"title","image_url","link"}]}, keeps
 * the answer under "splash_json" for offline starts and hands the items to the callback; a failed
 * or unreadable load hands null.
 */
public class AdDataLoader {

    public interface AdDataCallback {
        void onAdListLoaded(ArrayList<AdItem> items, boolean isFeatured);
    }

    public <T extends Context & AdDataCallback> void loadAds(final T activity, String url, final boolean isFeatured) {
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            ArrayList<AdItem> items = null;
            try {
                items = parseAds(new JSONObject(response).getJSONArray("data"));
                // Saved only after the data array has parsed, so an unreadable answer keeps the
                // earlier cached copy.
                AppSettings.setStringPref(activity, "splash_json", response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            activity.onAdListLoaded(items, isFeatured);
        }, error -> activity.onAdListLoaded(null, isFeatured));
        Volley.newRequestQueue(activity).add(request);
    }

    public ArrayList<AdItem> parseAds(JSONArray jsonArray) throws JSONException {
        ArrayList<AdItem> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            // A missing key in any one item throws and fails the whole list.
            items.add(new AdItem(item.getString("title"), item.getString("image_url"), item.getString("link")));
        }
        return items;
    }
}
