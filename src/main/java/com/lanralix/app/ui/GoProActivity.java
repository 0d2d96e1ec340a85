/*
 * Runs the subscription screen: onCreate finds the close and go-pro views, binds the Play billing
 * service, builds a BillingProcessor and wires the two buttons. The handler callbacks given to
 * that processor, except the error one, end in getPurchaseState. getPurchaseState stores "TRUE" or
 * "FALSE" under SUBSCRIBED in AppStatusStore, the value ColorActivity checks before showing ads. A
 * completed purchase also starts SplashActivity and closes this screen.
 */
package com.lanralix.app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.lanralix.app.R;
import app.prefs.AppStatusStore;

/**
 * Subscription screen. The billing service is bound and the BillingProcessor is created during
 * onCreate, and the go-pro button hands the product id "com.lanralix.app.subs" to bp.
 */
public class GoProActivity extends AppCompatActivity
{
    /**
     * Set and cleared only by mServiceConn as the bound billing service connects and disconnects.
     */
    IInAppBillingService mService;
    BillingProcessor bp;
    ImageView close;
    TextView goPro;
    /**
     * Set to true only in the handler's b callback.
     */
    boolean bp_progress = false;

    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service)
        {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Null, passed as the developer payload argument when the BillingProcessor is created.
     */
    public static final String developerPayload = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go_pro);

        initViews();

        in_app_pay();

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes only this screen; nothing is written to AppStatusStore on this path.
                finish();
            }
        });

        goPro.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The product id must match the one checked in getPurchaseState, or a purchase
                // would not be recorded as a subscription there.
                bp.a(GoProActivity.this, "com.lanralix.app.subs");
            }
        });
    }

    private void in_app_pay()
    {
        // The intent names the Play Store package explicitly, since from API 21 Android rejects
        // implicit intents in bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
        // mServiceConn.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        BillingProcessor.isIabServiceAvailable(this);

        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", developerPayload, new BillingProcessor.IBillingHandler()
        {
            @Override
            public void a()
            {
                // Logs each id from bp.h() and bp.i() under the labels owned managed product and
                // owned subscription, then saves the purchase state.
                for(String productId : bp.h())
                {
                    Log.d("iaby3", "Owned Managed Product: " + productId);
                }

                for (String productId1 : bp.i())
                {
                    Log.d("iaby3", "Owned Subscription: " + productId1);
                }

                getPurchaseState();
            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails details)
            {
                // finish does not end this method, so getPurchaseState below still runs and
                // records the new state.
                startActivity(new Intent(GoProActivity.this, SplashActivity.class));
                finish();

                getPurchaseState();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void b()
            {
                bp_progress = true;

                getPurchaseState();
            }
        });

        // bp.j() is called here and again at the end of every getPurchaseState call.
        bp.j();
    }

    private void initViews()
    {
        close = (ImageView)findViewById(R.id.close);
        goPro = (TextView)findViewById(R.id.text_view_go_pro);

        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>()
                {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // The link is read but not handled further
                        if (pendingDynamicLinkData != null)
                        {
                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        // A failed dynamic-link lookup only shows its message in a short toast;
                        // the screen stays usable.
                        Toast.makeText(GoProActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getPurchaseState()
    {
        AppStatusStore appStatusStore = new AppStatusStore(getApplicationContext());
        // Stores exactly TRUE or FALSE, matching the equals("TRUE") checks in ColorActivity; any
        // other stored value reads as not subscribed there.
        appStatusStore.saveString("SUBSCRIBED", bp.isSubscribed("com.lanralix.app.subs") ? "TRUE" : "FALSE");

        bp.j();
    }
}
