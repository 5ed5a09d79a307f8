/*
 * Stand-in for the Facebook Audience Network SDK: the native banner ad (never fills).
 */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    /**
     * Both arguments are ignored here, unlike the SDK, which requests ads for the placement id.
     */
    public NativeBannerAd(Context context, String placementId) {
    }
}
