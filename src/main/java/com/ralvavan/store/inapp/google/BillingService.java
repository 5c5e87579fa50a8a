/*
 * Wraps the Google Play in-app billing version 3 remote interface behind listener-based calls:
 * check support, buy, consume, restore purchases and read product details. Each public entry
 * method builds an ApiRequest and calls runRequest, which makes the remote call at once if a
 * binder is held, or else starts a bind and queues the request in a static FIFO list. When the
 * connection arrives, onServiceConnected stores the binder and drains that queue in insertion
 * order. A RemoteException during a call drops the binder, so the next request binds again.
 * setContext must run before any request, because the context and the package name sent with every
 * call come from it.
 */
package com.ralvavan.store.inapp.google;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.IntentUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service acts as the ServiceConnection for its own bind to Play, and callers use its public
 * methods directly rather than binding to it.
 */
public final class BillingService extends Service implements ServiceConnection {
    private static final String TAG = BillingService.class.getSimpleName();

    public static final int API_VERSION = 3;

    /**
     * Set by setContext and passed as the package argument of every remote call; it stays null
     * until then.
     */
    private static String sPackageName;

    /**
     * Null while unbound, after a disconnect, or after a remote crash; any non-null value makes
     * runIfConnected call through immediately.
     */
    private static IInAppBillingService sInAppBillingService;

    /**
     * Requests waiting for a connection, in the order they were queued, shared by all instances
     * through the static field.
     */
    private static LinkedList<ApiRequest> sPendingRequests;

    public interface BillingSupportedListener {
        void onBillingSupportedResult(boolean result);
    }

    public interface ConsumePurchaseListener {
        void onConsumePurchaseResult(int result);
    }

    public interface PurchaseListener {
        void onPurchaseResult(Bundle result);
    }

    public interface RestorePurchasesListener {
        void onRestorePurchasesResult(Bundle result);
    }

    public interface GetInformationsListener {
        void onGetInformationsResult(Bundle inapp, Bundle subs);
    }

    /**
     * Replaces the static queue, so requests queued through an earlier instance are no longer in
     * the list that onServiceConnected drains.
     */
    public BillingService() {
        sPendingRequests = new LinkedList<ApiRequest>();
    }

    /**
     * ContextWrapper accepts a base context only once, so a second call on the same instance
     * throws IllegalStateException.
     */
    public final void setContext(Context base) {
        attachBaseContext(base);
        sPackageName = getApplicationContext().getPackageName();
    }

