/*
 * Stand-in for the Play Store's in-app billing v3 service interface (IInAppBillingService.aidl as
 * the AIDL tool generates it). Only the methods the payment code calls are declared. There is no
 * Proxy and no transact marshalling: asInterface returns the binder's local interface.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    public static abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the interface the binder holds locally, or null when it holds none.
         */
        public static IInAppBillingService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            // A binder from another process therefore gives null here, where the generated Stub
            // would wrap it in a Proxy.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;
}
