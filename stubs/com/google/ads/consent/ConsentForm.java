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
    private final boolean personalizedAdsOption;
    private final boolean nonPersonalizedAdsOption;
    private final URL privacyUrl;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
        personalizedAdsOption = builder.personalizedAdsOption;
        nonPersonalizedAdsOption = builder.nonPersonalizedAdsOption;
        privacyUrl = builder.privacyUrl;
    }

    /** load. */
    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!personalizedAdsOption && !nonPersonalizedAdsOption) {
                    listener.onConsentFormError("No ad options were given to the form");
                    return;
                }
                if (privacyUrl == null) {
                    listener.onConsentFormError("No privacy policy URL");
                    return;
                }
                loaded = true;
                listener.a();
            }
        });
    }

    /** show. */
    public void b() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onConsentFormError("Consent form is not ready to be displayed.");
                    return;
                }
                listener.b();
            }
        });
    }

    public static class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedAdsOption;
        private boolean nonPersonalizedAdsOption;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** withPersonalizedAdsOption. */
        public Builder c() {
            personalizedAdsOption = true;
            return this;
        }

        /** withNonPersonalizedAdsOption. */
        public Builder b() {
            nonPersonalizedAdsOption = true;
            return this;
        }

        /** build. */
        public ConsentForm a() {
            return new ConsentForm(this);
        }
    }
}
