package com.lanralix.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Mirrors the bound billing service into the activity's billingService field. Readers must handle
 * null, which is set on disconnect.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final MainActivity activity;

    public BillingServiceConnection(MainActivity activity) {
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
