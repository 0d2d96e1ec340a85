// Stand-in for the Google consent library's ConsentForm. There is no consent page to fetch, so
// load reports the form loaded and show reports it opened, both on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * Nothing is drawn and onConsentFormClosed is never called, unlike the library, whose form
     * reports the user's choice when it closes.
     */
    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormOpened();
            }
        });
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            // The stand-in form has no page to link the privacy policy from.
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in form offers both options anyway. */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
