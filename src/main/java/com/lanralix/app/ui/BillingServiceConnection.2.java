package com.lanralix.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Stores the billing binder in the activity on connect and nulls it on disconnect. Callers must
 * check billingService for null.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final WallpaperActivity activity;

    public BillingServiceConnection(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.billingService = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.billingService = null;
    }
}
