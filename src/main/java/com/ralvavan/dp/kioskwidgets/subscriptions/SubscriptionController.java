/*
 * Keeps the kiosk's subscription offers and the user's subscribed products, and relays purchase
 * results to registered SubscriptionListeners. refreshProducts starts a ProductLoadingThread that
 * reads every title from the kiosk kit, collects the subscription products into _allSubscription,
 * and then calls each listener's onSubscriptionsUpdated. Purchases go out through
 * subscribeForProduct with this object as the purchase listener, so the kit's onPurchaseCompleted
 * and onPurchaseFailed callbacks come back here and are passed on to the listeners. onResume
 * registers with the kit and reloads unless a load is already running, and onPause removes the
 * registration.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionController extends KioskController implements KioskKitPurchaseListener, KioskKitSubscriptionsListener, SubscriptionActionEventListener {

    // ///////////
    // Members //
    // ///////////

    protected UserData _userData = null;

    protected KioskKitController _kkControl;
    protected Context _context;
    /**
     * True while ProductLoadingThread runs; onResume checks it so that a resume during a load does
     * not start a second thread.
     */
    protected boolean _loading = false;

    protected List<Product> _allSubscription;
    protected List<Product> _userSubscriptionList;
    /**
     * Copy-on-write, so each notification loop iterates a snapshot and a listener may add or
     * remove itself inside a callback without a ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<SubscriptionListener> _subscriptionsListeners;

    /**
     * Static, so every controller shares it; while false, requestApplicationUserSubscriptions
     * skips the kit and the loading thread stores an empty user list.
     */
    public static boolean NEED_REFRESH_USERSUBSCRIPTION = false;

    // ///////////////
    // Constructor //
    // ///////////////

    public SubscriptionController(Context context) {
	super(context);
	_context = context;
	_kkControl = KioskKitController.getInstance(_context);
	// Registers for subscription updates at construction; onResume registers again and onPause
	// removes the registration.
	_kkController.addKioskKitSubscriptionsListener(this);
	_allSubscription = new ArrayList<Product>();
	_userSubscriptionList = new ArrayList<Product>();
	_subscriptionsListeners = new CopyOnWriteArrayList<SubscriptionListener>();
    }

    public void initialize(Context context) {
	_context = context;
    }

    public void refreshProducts() {
	_userData = new UserData(_context);
	// The load runs on its own thread, so listeners learn the result through
	// onSubscriptionsUpdated rather than through a return value.
	new ProductLoadingThread().start();
    }

    // //////////////
    // Activities //
    // //////////////

    @Override
    public void onResume() {
	_kkController.addKioskKitSubscriptionsListener(this);
	if (!_loading)
	    refreshProducts();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
	_kkController.removekioskKitSubscriptionsListener(this);
    }

    @Override
    public void onStop() {

    }

    // ////////////////
    // Subscription //
    // ////////////////

    public void addSubscriptionsListeners(SubscriptionListener listener) {
	// The contains check keeps a listener from being registered twice, so it is called once per
	// event.
	if (!_subscriptionsListeners.contains(listener)) {
	    _subscriptionsListeners.add(listener);
	}
    }

    public void removeSubscriptionsListeners(SubscriptionListener listener) {
	_subscriptionsListeners.remove(listener);
    }

    public List<Product> requestApplicationUserSubscriptions() {
	List<Product> result = null;
	// With the flag false, a load yields an empty list without calling the kit; with it true, the
	// kit is asked to request the user's subscriptions before the subscribed products are read.
	if (NEED_REFRESH_USERSUBSCRIPTION) {
	    _kkController.requestApplicationUserSubscriptions();
	    result = _kkController.getAllSubscribedProducts();
	}
	else {
	    result = new ArrayList<Product>();
	}
	return result;
    }

    public List<Product> getUserSubscriptions() {
	return _userSubscriptionList;
    }

    public List<Product> getAllSubscription() {
	return _allSubscription;
    }

    public boolean isSubscribed() {
	return _kkController.isSubscribed();
    }

    public void subscribeForProduct(Product product) {
	// Passing this makes the purchase outcome arrive in onPurchaseCompleted or onPurchaseFailed.
	_kkControl.subscribeForProduct(product, this);
    }

    public void subscribeForProduct(Product product, String offerName) {
	_kkControl.subscribeForProduct(product, offerName, this);
    }

    @Override
    public void onPurchaseCompleted(String productSKU, final String offerCode) {
	// The subscribed list is re-read before listeners are called, so a listener calling
	// getUserSubscriptions gets the list fetched just before its notification.
	_userSubscriptionList = _kkController.getAllSubscribedProducts();
	for (SubscriptionListener listener : _subscriptionsListeners) {
	    listener.onSubscriptionSuccess(productSKU, offerCode);
	}
    }

    @Override
    public void onPurchaseFailed(final String offerName, final ConnectionError error, boolean partial) {
	// Only a full (non-partial) already-bought error reports already bought; a non-partial user
	// cancel goes to onSubscriptionsCanceled, and partial failures or any other error reach
	// onSubscriptionFailed.
	if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError && !partial) {
	    for (SubscriptionListener listener : _subscriptionsListeners) {
		listener.onSubscriptionAlreadyBought(offerName);
	    }
	}
	else if (error.getType() == ConnectionError.ConnectionErrorType.UserCancelNoError && !partial) {
	    for (SubscriptionListener listener : _subscriptionsListeners) {
		listener.onSubscriptionsCanceled(offerName);
	    }
	}
	else {
	    for (SubscriptionListener listener : _subscriptionsListeners) {
		listener.onSubscriptionFailed(offerName, error);
	    }
	}
    }

    @Override
    public void onSubscriptionsUpdated() {
	// Re-reads the subscribed products off the calling thread and only replaces
	// _userSubscriptionList; no SubscriptionListener is notified.
	new AsyncTask<Void, Void, Void>() {

	    @Override
	    protected Void doInBackground(Void... params) {
		_userSubscriptionList = _kkController.getAllSubscribedProducts();
		return null;
	    }
	}.execute();

    }

    @Override
    public void onSubscriptionSelected(Product product) {

    }

    private class ProductLoadingThread extends Thread {

	@Override
	public void run() {
	    _loading = true;
	    List<Title> titles = _kkControl.getTitles();
	    // Read before the catalogue is rebuilt; whether the kit is asked at all depends on
	    // NEED_REFRESH_USERSUBSCRIPTION.
	    _userSubscriptionList = requestApplicationUserSubscriptions();

	    // Cleared once, then filled with the subscription products of every title; listeners are
	    // notified once after the loop.
	    _allSubscription.clear();
	    for (Title title : titles) {
		List<Product> productToAdd = new ArrayList<Product>();

		for (Product prod : title.getProducts()) {
		    // Keeps only subscription products that have a SKU: for a title offering A
		    // (subscription, SKU set), B (subscription, empty SKU) and C (another kind), only A is
		    // added.
		    if (prod.getKind() == ConnectionGlobals.ProductKind.Subscription && !TextUtils.isEmpty((prod.getSku()))) {
			productToAdd.add(prod);
		    }
		}
		_allSubscription.addAll(productToAdd);
	    }
	    // Sorted by Product's natural ordering, so the final order need not follow the order of
	    // the titles.
	    Collections.sort(_allSubscription);

	    // Listeners are called on this loading thread, not on the main thread, and _loading is
	    // cleared only after they all return.
	    for (SubscriptionListener listener : _subscriptionsListeners)
		listener.onSubscriptionsUpdated(_allSubscription);
	    _loading = false;
	}

    }

    /**
     * Informed of the subscriptions offered and of the result of a subscription.
     */
    public interface SubscriptionListener {
        void onSubscriptionSuccess(String productSKU, String offerCode);

        void onSubscriptionAlreadyBought(String offerName);

        void onSubscriptionsCanceled(String offerName);

        void onSubscriptionFailed(String offerName, ConnectionError error);

        void onSubscriptionsUpdated(List<Product> subscriptions);
    }
}
