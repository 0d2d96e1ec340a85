// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad (the ad servers can't be
// had). The app only passes ads to its listener and compares them by identity.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad, which has loadAd and destroy.
 */
public interface Ad {
}
