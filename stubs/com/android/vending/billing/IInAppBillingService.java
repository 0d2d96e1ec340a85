// Stand-in for the Play Store's AIDL interface com.android.vending.billing.IInAppBillingService:
// only what the code calls (Stub.asInterface on a bound binder).
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    class Stub {

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Always wraps in a proxy; generated AIDL code first tries queryLocalInterface.
            return new Proxy(obj);
        }

        private static class Proxy implements IInAppBillingService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
