// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError. The stand-in's ad loads
// never fail, so none is ever made.
package com.facebook.ads;

/**
 * Abstract with no error code, unlike the SDK's class.
 */
public abstract class AdError {

    public abstract String getErrorMessage();
}
