package com.lanralix.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Mirrors the bound billing service into the billingService field of the activity that bound it
 * (MainActivity or WallpaperActivity). Readers must handle null, which is set on disconnect.
 */
public class BillingServiceConnection implements ServiceConnection {
    public final MainActivity activity;
    public final WallpaperActivity wallpaperActivity;

    public BillingServiceConnection(MainActivity activity) {
        this.activity = activity;
        this.wallpaperActivity = null;
    }

    public BillingServiceConnection(WallpaperActivity activity) {
        this.activity = null;
        this.wallpaperActivity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        setBillingService(IInAppBillingService.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        setBillingService(null);
    }

    private void setBillingService(IInAppBillingService billingService) {
        if (activity != null) {
            activity.billingService = billingService;
        } else {
            wallpaperActivity.billingService = billingService;
        }
    }
}
