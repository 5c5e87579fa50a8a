/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, billing API v3).
 * The store here takes no payment: a buy request answers USER_CANCELED and nothing is owned,
 * except what a test's own call to Stub.addPurchase puts there.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int RESULT_OK = 0;
        static final int RESULT_USER_CANCELED = 1;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        private static class Purchase {
            final String type;
            final String sku;
            final String data;
            final String signature;

            Purchase(String type, String sku, String data, String signature) {
                this.type = type;
                this.sku = sku;
                this.data = data;
                this.signature = signature;
            }
        }

        /** purchase token -> purchase */
        private final Map<String, Purchase> _purchases = new LinkedHashMap<String, Purchase>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, unlike generated AIDL code, which
            // wraps it in a proxy.
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        /** Only a test may own something: the purchase data JSON must carry its purchaseToken. */
        public synchronized void addPurchase(String type, String sku, String purchaseToken, String purchaseData, String signature) {
            _purchases.put(purchaseToken, new Purchase(type, sku, purchaseData, signature));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers OK for any version and type, unlike Play, which can report billing
            // unavailable.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // no product is on sale
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // no payment can be made: the buyer never pays
            Bundle result = new Bundle();
            // No BUY_INTENT is returned; Play answers OK with a PendingIntent under that key for a
            // sku on sale.
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }

        @Override
        public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> datas = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (Purchase purchase : _purchases.values()) {
                if (purchase.type.equals(type)) {
                    skus.add(purchase.sku);
                    datas.add(purchase.data);
                    signatures.add(purchase.signature);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }

        @Override
        public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Iterator<String> it = _purchases.keySet().iterator(); it.hasNext();) {
                if (it.next().equals(purchaseToken)) {
                    it.remove();
                    return RESULT_OK;
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
