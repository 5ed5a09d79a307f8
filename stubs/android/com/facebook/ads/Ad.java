/*
 * Stand-in for the Facebook Audience Network SDK (not served by a registry): only the members this
 * app calls. No ad is ever loaded: every load reports no fill to its listener.
 */
package com.facebook.ads;

public interface Ad {
}
