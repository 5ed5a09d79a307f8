/*
 * Stand-in for the Facebook Audience Network SDK: the ad choices view of a native ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    /**
     * Both ad arguments are ignored and nothing is drawn here, unlike the SDK's view, which shows
     * the ad's AdChoices icon.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout adLayout) {
        super(context);
    }
}
