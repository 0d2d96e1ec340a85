// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError.
package com.facebook.ads;

public class AdError {

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error message (getErrorMessage in the SDK). */
    public String b() {
        return code + ": " + message;
    }
}
