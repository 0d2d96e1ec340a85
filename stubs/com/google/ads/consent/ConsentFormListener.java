// Stand-in for the Google consent library's ConsentFormListener.
package com.google.ads.consent;

public interface ConsentFormListener {
    /** onConsentFormLoaded. */
    void a();

    /** onConsentFormOpened. */
    void b();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String reason);
}
