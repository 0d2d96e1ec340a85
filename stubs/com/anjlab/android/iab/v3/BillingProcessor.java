// Stand-in for anjlab android-inapp-billing-v3's BillingProcessor (the code also named it
// d.a.a.a.a.c_2). The store can't be had, so this one answers unpaid: nothing is owned and a
// subscribe reports an error through the handler. Only a test's own call to setTestSubscribed(true)
// makes a subscribe succeed; the product is then owned until setTestSubscribed(false).
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {
    /** The store's own code for a general error, handed to onBillingError while unpaid. */
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static boolean testSubscribed = false;
    private static final List<String> ownedSubscriptions = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId,
                            IBillingHandler handler) {
        // licenseKey and merchantId are ignored; the library uses the license key to verify
        // purchase signatures.
        this.handler = handler;
        // Like the library, initialisation is reported once the (stand-in) service answers,
        // after the constructor has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.a();
            }
        });
    }

    /** Test-only: sets the stand-in store paid (subscribes succeed) or back to unpaid. */
    public static void setTestSubscribed(boolean subscribed) {
        testSubscribed = subscribed;
        if (!subscribed) {
            ownedSubscriptions.clear();
        }
    }

    /** isIabServiceAvailable: the stand-in service is always there. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** listOwnedProducts: the stand-in sells no managed products. */
    public List<String> h() {
        return new ArrayList<>();
    }

    /** listOwnedSubscriptions. */
    public List<String> i() {
        return new ArrayList<>(ownedSubscriptions);
    }

    /** loadOwnedPurchasesFromGoogle: the owned list is held locally, so it is always loaded. */
    public boolean j() {
        return true;
    }

    public boolean isSubscribed(String productId) {
        return ownedSubscriptions.contains(productId);
    }

    /** subscribe: reports a purchase when a test has set the store paid, otherwise an error. */
    public boolean a(Activity activity, final String productId) {
        // The activity is ignored and no purchase screen starts, unlike the library's subscribe,
        // which launches the store's purchase flow.
        if (!testSubscribed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.onBillingError(BILLING_RESPONSE_RESULT_ERROR, null);
                }
            });
            return false;
        }
        if (!ownedSubscriptions.contains(productId)) {
            ownedSubscriptions.add(productId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The reported details are empty, unlike the library's, which describe the
                // purchase.
                handler.onProductPurchased(productId, new TransactionDetails());
            }
        });
        return true;
    }

    /**
     * handleActivityResult: the stand-in starts no purchase screen, so no result is its own and
     * every result goes on to the activity.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface IBillingHandler {
        /** onBillingInitialized. */
        void a();

        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);

        /** onPurchaseHistoryRestored. */
        void b();
    }
}