    @Override
    public final IBinder onBind(Intent binded) {
        return null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "Billing service connected (" + sPendingRequests.size() + " pending requests)");
        // asInterface turns the raw binder into the typed proxy used by every request; the queue
        // is drained only after the field is set, so the queued requests find a connection.
        sInAppBillingService = IInAppBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // With the field cleared, the next runRequest binds again instead of calling a dead
        // binder.
        sInAppBillingService = null;
    }

    public final void unbindToIInAppBillingService() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, so
            // swallowing it lets this be called whether or not a bind succeeded.
            unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    private boolean bindToIInAppBillingService() {
        boolean success = false;

        try {
            // Android 5.0 and later reject implicit intents passed to bindService, which is why
            // the action is turned into an explicit intent before binding.
            Intent internalInAppIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            Intent explicitFromImplicitIntent = IntentUtils.createExplicitFromImplicitIntent(getApplicationContext(), internalInAppIntent);
            success = getApplicationContext().bindService(explicitFromImplicitIntent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
        } catch (NullPointerException e) {
            Log.e(TAG, "Google Play missing " + e);
        }

        // Both caught exceptions end in false, so runRequest neither queues the request nor
        // reports success.
        return success;
    }

    private void runPendingRequests() {
        int maxStartId = -1;
        ApiRequest req;
        // The head is only peeked, so a request that cannot run stays first in the queue for the
        // next connection.
        while ((req = sPendingRequests.peek()) != null) {
            if (req.runIfConnected()) {
                sPendingRequests.remove();
                // stopSelf(int) stops the service only when the id matches its latest start id, so
                // the highest id among drained requests is kept; a request built with -1 never
                // raises it.
                if (maxStartId < req.getStartId()) {
                    maxStartId = req.getStartId();
                }
            } else {
                // Not connected anymore: rebind, the remaining requests stay queued
                bindToIInAppBillingService();
                // Returning keeps the rest of the queue, including the head, for the
                // onServiceConnected that follows the new bind.
                return;
            }
        }
        if (maxStartId >= 0) {
            stopSelf(maxStartId);
        }
    }

    /**
     * Each public method returns true when the call ran at once or was queued behind a bind that
     * started, and false when binding failed, in which case the listener is not called.
     */
    public final boolean checkBillingSupported(BillingSupportedListener billingSupportedListener) {
        return new CheckBillingSupportedRequest(billingSupportedListener).runRequest();
    }

    public final boolean consumePurchase(String purchaseToken, ConsumePurchaseListener consumePurchaseListener) {
        return new ConsumePurchaseRequest(purchaseToken, consumePurchaseListener).runRequest();
    }

    public final boolean purchase(String productId, String productType, String developerPayload, boolean isConsumable, PurchaseListener purchaseListener) {
        return new PurchaseRequest(productId, productType, developerPayload, isConsumable, purchaseListener).runRequest();
    }

    public final boolean restorePurchases(RestorePurchasesListener restorePurchasesListener, String continuationToken) {
        return new RestorePurchasesRequest(restorePurchasesListener, continuationToken).runRequest();
    }

    public final boolean getInformations(List<String> skus, GetInformationsListener getInformationsListener) {
        return new GetInformationsRequest(skus, getInformationsListener).runRequest();
    }

    private abstract class ApiRequest {
        protected final int _startId;

        /**
         * Holds what run returned; for the support check and consume requests this is the response
         * code rather than an id.
         */
        protected long _requestId;

        public ApiRequest(int startId) {
            _startId = startId;
        }

        public int getStartId() {
            return _startId;
        }

        public boolean runRequest() {
            // A call that throws RemoteException makes runIfConnected return false, so the request
            // is queued and run again from the start once the rebind completes.
            if (runIfConnected()) {
                return true;
            }

            if (bindToIInAppBillingService()) {
                sPendingRequests.add(this);
                return true;
            }

            return false;
        }

        public boolean runIfConnected() {
            // Returns false either when no binder is held or when run threw RemoteException, and
            // in the latter case onRemoteException has already cleared the binder.
            if (sInAppBillingService != null) {
                try {
                    _requestId = run();

                    Log.d(TAG, "Request id sent : " + _requestId);

                    return true;
                } catch (RemoteException e) {
                    onRemoteException(e);
                }
            }
            return false;
        }

        /**
         * This is the entry point for your subclasses.
         * They must run the actual service call and return
         * the request id of the call.
         *
         * @return The request id associated with the API call.
         * @throws android.os.RemoteException Propagate the remote
         *                                    exception, which indicates the billing
         *                                    service has crashed.
         */
        protected abstract long run() throws RemoteException;

        /**
         * This lets subclasses know that the remote billing service
         * crashed during the request.
         * By default, it drops the reference to the billing service.
         *
         * @param e The exception
         */
        protected void onRemoteException(RemoteException e) {
            Log.w(TAG, "Remote billing service crashed : " + e.getMessage());
            sInAppBillingService = null;
        }

        /**
         * This creates a bundle that contains the type of the request,
         * the API version and the package name.
         *
         * @param request Type of request (e.g. REQUEST_PURCHASE)
         * @return A bundle to attach to the request.
         */
        protected Bundle makeRequestBundle(String request) {
            Bundle bundle = new Bundle();
            bundle.putString("BILLING_REQUEST", request);
            bundle.putInt("API_VERSION", API_VERSION);
            bundle.putString("PACKAGE_NAME", sPackageName);
            return bundle;
        }
    }

    private class CheckBillingSupportedRequest extends ApiRequest {
        protected BillingSupportedListener _billingSupportedListener;

        public CheckBillingSupportedRequest(BillingSupportedListener billingSupportedListener) {
            // -1 marks a request with no start id, so draining it never leads to stopSelf.
            super(-1);
            _billingSupportedListener = billingSupportedListener;
        }

        protected long run() throws RemoteException {
            int response = sInAppBillingService.isBillingSupported(API_VERSION, sPackageName, "inapp");
            // In the v3 billing API, response code 0 means OK; the raw code is also returned as
            // this request's id.
            _billingSupportedListener.onBillingSupportedResult(response == 0);
            return response;
        }
    }

    private class ConsumePurchaseRequest extends ApiRequest {
        protected String _purchaseToken;
        protected ConsumePurchaseListener _consumePurchaseListener;

        public ConsumePurchaseRequest(String pPurchaseToken, ConsumePurchaseListener pConsumePurchaseListener) {
            super(-1);
            _purchaseToken = pPurchaseToken;
            _consumePurchaseListener = pConsumePurchaseListener;
        }

        protected long run() throws RemoteException {
            int response = sInAppBillingService.consumePurchase(API_VERSION, sPackageName, _purchaseToken);
            // The listener gets the raw response code, where 0 means the purchase was consumed.
            _consumePurchaseListener.onConsumePurchaseResult(response);
            return response;
        }
    }

    private class PurchaseRequest extends ApiRequest {
        protected final String _productId;
        protected final String _developerPayload;
        protected final String _productType;
        protected final PurchaseListener _purchaseListener;
        protected final boolean _isConsumable;

        public PurchaseRequest(String pProductId, String pProductType, String pDeveloperPayload, boolean pIsConsumable, PurchaseListener pPurchaseListener) {
            super(-1);
            // A null type falls back to one-time products; subscriptions need "subs" passed
            // explicitly.
            if (pProductType == null) {
                pProductType = "inapp";
            }
            _isConsumable = pIsConsumable;
            _productId = pProductId;
            _developerPayload = pDeveloperPayload;
            _productType = pProductType;
            _purchaseListener = pPurchaseListener;
        }

        /**
         * getBuyIntent failures are caught here, so this run never throws, onRemoteException never
         * fires for a purchase, and the binder is kept.
         */
        protected long run() {
            Bundle bundle = makeRequestBundle("REQUEST_PURCHASE");
            bundle.putString("ITEM_ID", _productId);
            bundle.putString("ITEM_TYPE", _productType);
            if (_developerPayload != null) {
                bundle.putString("DEVELOPER_PAYLOAD", _developerPayload);
            }

            Bundle buyIntentBundle = null;
            try {
                buyIntentBundle = sInAppBillingService.getBuyIntent(API_VERSION, sPackageName, _productId, _productType, _developerPayload);
            } catch (RemoteException e) {
                Log.e(TAG, "sInAppBillingService.getBuyIntent error : " + e.getMessage());
            }

            if (_isConsumable) {
                // Item already owned: consume it, then ask for a new buy intent
                if (buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE") == 7) {

                    try {
                        Bundle ownedItems = sInAppBillingService.getPurchases(API_VERSION, sPackageName, "inapp", null);
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        // getPurchases pages its results, so pages are appended until no
                        // continuation token comes back; the item list and purchase data list grow
                        // in step.
                        while (continuationToken != null) {
                            ownedItems = sInAppBillingService.getPurchases(API_VERSION, sPackageName, "inapp", continuationToken);
                            ownedSkus.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                            purchaseDataList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                            continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        }
                        for (int i = 0; i < ownedSkus.size(); i++) {

                            // The two lists are parallel: entry i of the item list is described by
                            // entry i of the purchase data list, whose JSON carries the
                            // purchaseToken that consume needs.
                            if (ownedSkus.get(i).contentEquals(_productId)) {
                                String purchaseData = purchaseDataList.get(i);
                                String token;

                                token = new JSONObject(purchaseData).getString("purchaseToken");

                                int consumePurchase = sInAppBillingService.consumePurchase(API_VERSION, sPackageName, token);

                                // Only a successful consume replaces the code-7 bundle. On
                                // failure, that bundle is kept and reaches the listener through
                                // the no-BUY_INTENT branch if it carries no intent.
                                if (consumePurchase == 0) {
                                    buyIntentBundle = sInAppBillingService.getBuyIntent(API_VERSION, sPackageName, _productId, _productType, _developerPayload);
                                }
                                // Only the first owned entry matching the product id is consumed.
                                break;
                            }
                        }
                    } catch (RemoteException e) {
                    } catch (JSONException e) {
                    }
                }
            }

            if (buyIntentBundle != null) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {

                    // Play's PendingIntent is wrapped in an intent for ProxyActivity, and the
                    // listener is handed to that activity through ActivityExtraReference instead
                    // of being called here.
                    Intent intent = new Intent(getApplicationContext(), ProxyActivity.class);
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("INTENT_TO_LAUNCH", pendingIntent);
                    intent.putExtras(arguments);
                    // PendingIntent.getActivity reuses an existing PendingIntent whose intent and
                    // request code match, so a unique request code keeps each purchase from
                    // picking up an earlier one's extras.
                    PendingIntent targetIntent = PendingIntent.getActivity(getApplicationContext(), IntentSupport.getUniqueRequestId(), intent, 0);
                    ActivityExtraReference.getInstance().putExtra(ProxyActivity.class, _purchaseListener);
                    try
                    {
                        startIntentSender(targetIntent.getIntentSender(), null, 0, 0, 0);
                    }
                    catch (Exception exc)
                    {
                    }
                }
                else {
                    // Without a BUY_INTENT, the listener gets the bundle itself so the caller can
                    // read its RESPONSE_CODE.
                    _purchaseListener.onPurchaseResult(buyIntentBundle);
                }

            }
            else {
                _purchaseListener.onPurchaseResult(null);
            }

            // Gives -1 when no bundle came back or it has no REQUEST_ID entry.
            return (buyIntentBundle != null) ? buyIntentBundle.getLong("REQUEST_ID", -1L) : -1L;
        }

    }

    private class RestorePurchasesRequest extends ApiRequest {
        protected String _continuationToken;
        protected RestorePurchasesListener _restorePurchasesListener;

        public RestorePurchasesRequest(RestorePurchasesListener pRestorePurchasesListener, String pContinuationToken) {
            super(-1);
            _restorePurchasesListener = pRestorePurchasesListener;
            _continuationToken = pContinuationToken;
        }

        /**
         * Only one-time products are read, and one page per call. A null token asks for the first
         * page, and the caller pages on by passing back the bundle's INAPP_CONTINUATION_TOKEN in a
         * new request.
         */
        protected long run() throws RemoteException {
            Bundle iapBundle = getPurchases("inapp");
            _restorePurchasesListener.onRestorePurchasesResult(iapBundle);
            return iapBundle.getLong("REQUEST_ID", -1L);

        }

        private Bundle getPurchases(String itemType) throws RemoteException {
            Bundle bundle;

            bundle = sInAppBillingService.getPurchases(API_VERSION, sPackageName, itemType, _continuationToken);

            return bundle;
        }

    }

    private class GetInformationsRequest extends ApiRequest {
        protected List<String> _skus;
        protected GetInformationsListener _getInformationsListener;

        public GetInformationsRequest(List<String> pSkus, GetInformationsListener pGetInformationsListener) {
            super(-1);
            _getInformationsListener = pGetInformationsListener;
            _skus = pSkus;
        }

        protected long run() throws RemoteException {

            Bundle skuDetails = new Bundle();
            // The cast requires the caller's list to really be an ArrayList, or it throws
            // ClassCastException. The same query bundle is sent for both product types, and -1 is
            // returned because getSkuDetails gives no request id.
            skuDetails.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>)_skus);
            Bundle handledInapp = sInAppBillingService.getSkuDetails(API_VERSION, sPackageName, "inapp", skuDetails);
            Bundle handledSubs = sInAppBillingService.getSkuDetails(API_VERSION, sPackageName, "subs", skuDetails);
            _getInformationsListener.onGetInformationsResult(handledInapp, handledSubs);
            return -1;

        }

    }

}
