/*
 * Acts as the single entry point of the kiosk kit, tying together three parts: a network
 * ConnectionHelper, a local store behind KioskKitDataController, and the in-app and push store
 * managers. Most calls made before the connection helper reports its initialization are queued in
 * pendingRunnables and replayed once it does. Server answers are turned into Title, Issue, Product
 * and Source objects on background tasks and written under a lock on the data controller.
 * Listeners are then notified by posting to one shared Handler. Issue lists of titles are saved
 * one at a time on a single-thread executor, and each request carries a number so an older answer
 * cannot overwrite a newer one. A purchase goes through the InAppManager first and is then added
 * to the user account on the server, while pending subscription purchases are kept as JSON in
 * shared preferences until the server confirms them.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionGlobals.IssueAvailability;
import com.ralvavan.dp.connection.ConnectionGlobals.IssueImageType;
import com.ralvavan.dp.connection.ConnectionGlobals.ProductKind;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionHelper.AccountConnectionType;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.OnStoreModelInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.account.AccountMetadatasListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.category.IssuesByIdListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesWithSimpleQueryListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.StoreElementInfo;
import com.ralvavan.dp.connection.model.StoreModelInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesWithSimpleQueryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitMetadatasListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsRequestProgressingListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitStoreModelListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesMapRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitPurchasesResetListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.StoreElement;
import com.ralvavan.dp.kioskkit.model.StoreModel;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.store.push.PushListenersManager;
import com.ralvavan.store.push.PushManager;
import com.ralvavan.store.push.PushManagerFactory;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.LocationUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.zave.ZavePart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main class to interact with the API.
 */
public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {

    /**
     * The one shared controller, created lazily by getInstance; it stays null until the first call
     * that passes a non-null context.
     */
    private static KioskKitController instance;

    /** Shared Preferences for KioskKit */
    public static final String KIOSKKIT_PREFERENCES = "KioskKitPreferences";

    /**
     * Key written into the request-infos map handed to OnKioskKitIssuesListRetrievedListener; its
     * value is the "moreToLoad" boolean copied from the server's own request infos.
     */
    public static final String REQUEST_INFOS_MORE_TO_LOAD = "MoreToLoad";
    
    public static boolean LOG_ENABLE = false;
    /**
     * When true, requestAllTitles still saves titles and products but sends no issue request for
     * each title.
     */
    public static boolean UPDATED_ONLY_TITLES = false;
    /**
     * When true, requestAllTitles asks the server for no user subscriptions at all, neither
     * application-wide nor per title.
     */
    public static boolean DONT_REQUEST_USER_SUBSCRIPTIONS = false;
    /**
     * Chooses how requestAllTitles asks for subscriptions: true sends one application-wide
     * request, false sends one requestUserSubscriptionsForTitleId per title;
     * DONT_REQUEST_USER_SUBSCRIPTIONS overrides both.
     */
    public static boolean MULTIPLE_TITLES_SUBSCRIPTIONS = false;
    /**
     * Makes the deprecated requestSourceForIssue ask for the "MULTI_PART" access mode instead of
     * "DEFAULT".
     */
    public static boolean MULTI_PART_ACCESS = false;
    /**
     * Prefix of the shared-preferences key of the deprecated featured item cache; the full key is
     * this name, a dash, then key and locale joined by an underscore, e.g. "featured-V2-phone_en".
     */
    public static String FEATURED_ITEM_CACHE_FOLDER_NAME = "featured-V2";
    /**
     * Every listener notification of this class is posted through this handler, so listeners run
     * on its looper and not on the background threads that process server answers.
     */
    final static Handler handler = SafeHandler.getInstance().createHandler();

    /**
     * Kind of issue request last started; stored in issueRequestType and read again in
     * onPostExecute of issue callbacks, where month and year requests skip the usual list-updated
     * notification.
     */
    protected enum ControllerIssueRequestType {
        ControllerIssueRequestAll(1),
        ControllerIssueRequestLast(2),
        ControllerIssueRequestMonth(3),
        ControllerIssueRequestYear(4);

        /**
         * Numeric code of the request type, mapped back to a constant by
         * getControllerIssueRequestType.
         */
        private int code;

        ControllerIssueRequestType(int codeP) {
            code = codeP;
        }

        /**
         * Returns the request type code.
         * 
         * @return the request type code.
         */
        public final int getConnectionError() {
            return code;
        }

        /**
         * Maps codes 1 to 4 onto the four constants in declaration order; any other code, e.g. 0
         * or 7, falls back to ControllerIssueRequestAll.
         */
        public static ControllerIssueRequestType getControllerIssueRequestType(int codeP) {
            ControllerIssueRequestType controllerIssueRequestType = ControllerIssueRequestAll;

            switch (codeP) {
                case 1:
                    controllerIssueRequestType = ControllerIssueRequestAll;
                    break;
                case 2:
                    controllerIssueRequestType = ControllerIssueRequestLast;
                    break;
                case 3:
                    controllerIssueRequestType = ControllerIssueRequestMonth;
                    break;
                case 4:
                    controllerIssueRequestType = ControllerIssueRequestYear;
                    break;
                default:
                    break;
            }

            return controllerIssueRequestType;
        }
    }

    /**
     * One shared value for all requests in flight: a later request overwrites it before an earlier
     * request's callback reads it in onPostExecute.
     */
    ControllerIssueRequestType issueRequestType;
    /**
     * Date given to month or year requests; request methods that set another type reset it to
     * null.
     */
    private Date requestDate;

    /**
     * Credentials of the link request in progress, set just before the server call in
     * linkDeviceWithUser; onAccountLinked reads the login and clears all three.
     */
    private String pendingLogin;
    private String pendingPassword;
    private AccountConnectionType pendingAccountConnectionType;

    /**
     * Success reported by onConnectionHelperInitialized; only meaningful once initializedFlag has
     * turned false.
     */
    private boolean initialized;
    /**
     * True while the connection helper is still initializing: it starts true and is set false
     * once, in onConnectionHelperInitialized. While it is true, isInitialized listeners and
     * runWhenInitialized runnables are queued instead of run.
     */
    private AtomicBoolean initializedFlag;
    /**
     * Listeners queued by isInitialized before initialization ended; each is called once and the
     * list is then cleared.
     */
    private List<OnKioskKitInitializedListener> initializedListeners;

    /**
     * Monitor of the restore handshake: the background restore loop waits on it in
     * waitRestoreTransactionSync and incrTransactionRestoredSync notifies it when a server answer
     * arrives.
     */
    private Object syncLock = new Object();
    /**
     * True from the start of restoreInAppTransactions until its final outcome has been posted;
     * read by isTransactionsRestoring.
     */
    private AtomicBoolean restoringTransactions = new AtomicBoolean(false);
    /**
     * Number of restore answers received so far in the current restore; compared with
     * transactionsToRestore to decide whether to wait.
     */
    private int restoredTransactionCount = 0;
    /**
     * Number of transactions in the current restore, set once under syncLock before the loop
     * starts.
     */
    private int transactionsToRestore = 0;
    /**
     * Error of the latest restore answer; the restore loop stops at the first one that is not
     * NoError, and this value is what the final notification reports.
     */
    private ConnectionError restoreError = null;

    /** Listeners */
    List<KioskKitControllerListener> controllerListeners;
    /**
     * Notified through notifySubscriptionsUpdated after subscribed products were saved or deleted.
     */
    private List<KioskKitSubscriptionsListener> subscriptionsListeners;
    /**
     * Receive the account created, account found and account linked notifications, always on the
     * handler.
     */
    List<KioskKitConnectionListener> connectionListeners;
    /**
     * Registered and removed here without duplicates; only added to and removed from by this
     * class.
     */
    List<KioskKitTitlesListener> titlesListeners;
    /**
     * Receive the raw featured items of the deprecated requestFeaturedItemsForKey, whether the
     * request succeeded or not.
     */
    private List<KioskKitFeaturedItemsListener> featuredItemsListeners;
    /**
     * Receive every requestIssuesWithSimpleQuery outcome, with a null map on failure, before the
     * per-call listener is told.
     */
    private List<KioskKitIssuesWithSimpleQueryListener> issuesWithSimpleQueryListeners;
    /**
     * Receive the local search results that requestIssuesWithSearchTerm produces when there is no
     * internet connection.
     */
    List<KioskKitSearchIssuesListener> searchIssuesListeners;

    /**
     * Runnables queued by runWhenInitialized before initialization ended. A copy-on-write list
     * lets onConnectionHelperInitialized iterate a snapshot while other threads still add to it.
     */
    private CopyOnWriteArrayList<Runnable> pendingRunnables;

    /** Context */
    Context context;

    /** Dao */
    private KioskKitDataController dataController;
    /** The issues of titles are saved one answer at a time, in the order the answers came */
    private final Executor issuesSaver = Executors.newSingleThreadExecutor();
    /** Issues requests of titles are numbered when asked; title id -> number of the request whose list is stored (on issuesSaver) */
    private final AtomicLong issuesAsked = new AtomicLong();
    /**
     * Read and written only inside tasks run on issuesSaver, which runs one task at a time, so a
     * plain HashMap is used.
     */
    private final Map<String, Long> issuesStored = new HashMap<String, Long>();

    /** Issue availability filter */
    private IssueAvailability issueAvailability;

    /** In-App and Push In-App/Push Implementations **/
    InAppManager inAppManager;
    /**
     * Stays null until the push manager is created; while null, push subscribe and unsubscribe
     * fail with BadMarketPlaceError, and listener creators are neither added nor removed.
     */
    PushManager pushManager;

    /** Push **/
    private AtomicBoolean pushRequestInProgress;
    /**
     * The one caller waiting for the push request in progress to end; a newer
     * isPushNotificationRequestProgressing call replaces it, and finishPushRequest calls it once
     * and then drops it.
     */
    private KioskKitPushNotificationsRequestProgressingListener pushProgressListener;

    /** Connection helper */
    ConnectionHelper connectionHelper;
    /**
     * Taken from the connection helper in the constructor and used to build most errors reported
     * by this class.
     */
    private ConnectionErrorFactory errorFactory;

    /**
     * Synchronized so that two first calls made at the same time still build a single controller.
     * A null context before creation returns null, and the context passed to later calls is
     * ignored.
     */
    public synchronized static KioskKitController getInstance(Context contextP) {

        if (instance == null && contextP != null) {
            instance = new KioskKitController(contextP);
        }

        return instance;
    }

    /**
     * Only the application context is kept, so the singleton holds no activity. The controller
     * registers itself with the connection helper to hear about initialization, connection and
     * demo mode.
     */
    private KioskKitController(Context contextP) {
        this.context = contextP.getApplicationContext();
        this.initialized = false;
        // Starts true, meaning "still initializing"; everything queued while it holds is released
        // in onConnectionHelperInitialized.
        this.initializedFlag = new AtomicBoolean(true);
        this.initializedListeners = new ArrayList<OnKioskKitInitializedListener>();
        this.controllerListeners = new ArrayList<KioskKitControllerListener>();
        this.subscriptionsListeners = new ArrayList<KioskKitSubscriptionsListener>();
        this.connectionListeners = new ArrayList<KioskKitConnectionListener>();
        this.titlesListeners = new ArrayList<KioskKitTitlesListener>();
        this.featuredItemsListeners = new ArrayList<KioskKitFeaturedItemsListener>();
        this.issuesWithSimpleQueryListeners = new ArrayList<KioskKitIssuesWithSimpleQueryListener>();
        this.searchIssuesListeners = new ArrayList<KioskKitSearchIssuesListener>();
        this.pendingRunnables = new CopyOnWriteArrayList<Runnable>();

        // Default availability filter that requestIssuesForTitleWithId passes to the server.
        this.issueAvailability = IssueAvailability.All;

        this.inAppManager = null;
        this.pushManager = null;

        this.pushRequestInProgress = new AtomicBoolean(false);

        // Init Dao
        dataController = new KioskKitDataController(contextP);

        // The connection helper is itself a singleton, shared with any other code in the app that
        // uses it.
        connectionHelper = ConnectionHelper.getInstance(contextP.getApplicationContext());

        // Set listeners
        connectionHelper.setOnConnectionHelperInitializedListener(this);
        connectionHelper.setOnConnectionEstablishedListener(this);
        connectionHelper.setDemoListener(this);

        // The constructor takes its error factory from the helper, while several callbacks use
        // ConnectionErrorFactory.getInstance(context) directly.
        this.errorFactory = connectionHelper.getErrorFactory();
    }

    /**
     * Called by the connection helper when it finishes initializing. It first starts creating the
     * store managers, then marks initialization as done, and finally runs everything that was
     * queued. initializedFlag is cleared before the queued runnables run, so a runnable that calls
     * runWhenInitialized itself runs the new work at once rather than adding it to the list being
     * drained.
     */
    @Override
    public final void onConnectionHelperInitialized(boolean pInitSuccess) {
        InAppManagerFactory inAppManagerFactory = new InAppManagerFactory();

        // The market type id "2" allows one in-app store profile and "4" another; any other id
        // allows none, and the factory then has no profile to create.
        if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("2")) {
            inAppManagerFactory.addAllowedStoreProfile(InAppManagerFactory.InAppStoreProfile.GOOGLE);
        } else if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("4")) {
            inAppManagerFactory.addAllowedStoreProfile(InAppManagerFactory.InAppStoreProfile.AMAZON);
        }

        // Manager creation reports through callbacks; until onInAppManagerInitialized fires,
        // inAppManager stays null and purchase methods take their "store configuration problem"
        // branch.
        inAppManagerFactory.createInAppManager(context, new InAppManagerInitializedListener(this));

        PushManagerFactory pushManagerFactory = new PushManagerFactory();

        // Only the market type id "2" allows a push store profile; under any other id the push
        // manager gets no allowed profile.
        if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("2")) {
            pushManagerFactory.addAllowedStoreProfile(PushManagerFactory.PushStoreProfile.GOOGLE);
        }

        pushManagerFactory.createPushManager(context, new PushManagerInitializedListener(this));

        // Stored before the flag is cleared, so a listener that checks isInitialized in between
        // never sees a stale value.
        this.initialized = pInitSuccess;
        this.initializedFlag.set(false);
        // Queued isInitialized listeners are called synchronously, on the thread that delivered
        // this callback, and cleared so that each is called only once.
        if (this.initializedListeners != null) {
            for (OnKioskKitInitializedListener initializedListener : this.initializedListeners) {
                initializedListener.onKioskKitInitialized(this.initialized);
            }
            this.initializedListeners.clear();
        }
        // Queued calls run here, in the order they were made, on the callback thread; the list is
        // cleared afterwards, so each runs once.
        for (Runnable r : this.pendingRunnables) {
            r.run();
        }
        this.pendingRunnables.clear();
    }

    /**
     * Inits the common application Handler from the main Thread. To be called from your main activity to avoid out of thread problems.
     * 
     * ex:
     * 
     * KioskKitController.initHandler();
     */
    public static void initHandler() {
        // Calling this static method loads the class first, so the static handler is created on
        // the calling thread if this is the first use of the class. Call it from the main thread
        // before any other use.
        KioskKitController.handler.getLooper();
        ConnectionHelper.initHandler();
    }

    /**
     * Verifies if the {@link KioskKitController} has finished to initialize the {@link ConnectionHelper}, and notifies the given listener once it
     * is initialized.
     */
    public final void isInitialized(OnKioskKitInitializedListener onKioskKitInitializedListener) {
        // A null listener is ignored. After initialization the listener is called at once with the
        // stored success; before that, it is queued until onConnectionHelperInitialized.
        if (onKioskKitInitializedListener != null) {
            if (!this.initializedFlag.get()) {
                onKioskKitInitializedListener.onKioskKitInitialized(this.initialized);
            } else {
                this.initializedListeners.add(onKioskKitInitializedListener);
            }
        }
    }
    
    /**
     * Check if the user is connected to the store's servers.
     * 
     * @return whether the user is connected
     */
    public final boolean isConnected() {
        // Reflects only the connection helper's session, not whether a user account is linked.
        return this.connectionHelper.hasSessionOpen();
    }

    /**
     * Check if the user is subscribed to Push Notifications.
     * 
     * @return whether the user is subscribed to Push Notifications
     */
    public final boolean isSubscribedToNotifications() {
        // True only when a registration id is stored and the app version code still matches the
        // one saved with it (see getPushRegistrationId).
        return !TextUtils.isEmpty(this.getPushRegistrationId());
    }

    @Override
    public final void onDemoEnabled() {
        // Demo mode reaches controller listeners as an onError with the DemoEnable type.
        this.notifyError(ConnectionErrorFactory.getInstance(context).getError(ConnectionError.ConnectionErrorType.DemoEnable));
    }

    // *****************************************************************************************//
    // IN-APP & PUSH

    /**
     * Returns the store display name of the InAppManager profile. The {@link InAppManagerFactory.InAppStoreProfile}.getDisplayName() of the
     * InAppManager profile, or {@link InAppManagerFactory.InAppStoreProfile.UNDEFINED} if it has not been initialized or an error happened while
     * creating it.
     */
    public final String getInAppStoreDisplayName() {
        // UNDEFINED's display name is the answer until the in-app manager exists.
        String displayName = InAppManagerFactory.InAppStoreProfile.UNDEFINED.getDisplayName();
        if (this.inAppManager != null) {
            displayName = this.inAppManager.getInAppStoreProfile().getDisplayName();
        }
        return displayName;
    }

    /**
     * Returns the store display name of the PushManager profile. The {@link PushManagerFactory.PushStoreProfile}.getDisplayName() of the
     * PushManager profile, or {@link PushManagerFactory.PushStoreProfile.UNDEFINED} if it has not been initialized or an error happened while
     * creating it.
     */
    public final String getPushStoreDisplayName() {
        String displayName = PushManagerFactory.PushStoreProfile.UNDEFINED.getDisplayName();
        if (this.pushManager != null) {
            displayName = this.pushManager.getPushStoreProfile().getDisplayName();
        }
        return displayName;
    }

    public final PushManager getPushManager() {
        return this.pushManager;
    }

    // *****************************************************************************************//
    // LISTENERS

    public final void addKioskKitControllerListener(KioskKitControllerListener pKioskKitControllerListener) {
        // Adding ignores a listener that is already registered. The lists are plain ArrayLists and
        // are iterated on the handler thread when notifications go out.
        if (!this.controllerListeners.contains(pKioskKitControllerListener)) {
            this.controllerListeners.add(pKioskKitControllerListener);
        }
    }

    public final void addKioskKitSubscriptionsListener(KioskKitSubscriptionsListener pKioskKitSubscriptionsListener) {
        if (!this.subscriptionsListeners.contains(pKioskKitSubscriptionsListener)) {
            this.subscriptionsListeners.add(pKioskKitSubscriptionsListener);
        }
    }

    public final void addKioskKitConnectionListener(KioskKitConnectionListener pKioskKitConnectionListener) {
        if (!this.connectionListeners.contains(pKioskKitConnectionListener)) {
            this.connectionListeners.add(pKioskKitConnectionListener);
        }
    }

    public final void addKioskKitTitlesListener(KioskKitTitlesListener pKioskKitTitlesListener) {
        if (!this.titlesListeners.contains(pKioskKitTitlesListener)) {
            this.titlesListeners.add(pKioskKitTitlesListener);
        }
    }

    public final void addKioskKitFeaturedItemsListener(KioskKitFeaturedItemsListener pKioskKitFeaturedItemsListener) {
        if (!this.featuredItemsListeners.contains(pKioskKitFeaturedItemsListener)) {
            this.featuredItemsListeners.add(pKioskKitFeaturedItemsListener);
        }
    }

    public final void addKioskKitIssuesWithSimpleQueryListener(KioskKitIssuesWithSimpleQueryListener pKioskKitIssuesWithSimpleQueryListener) {
        if (!this.issuesWithSimpleQueryListeners.contains(pKioskKitIssuesWithSimpleQueryListener)) {
            this.issuesWithSimpleQueryListeners.add(pKioskKitIssuesWithSimpleQueryListener);
        }
    }

    public final void addKioskKitSearchIssuesListener(KioskKitSearchIssuesListener pKioskKitSearchIssuesListener) {
        if (!this.searchIssuesListeners.contains(pKioskKitSearchIssuesListener)) {
            this.searchIssuesListeners.add(pKioskKitSearchIssuesListener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public final void removeKioskKitControllerListener(KioskKitControllerListener pKioskKitControllerListener) {
        if (this.controllerListeners.contains(pKioskKitControllerListener)) {
            this.controllerListeners.remove(pKioskKitControllerListener);
        }
    }

    public final void removekioskKitSubscriptionsListener(KioskKitSubscriptionsListener pKioskKitSubscriptionsListener) {
        if (this.subscriptionsListeners.contains(pKioskKitSubscriptionsListener)) {
            this.subscriptionsListeners.remove(pKioskKitSubscriptionsListener);
        }
    }

    public final void removeKioskKitConnectionListener(KioskKitConnectionListener pKioskKitConnectionListener) {
        if (this.connectionListeners.contains(pKioskKitConnectionListener)) {
            this.connectionListeners.remove(pKioskKitConnectionListener);
        }
    }

    public final void removeKioskKitTitlesListener(KioskKitTitlesListener pKioskKitTitlesListener) {
        if (this.titlesListeners.contains(pKioskKitTitlesListener)) {
            this.titlesListeners.remove(pKioskKitTitlesListener);
        }
    }

    public final void removeKioskKitFeaturedItemsListener(KioskKitFeaturedItemsListener pKioskKitFeaturedItemsListener) {
        if (this.featuredItemsListeners.contains(pKioskKitFeaturedItemsListener)) {
            this.featuredItemsListeners.remove(pKioskKitFeaturedItemsListener);
        }
    }

    public final void removeKioskKitIssuesWithSimpleQueryListener(KioskKitIssuesWithSimpleQueryListener pKioskKitIssuesWithSimpleQueryListener) {
        if (this.issuesWithSimpleQueryListeners.contains(pKioskKitIssuesWithSimpleQueryListener)) {
            this.issuesWithSimpleQueryListeners.remove(pKioskKitIssuesWithSimpleQueryListener);
        }
    }

    public final void removeKioskKitSearchIssuesListener(KioskKitSearchIssuesListener pKioskKitSearchIssuesListener) {
        if (this.searchIssuesListeners.contains(pKioskKitSearchIssuesListener)) {
            this.searchIssuesListeners.remove(pKioskKitSearchIssuesListener);
        }
    }

    // *****************************************************************************************//
    // ACCOUNT

    public final void saveUser(String pLogin, String pPassword) {
        this.connectionHelper.saveUser(pLogin, pPassword);
    }

    public final void saveUser(String pLogin, String pPassword, AccountConnectionType pAccountConnectionType) {
        this.connectionHelper.saveUser(pLogin, pPassword, pAccountConnectionType);
    }

    public final void resetUserData() {
        this.connectionHelper.resetUserData();
    }

    public final void setIsUserDataPersistent(boolean isUserDataPersistentP) {
        // The flag is persisted at once, so it still holds the next time user data is loaded.
        this.connectionHelper.getUserData().setIsUserDataPersistent(isUserDataPersistentP);
        this.connectionHelper.getUserData().save(context);
    }

    public final boolean isUserDataPersistent() {
        return this.connectionHelper.getUserData().isUserDataPersistent();
    }

    public final boolean isLinked() {
        return this.connectionHelper.isLinked();
    }

    public final boolean isTester() {
        return this.connectionHelper.isTester();
    }

    public final String getLinkedLogin() {
        return this.connectionHelper.getLinkedLogin();
    }

    public final String getAccountMetadatas() {
        return this.connectionHelper.getUserData().getMetadatas();
    }

    public final AccountConnectionType getAccountConnectionType() {
        return this.connectionHelper.getUserData().getAccountConnectionType();
    }

    public final String getLinkedPassword() {
        return this.connectionHelper.getLinkedPassword();
    }

    public final EducationData getEducationData() {
        return this.connectionHelper.getEducationData();
    }

    // *****************************************************************************************//
    // LOCATION

    /**
     * Allows push location for this device. This value is stored in the SharedPreferences.
     * 
     * @param pAllowLocation
     *            A boolean indicating whether push location is allowed for this device.
     */
    public final void setDeviceLocationAllowed(boolean pAllowLocation) {
        // Stored under "PushAllowLocationKey" with a synchronous commit, so refreshAfterLogin sees
        // the new value straight away.
        SharedPreferences preferences = this.context.getSharedPreferences(KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PushAllowLocationKey", pAllowLocation);
        editor.commit();
    }

    /**
     * Retrieves the boolean flag indicating whether push location is allowed for this device.
     * 
     * @return A boolean indicating whether push location is allowed for this device.
     */
    public final boolean isDeviceLocationAllowed() {
        SharedPreferences preferences = this.context.getSharedPreferences(KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        // False until the app has called setDeviceLocationAllowed(true).
        return preferences.getBoolean("PushAllowLocationKey", false);
    }

    /**
     * Queues the runnable while initialization is pending. After initialization it runs
     * synchronously on the caller's thread, but only if the connection helper also reports that it
     * is initialized; otherwise the runnable is not run and nothing is reported.
     */
    private void runWhenInitialized(Runnable r) {
        if (this.initializedFlag.get()) {
            this.pendingRunnables.add(r);
        } else if (this.connectionHelper.isInitialized()) {
            r.run();
        }
    }

    // *****************************************************************************************//
    // CONNECT

    public final void connect() {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // A null listener means the connection outcome arrives only through
                // onConnectionEtablished.
                KioskKitController.this.connectionHelper.connect(null);
            }
        });
    }

    public final void linkDeviceWithUser(final String pLogin, final String pPassword) {
        // A null account type is passed on to the connection helper unchanged.
        this.linkDeviceWithUser(pLogin, pPassword, null);
    }

    public final void linkDeviceWithUser(final String pLogin, final String pPassword, final AccountConnectionType pAccountConnectionType) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // Only a login and a password that are both empty are rejected, through
                // notifyAccountLinked; an empty login with a password still goes to the server.
                if (TextUtils.isEmpty(pLogin) && TextUtils.isEmpty(pPassword)) {
                    KioskKitController.this.notifyAccountLinked(pLogin, ConnectionErrorFactory.getInstance(context).getError(
                            ConnectionError.ConnectionErrorType.BadParameterError));
                } else {
                    // The pending fields are set before the request so that onAccountLinked can
                    // report the login that was used.
                    KioskKitController.this.pendingLogin = pLogin;
                    KioskKitController.this.pendingPassword = pPassword;
                    KioskKitController.this.pendingAccountConnectionType = pAccountConnectionType;
                    KioskKitController.this.connectionHelper.linkDeviceWithUser(pLogin, pPassword, pAccountConnectionType, KioskKitController.this);
                }
            }
        });
    }

    public final void unlinkDeviceWithUser() {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // The credentials and account type now linked are sent back to the server, which
                // identifies the account to unlink; the outcome arrives in onAccountUnlinked.
                AccountConnectionType currentAccountConnectionType = KioskKitController.this.connectionHelper.getLinkedAccountConnectionType();
                KioskKitController.this.connectionHelper.unlinkDeviceWithUser(KioskKitController.this.getLinkedLogin(),
                        KioskKitController.this.getLinkedPassword(), currentAccountConnectionType, KioskKitController.this);
            }
        });
    }

    public final void lookUpUserAccount(String pLogin) {
        this.lookUpUserAccount(pLogin, null);
    }

    public final void lookUpUserAccount(final String pLogin, final AccountConnectionType pAccountConnectionType) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // An empty login is reported as BadParameterError through notifyAccountFound
                // without contacting the server; a found account arrives in
                // onLookUpAccountFinished.
                if (pLogin.length() > 0) {
                    KioskKitController.this.connectionHelper.lookupUser(pLogin, pAccountConnectionType, KioskKitController.this);
                } else {
                    KioskKitController.this.notifyAccountFound(ConnectionErrorFactory.getInstance(context).getError(
                            ConnectionError.ConnectionErrorType.BadParameterError));
                }
            }
        });
    }

    public final void createUserAccount(final String pLogin, final String pPassword, boolean sandboxMode) {
        this.createUserAccount(pLogin, pPassword, null, sandboxMode);
    }

    public final void createUserAccount(final String pLogin, final String pPassword, final AccountConnectionType pAccountConnectionType, boolean sandboxMode) {

        // This overload forwards its arguments in a different order: login, account type,
        // password, no metadata, sandbox flag.
        this.createUserAccount(pLogin, pAccountConnectionType, pPassword, null, sandboxMode);

    }

    public final void createUserAccount(final String pLogin, final AccountConnectionType pAccountConnectionType, final String pPassword,
            final Map<String, Object> pMetadatas, final boolean sandboxMode) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // An empty login gives BadParameterError through notifyAccountCreated; otherwise
                // the outcome arrives in onAccountCreationFinished.
                if (pLogin.length() > 0) {
                    KioskKitController.this.connectionHelper.createAccountWithUser(pLogin, pPassword, pAccountConnectionType, pMetadatas, sandboxMode,
                            KioskKitController.this);
                } else {
                    KioskKitController.this.notifyAccountCreated(ConnectionErrorFactory.getInstance(context).getError(
                            ConnectionError.ConnectionErrorType.BadParameterError));
                }
            }
        });
    }

    // *****************************************************************************************//
    // TITLES

    /**
     * request all the last title & issues
     */
    public final void requestAllTitles() {
        // The titles refresh then only notifies the controller listeners.
        this.requestAllTitles(null);
    }

    /**
     * request all the last title & issues
     */
    public final void requestAllTitles(final AllTitlesListener listener) {
        // Refreshes every title from the server. Local titles missing from the answer are deleted,
        // while the others are saved with their products. Issues and subscriptions are then
        // requested for each title, prices are updated, and pending subscription purchases are
        // sent again. The optional listener gets the raw server answer once all of this is done.
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // Marks this as a "last" request and clears the date; both fields are shared with
                // any other issue callback in flight.
                KioskKitController.this.issueRequestType = ControllerIssueRequestType.ControllerIssueRequestLast;
                KioskKitController.this.requestDate = null;

                KioskKitController.this.connectionHelper.getAllTitles(new AllTitlesListener() {

                    @Override
                    public void onAllTitlesFinished(final List<TitleInfo> titleInfos, final ConnectionError getTitleResultError) {

                        // Processing the answer touches the database, so it runs in a background
                        // task, and the caller's listener is called from onPostExecute.
                        new BaseAsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                Set<String> issuesSkus = new HashSet<String>();

                                // On a server error nothing local changes, and onPostExecute hands
                                // the error to the listener unchanged.
                                if (getTitleResultError.getType() == ConnectionError.ConnectionErrorType.NoError) {

                                    // Update titles
                                    {
                                        // Server titles are indexed by id so each stored title is
                                        // checked against the answer with one lookup.
                                        Map<String, TitleInfo> titleIdToTitleInfoMap = new HashMap<String, TitleInfo>();
                                        for (TitleInfo titleInfo : titleInfos) {
                                            titleIdToTitleInfoMap.put(titleInfo.getId(), titleInfo);
                                        }
                                        List<Title> previousTitles = KioskKitController.this.getTitles();
                                        List<Title> updatedTitles = new ArrayList<Title>();
                                        List<Title> removedTitles = new ArrayList<Title>();

                                        // A stored title still on the server is replaced by a
                                        // fresh copy built from the answer. Any other stored title
                                        // is deleted, which through deleteTitle also deletes its
                                        // issues and products. With stored {A, B} and server {A,
                                        // C}, A is updated and B deleted; C is added by the loop
                                        // below.
                                        for (Title previousTitle : previousTitles) {
                                            if (titleIdToTitleInfoMap.containsKey(previousTitle.getId())) {
                                                Title updatedTitle = Title.getTitleFromTitleInfo(titleIdToTitleInfoMap.get(previousTitle.getId()));
                                                updatedTitles.add(updatedTitle);
                                            } else {
                                                removedTitles.add(previousTitle);
                                            }
                                        }
                                        if (!updatedTitles.isEmpty()) {
                                            KioskKitController.this.saveTitles(updatedTitles);
                                        }
                                        for (Title title : removedTitles) {
                                            KioskKitController.this.deleteTitle(title);
                                        }
                                    }

                                    // One application-wide subscription request is sent here, not
                                    // one per title; it is skipped whenever
                                    // DONT_REQUEST_USER_SUBSCRIPTIONS is set.
                                    if (!DONT_REQUEST_USER_SUBSCRIPTIONS && MULTIPLE_TITLES_SUBSCRIPTIONS) {
                                        KioskKitController.this.requestApplicationUserSubscriptions();
                                    }

                                    // The list grows by one title on each pass and is saved whole
                                    // each time; with three server titles, saveTitles receives
                                    // one, two and then three titles.
                                    List<Title> titles = new ArrayList<Title>();

                                    for (TitleInfo titleInfo : titleInfos) {
                                        String titleId = titleInfo.getId();
                                        // The stored title object is preferred over a new one, so
                                        // the products below point at the stored row.
                                        Title title = KioskKitController.this.getTitleWithId(titleId);

                                        if (title == null) {
                                            title = Title.getTitleFromTitleInfo(titleInfo);
                                        }

                                        titles.add(title);

                                        List<Product> products = new ArrayList<Product>();

                                        for (ProductInfo productInfo : titleInfo.getProducts()) {
                                            // A stored product is reused when one exists; a new
                                            // one is built from the server info otherwise.
                                            Product product = KioskKitController.this.getProductWithId(productInfo.getProductId());

                                            if (product == null) {
                                                product = Product.getProductFromProductInfo(productInfo, title);
                                            }

                                            // Skus of products are collected so their store prices
                                            // can be refreshed after the loop.
                                            if (!TextUtils.isEmpty(product.getSku())) {
                                                issuesSkus.add(product.getSku());
                                            }

                                            products.add(product);

                                            // Subscription products listed under a product are
                                            // linked to it as their subscription family and saved
                                            // along with it.
                                            if (productInfo.getSubscriptionProducts() != null) {
                                                for (ProductInfo productSubscriptionInfo : productInfo.getSubscriptionProducts()) {
                                                    Product productSubscription = KioskKitController.this.getProductWithId(productSubscriptionInfo
                                                            .getProductId());

                                                    if (productSubscription == null) {
                                                        productSubscription = Product.getProductFromProductInfo(productSubscriptionInfo, title);
                                                    }

                                                    if (!TextUtils.isEmpty(productSubscription.getSku())) {
                                                        issuesSkus.add(productSubscription.getSku());
                                                    }

                                                    productSubscription.setSubscriptionFamily(product);
                                                    products.add(productSubscription);
                                                }
                                            }
                                        }

                                        KioskKitController.this.saveTitles(titles);
                                        // The true flag keeps the subscribed state of stored rows
                                        // (see saveProducts). Products with no subscription
                                        // interval, or with "Unlimited", are left out by
                                        // saveProducts.
                                        KioskKitController.this.saveProducts(products, true);

                                        if (title.getId() != null) {

                                            if (!KioskKitController.UPDATED_ONLY_TITLES) {
                                                // The two-argument overload passes pNotify true. On
                                                // a non-empty answer, listeners therefore get
                                                // onIssueListUpdated both from that request and from
                                                // this callback.
                                                KioskKitController.this.requestIssuesForTitleWithId(title.getId(), new KioskKitIssuesListener() {

                                                    @Override
                                                    public void onIssuesUpdated(final Title pTitle, List<Issue> issueInfos, ConnectionError getIssueResultError) {
                                                        if (getIssueResultError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                                            // A successful but empty issue answer is reported as
                                                            // NoIssuesError. The request normally reports it
                                                            // that way already, so the second check reads the
                                                            // list it got back.
                                                            if (issueInfos.size() != 0) {
                                                                KioskKitController.this.notifyIssueListUpdated();
                                                            } else {
                                                                KioskKitController.this.notifyError(KioskKitController.this.errorFactory
                                                                        .getError(ConnectionError.ConnectionErrorType.NoIssuesError));
                                                            }
                                                        } else {
                                                            KioskKitController.this.notifyError(getIssueResultError);
                                                        }
                                                    }
                                                });
                                            }

                                            // With per-title subscriptions, the request goes out
                                            // only for titles that have an id; its answer arrives
                                            // in onUserSubscriptionsFinished.
                                            if (!DONT_REQUEST_USER_SUBSCRIPTIONS && !MULTIPLE_TITLES_SUBSCRIPTIONS) {
                                                KioskKitController.this.requestUserSubscriptionsForTitleId(title.getId());
                                            }
                                        }
                                    }

                                    // Stored products whose "id" column begins with "auto" are
                                    // deleted once every title's products have been saved.
                                    KioskKitController.this.dataController.getProductDao().deleteBeginWith("id", "auto");

                                    // An empty title list is reported as NoTitlesError, and the
                                    // diff above has by then deleted every stored title.
                                    if (titleInfos.size() == 0) {

                                        KioskKitController.this.notifyError(KioskKitController.this.errorFactory
                                                .getError(ConnectionError.ConnectionErrorType.NoTitlesError));
                                    } else {
                                        // Both notifications go through the same handler, so the
                                        // controller listeners always run before
                                        // TitlesUpdatedNotifier.
                                        KioskKitController.this.handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                                                    listener.onTitleListUpdated(KioskKitController.this);
                                                }
                                            }
                                        });
                                        KioskKitController.this.handler.post(new TitlesUpdatedNotifier(KioskKitController.this));
                                    }

                                    // Prices are refreshed for every sku collected above,
                                    // including those of subscription products.
                                    KioskKitProductController.getInstance().updatePricesForProducts(context, issuesSkus);

                                    // Update remaining subscriptions
                                    try {
                                        // Every subscription purchase still pending is sent to the
                                        // account again on each successful refresh. Its listener
                                        // has no purchase listener, so success only clears the
                                        // pending entry and refreshes titles once more.
                                        final List<PurchaseData> purchaseDatas = KioskKitController.this.loadSubscriptionsPurchasing();

                                        for (final PurchaseData purchaseData : purchaseDatas) {
                                            KioskKitController.this.runWhenInitialized(new Runnable() {

                                                @Override
                                                public void run() {
                                                    OnSubscriptionAddedListener subListener = new KioskKitController.KioskKitSubscriptionListener(
                                                            null);
                                                    KioskKitController.this.connectionHelper.addSubscriptionToCurrentAccount(purchaseData.getSubscriptionId(),
                                                            purchaseData.getTitleId(), purchaseData.getReceipJson(), purchaseData.getSignature(),
                                                            purchaseData.getApiVersion(), purchaseData.isSandboxMode(), subListener);
                                                }
                                            });
                                        }

                                    } catch (Exception ex) {
                                        // If the pending purchases can't be read or sent, the
                                        // whole pending list is cleared.
                                        KioskKitController.this.clearSuscriptionsPurchasing();
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                // The listener gets the raw server answer, so a caller can see the
                                // titles even when the local save skipped them.
                                if (listener != null) {
                                    listener.onAllTitlesFinished(titleInfos, getTitleResultError);
                                }
                            }
                        }.submit();
                    }
                });
            }
        });
    }

    /*********************************************************************************************/
    // TITLES & ISSUES WITH SimpleQuery
    /*********************************************************************************************/
    public final void requestIssuesWithSimpleQuery(List<TitleQuery> pQueries) {
        this.requestIssuesWithSimpleQuery(pQueries, null);
    }

    /**
     * Asks the server for the issues of several titles at once, each described by a TitleQuery,
     * and stores the result by title. The map given to listeners is keyed by title id, and it is
     * null when the request fails.
     */
    public final void requestIssuesWithSimpleQuery(final List<TitleQuery> pQueries, final OnKioskKitIssuesMapRetrievedListener pListener) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {

                KioskKitController.this.connectionHelper.getIssuesWithSimpleQuery(pQueries, new AllIssuesWithSimpleQueryListener() {

                    @Override
                    public void onAllIssuesWithSimpleQueryFinished(final Map<String, ArrayList<IssueInfo>> pIssuesMap, final ConnectionError pError) {
                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            // Run on issuesSaver, so the save is ordered with the per-title issue
                            // saves of requestIssuesForTitleWithId.
                            new BaseAsyncTask<Void, Void, Void>() {

                                private HashMap<String, List<Issue>> issuesByTitle = new HashMap<String, List<Issue>>();
                                
                                @Override
                                protected Void doInBackground(Void... params) {

                                    // Local titles are indexed by id so that each key of the
                                    // answer can be matched with one lookup.
                                    Map<String, Title> titles = new HashMap<String, Title>();
                                    
                                    for (Title title : KioskKitController.this.getTitles()){
                                        titles.put(title.getId(), title);
                                    }
                                    
                                    for (String key : pIssuesMap.keySet()) {
                                        
                                        // Looked up from local titles; a key with no stored title
                                        // gives null, and the full-query branch is then skipped.
                                        Title title = titles.get(key);
                                        
                                        List<IssueInfo> issuesInfo = pIssuesMap.get(key);
                                        boolean querySettedTotalIssues = false;

                                        // A title counts as fully listed when any query for it
                                        // asks for everything: no issue filter, a limit of zero or
                                        // less, and a start of zero. With {limit 0, start 0}
                                        // stored issues missing from the answer are deleted; with
                                        // {limit 20} nothing is deleted, because a page can't show
                                        // what was removed.
                                        for (TitleQuery tq : pQueries) {
                                            querySettedTotalIssues = querySettedTotalIssues
                                                    || (tq.getTitleId().contentEquals(key) && tq.getIssueFilter() == TitleQuery.TitleQueryIssueFilter.TitleQueryIssueFilterNone
                                                            && tq.getLimit() <= 0 && tq.getStartIndex() == 0);
                                        }

                                        if (querySettedTotalIssues && title != null) {
                                            // if query was for all issues, remove all issues not retrieved
                                            List<Issue> issuesToRemove = new ArrayList<Issue>();
                                            // Each stored issue is compared with every returned
                                            // id, and it is deleted only when none matches; stored
                                            // {1,2,3} and answer {2,3,4} delete issue 1.
                                            for (Issue issue : title.getIssues()) {
                                                boolean issueToRemove = true;
                                                for (IssueInfo issueInfo : issuesInfo) {
                                                    issueToRemove = (issueToRemove && !issueInfo.getId().contentEquals(issue.getId()));
                                                }
                                                if (issueToRemove) {
                                                    issuesToRemove.add(issue);
                                                }
                                            }
                                            KioskKitController.this.deleteIssues(issuesToRemove);
                                        }

                                        // A key with no stored title still has its issues built
                                        // and saved, with a null title.
                                        List<Issue> saveIssuesForTitle = KioskKitController.this.saveIssuesForTitle(title, issuesInfo);
                                        this.issuesByTitle.put(key, saveIssuesForTitle);
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    // Registered listeners are told before the per-call listener,
                                    // and both receive the same map.
                                    for (KioskKitIssuesWithSimpleQueryListener listener : KioskKitController.this.issuesWithSimpleQueryListeners) {
                                        listener.onIssuesWithSimpleQueryRetrieved(this.issuesByTitle, pError);
                                    }

                                    if (pListener != null) {
                                        // The per-call listener gets no request infos (null) for
                                        // this kind of query.
                                        pListener.onIssuesRetrieved(this.issuesByTitle, null, pError);
                                    }
                                }
                            }.executeOnExecutor(KioskKitController.this.issuesSaver);
                        } else {
                            // On a server error nothing is saved, and both kinds of listener
                            // receive a null map with the error.
                            for (KioskKitIssuesWithSimpleQueryListener listener : KioskKitController.this.issuesWithSimpleQueryListeners) {
                                listener.onIssuesWithSimpleQueryRetrieved(null, pError);
                            }

                            if (pListener != null) {
                                pListener.onIssuesRetrieved(null, null, pError);
                            }
                        }
                    }
                });
            }
        });
    }
    
    /*********************************************************************************************/
    // PURCHASED ISSUES
    /*********************************************************************************************/

    /**
     * request all the user purchased issues since last update
     * 
     * @deprecated Use {@link #requestPurchasedIssues(int, int, OnKioskKitIssuesListRetrievedListener)}
     */
    @Deprecated
    public final void requestPurchasedIssues() {
        // The listener passed here does nothing. Because it is not null, the purchased issues are
        // saved, but no onIssueListUpdated is sent.
        this.requestPurchasedIssues(new KioskKitIssuesListener() {

            @Override
            public void onIssuesUpdated(Title pTitle, List<Issue> issueInfos, ConnectionError pError) {

            }
        });
    }

    /**
     * request all the user purchased issues since last update
     * 
     * @deprecated Use {@link #requestPurchasedIssues(int, int, OnKioskKitIssuesListRetrievedListener)}
     */
    @Deprecated
    public final void requestPurchasedIssues(final KioskKitIssuesListener listener) {
        // Start index -1 with count 0 asks for the full list, which also enables the "no longer
        // acquired" check.
        this.requestPurchasedIssues(-1, 0, new OnKioskKitIssuesListRetrievedListener() {

            @Override
            public void onIssuesRetrieved(List<Issue> result, HashMap<String, Object> pRequestInfos, ConnectionError pError) {
                if (listener != null) {
                    listener.onIssuesUpdated(null, result, pError);
                }
            }
        });
    }

    public final void requestPurchasedIssues(final OnKioskKitIssuesListRetrievedListener pListener) {
        this.requestPurchasedIssues(-1, 0, pListener);
    }

    /**
     * Gets the user's purchased issues, optionally one page at a time, and saves them with their
     * sources. On a full request it also marks stored acquired issues missing from the answer as
     * not acquired. Those issues are then deleted if sold out or removed from sale, and controller
     * listeners are told through onIssuesAvailabilityChanged.
     */
    public final void requestPurchasedIssues(final int pStartPublicationDateIndex, final int pMaxCount, final OnKioskKitIssuesListRetrievedListener pListener) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // Sets the shared request type to All and clears the date, so onPostExecute
                // normally reaches its default branch.
                KioskKitController.this.issueRequestType = ControllerIssueRequestType.ControllerIssueRequestAll;
                KioskKitController.this.requestDate = null;
                KioskKitController.this.connectionHelper.getPurchasedIssues(pStartPublicationDateIndex, pMaxCount, new OnIssuesInfoRetrievedListener() {

                    @Override
                    public void onIssuesInfoRetrieved(final List<IssueInfo> pResult, final HashMap<String, Object> pRequestInfos, final ConnectionError pError) {

                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            new BaseAsyncTask<Void, Void, Void>() {

                                private ArrayList<Issue> issues = new ArrayList<Issue>();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    Map<String, Issue> previousAcquiredIssuesMap = new HashMap<String, Issue>();
                                    // Only a full request (start 0 or less and count 0) collects
                                    // the issues that were acquired before. A page can't tell a
                                    // missing issue from one not yet loaded.
                                    if (pStartPublicationDateIndex <= 0 && pMaxCount == 0) {

                                        for (Issue issue : KioskKitController.this.getPurchasedIssues()) {
                                            previousAcquiredIssuesMap.put(issue.getId(), issue);
                                        }
                                    }

                                    Map<String, Title> titlesMap = new HashMap<String, Title>();
                                    for (Title title : KioskKitController.this.getTitles()) {
                                        titlesMap.put(title.getId(), title);
                                    }

                                    List<Source> sources = new ArrayList<Source>();
                                    Gson gson = new Gson();
                                    for (final IssueInfo issueInfo : pResult) {
                                        // Issues of titles that are not stored locally are
                                        // skipped, together with their sources.
                                        Title title = titlesMap.get(issueInfo.getTitleBundleId());
                                        if (title != null) {
                                            Issue issue = Issue.getIssueFromIssueInfo(issueInfo, title, gson);
                                            this.issues.add(issue);

                                            // An issue found in the answer is still acquired, so
                                            // it is taken off the candidate list.
                                            previousAcquiredIssuesMap.remove(issue.getId());

                                            for (SourceInfo sourceInfo : issueInfo.getSourceInfos()) {
                                                Source source = new Source(issue, sourceInfo);
                                                sources.add(source);
                                            }
                                        }
                                    }

                                    // Sources whose ids appear in the answer are deleted and then
                                    // written again from it, so their stored fields match the
                                    // server.
                                    KioskKitController.this.deleteSourcesOf(pResult);
                                    KioskKitController.this.saveIssues(this.issues);
                                    KioskKitController.this.saveSources(sources);

                                    if (pStartPublicationDateIndex <= 0 && pMaxCount == 0 && previousAcquiredIssuesMap.size() > 0) {
                                        List<Issue> newSoldOutIssues = new ArrayList<Issue>();
                                        for (Object key : previousAcquiredIssuesMap.keySet()) {
                                            Issue currentIssueNotAcquired = previousAcquiredIssuesMap.get(key);
                                            // Once marked as not acquired, saveIssues deletes
                                            // those that are sold out or removed from sale and
                                            // updates the others.
                                            currentIssueNotAcquired.setAcquired(false);
                                            newSoldOutIssues.add(currentIssueNotAcquired);
                                        }
                                        KioskKitController.this.saveIssues(newSoldOutIssues);

                                        final List<Issue> finalNewSoldOutIssues = newSoldOutIssues;
                                        // newSoldOutIssues was cut down by saveIssues, so
                                        // listeners are told only about issues still stored.
                                        KioskKitController.this.handler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                                                    listener.onIssuesAvailabilityChanged(KioskKitController.this, finalNewSoldOutIssues);
                                                }
                                            }
                                        });
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    // If another request has meanwhile set the shared type to Year
                                    // or Month, nobody is notified.
                                    switch (KioskKitController.this.issueRequestType) {
                                        case ControllerIssueRequestYear:
                                            break;
                                        case ControllerIssueRequestMonth:
                                            break;
                                        default:
                                            if (pListener != null) {
                                                HashMap<String, Object> requesterInfos = new HashMap<String, Object>();
                                                // The server's "moreToLoad" flag is copied under
                                                // REQUEST_INFOS_MORE_TO_LOAD; when the server sent
                                                // no such key, the map stays empty.
                                                if (pRequestInfos != null && pRequestInfos.containsKey("moreToLoad")) {
                                                    requesterInfos.put(KioskKitController.REQUEST_INFOS_MORE_TO_LOAD,
                                                            CollectionsUtils.optBooleanFromMap(pRequestInfos, "moreToLoad", false));
                                                }

                                                // With a listener, the caller gets the issues that
                                                // were built, including ones saveIssues later
                                                // deleted; without one, controller listeners get
                                                // onIssueListUpdated.
                                                pListener.onIssuesRetrieved(this.issues, requesterInfos, pError);
                                            } else {
                                                KioskKitController.this.notifyIssueListUpdated();
                                            }
                                            break;
                                    }
                                }
                            }.submit();
                        } else {
                            if (pListener != null) {
                                HashMap<String, Object> requesterInfos = new HashMap<String, Object>();
                                if (pRequestInfos != null && pRequestInfos.containsKey("moreToLoad")) {
                                    requesterInfos.put(KioskKitController.REQUEST_INFOS_MORE_TO_LOAD,
                                            CollectionsUtils.optBooleanFromMap(pRequestInfos, "moreToLoad", false));
                                }

                                // Any server error reaches the caller as NoIssuesError, whatever
                                // its real type.
                                pListener.onIssuesRetrieved(null, requesterInfos, KioskKitController.this.errorFactory
                                        .getError(ConnectionError.ConnectionErrorType.NoIssuesError));
                            } else {
                                KioskKitController.this.notifyError(KioskKitController.this.errorFactory
                                        .getError(ConnectionError.ConnectionErrorType.NoIssuesError));
                            }
                        }
                    }
                });
            }
        });
    }

    public final void requestIssueAndSource(final String pIssueId, final String pTitleId, final KioskKitIssueAndSourceListener pListener) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {

                // The stored user's credentials and account type go with the request, so the
                // answer matches that user's rights.
                final String userPass = KioskKitController.this.connectionHelper.getUserData().getPassword();
                final String userMail = KioskKitController.this.connectionHelper.getUserData().getUserMail();
                final AccountConnectionType accountConnectionType = KioskKitController.this.connectionHelper.getUserData().getAccountConnectionType();

                KioskKitController.this.connectionHelper.getIssueAndSource(pIssueId, userMail, userPass, accountConnectionType, new IssueAndSourceListener() {

                    @Override
                    public void onIssueAndSourceFinished(final IssueInfo pIssueInfo, final SourceInfo pSourceInfo, final ConnectionError pError) {
                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            new BaseAsyncTask<Void, Void, Void>() {

                                Issue issue;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    Title title;

                                    // When the answer carries its title, that title is rebuilt and
                                    // saved. Otherwise the stored title with pTitleId is used,
                                    // which is null if it is not stored.
                                    TitleInfo titleInfo = pIssueInfo.getTitleInfo();
                                    if (titleInfo != null) {
                                        title = Title.getTitleFromTitleInfo(titleInfo);
                                        KioskKitController.this.saveTitle(title);
                                    } else {
                                        title = KioskKitController.this.getTitleWithId(pTitleId);
                                    }

                                    // Old sources of the issue are removed before saving, as in
                                    // the other issue saves.
                                    if (pIssueInfo != null) {
                                        List<IssueInfo> issueInfos = new ArrayList<IssueInfo>();
                                        issueInfos.add(pIssueInfo);
                                        KioskKitController.this.deleteSourcesOf(issueInfos);
                                    }

                                    if (pIssueInfo != null) {
                                        List<IssueInfo> issueInfos = new ArrayList<IssueInfo>();
                                        issueInfos.add(pIssueInfo);
                                        List<Issue> saveIssuesForTitle = KioskKitController.this.saveIssuesForTitle(title, issueInfos);
                                        // The list is empty when saveIssues deleted the issue (not
                                        // acquired and sold out or removed from sale), and the
                                        // listener then gets a null issue.
                                        this.issue = saveIssuesForTitle.isEmpty() ? null : saveIssuesForTitle.get(0);
                                    } else {
                                        this.issue = null;
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (pListener != null) {
                                        // The source info is handed on as the server sent it, not
                                        // as it was stored.
                                        pListener.onIssueAndSourceRetrieved(this.issue, pSourceInfo, pError);
                                    }
                                }
                            }.executeOnExecutor(KioskKitController.this.issuesSaver);
                        } else {

                            // On a server error nothing is saved, and the listener receives two
                            // nulls with the error.
                            if (pListener != null) {
                                pListener.onIssueAndSourceRetrieved(null, null, pError);
                            }
                        }
                    }
                });
            }
        });
    }

    public final void requestIssueAndSourceForTitle(String pTitleId, KioskKitIssueAndSourceListener pListener) {
        this.runWhenInitialized(new TitleIssueAndSourceRequest(this, pTitleId, pListener));
    }

    public final void requestAccountMetadatas(final KioskKitMetadatasListener pListener) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                KioskKitController.this.connectionHelper.getAccountMetadatas(new AccountMetadatasListener() {

                    @Override
                    public void onAccountMetadatasRetrieved(ConnectionError pError, String pMetaDatas) {
                        // The metadata string is stored in user data even when the request failed,
                        // so it becomes whatever the server returned.
                        KioskKitController.this.connectionHelper.getUserData().setMetadatas(pMetaDatas);

                        if (pListener != null) {
                            pListener.onMetadatasRetrieved(pMetaDatas, pError);
                        }
                    }
                });
            }
        });
    }

    public final void requestUserLibrary() {
        // Minus one for both values asks the server for the whole library.
        this.requestUserLibrary(-1, -1);
    }

    public final void requestUserLibrary(final int pStartPublicationDateIndex, final int pMaxCount) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                KioskKitController.this.issueRequestType = ControllerIssueRequestType.ControllerIssueRequestAll;
                KioskKitController.this.requestDate = null;
                // The answer arrives in onGetUserLibraryIssuesFinished, because this controller is
                // the listener.
                KioskKitController.this.connectionHelper.getUserLibrary(pStartPublicationDateIndex, pMaxCount, KioskKitController.this);
            }
        });
    }

    public final void removeIssuesFromUserLibrary(List<? extends Issue> pIssues) {
        this.removeIssuesFromUserLibrary(pIssues, this);
    }

    /**
     * Changes the in-library flag of the issues locally before telling the server, so the local
     * library shows the change at once. With the default listener (this controller),
     * onRemoveFromUserLibraryIssuesFinished then requests the library again, which brings the
     * local store back in line with the server.
     */
    public final void removeIssuesFromUserLibrary(final List<? extends Issue> pIssues, final DisplayInLibraryIssuesListener pListener) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                List<String> pIssuesToRemoveIds = new ArrayList<String>();

                List<Issue> updatedIssues = new ArrayList<Issue>();
                for (Issue issue : pIssues) {
                    // The flag is set on the caller's objects themselves, which are then saved.
                    issue.setInLibrary(false);
                    updatedIssues.add(issue);

                    // Issues without an id are updated locally but not sent to the server.
                    if (issue.getId() != null) {
                        pIssuesToRemoveIds.add(issue.getId());
                    }
                }

                KioskKitController.this.saveIssues(updatedIssues);

                KioskKitController.this.connectionHelper.removeIssuesFromUserLibrary(pIssuesToRemoveIds, pListener);
            }
        });
    }

    /**
     * Mirror of removeIssuesFromUserLibrary. The server's answer reaches
     * onAddInUserLibraryIssuesFinished, which requests the whole library again.
     */
    public final void addIssuesToUserLibrary(final List<? extends Issue> pIssues) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                List<String> pIssuesToAddIds = new ArrayList<String>();

                List<Issue> updatedIssues = new ArrayList<Issue>();
                for (Issue issue : pIssues) {
                    issue.setInLibrary(true);
                    updatedIssues.add(issue);

                    if (issue.getId() != null) {
                        pIssuesToAddIds.add(issue.getId());
                    }
                }

                KioskKitController.this.saveIssues(updatedIssues);

                KioskKitController.this.connectionHelper.addIssuesToUserLibrary(pIssuesToAddIds, KioskKitController.this);
            }
        });
    }

    public final void resetPurchases(OnKioskKitPurchasesResetListener pListener) {
        this.runWhenInitialized(new PurchasesResetRequest(this, pListener));
    }

    /*********************************************************************************************/
    // LOAD SOURCE FOR ISSUE
    /*********************************************************************************************/

    @Deprecated
    public final void requestSourceForIssue(final String pIssueId, final HashMap<String, Object> pRequestInfos, final SourceIssueListener pListener) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // The access mode string depends only on the global MULTI_PART_ACCESS flag.
                KioskKitController.this.connectionHelper.getSourceForIssue(pIssueId, KioskKitController.MULTI_PART_ACCESS ? "MULTI_PART" : "DEFAULT", pRequestInfos, pListener);
            }
        });
    }

    public final void requestSourceForIssue(final Issue pIssue, final String pZaveId, final KioskKitSourceListener pListener) {
        this.runWhenInitialized(new IssueSourceRequest(this, pIssue, pZaveId, pListener));
    }
    
    /*********************************************************************************************/
    // ISSUE THUMBNAIL
    /*********************************************************************************************/

 
    @Deprecated
    public final String getThumbUrlForIssue(String pIssueId) {
        return this.connectionHelper.getImageUrlForIssue(IssueImageType.AFDPConnectionIssueImageThumb, pIssueId);
    }

    @Deprecated
    public final String getThumbUrlForIssue(String pIssueId, Point pImageSize) {
        return this.connectionHelper.getImageUrlForIssue(IssueImageType.AFDPConnectionIssueImageThumb, pIssueId, pImageSize);
    }

    /*********************************************************************************************/
    // ISSUE COVER
    /*********************************************************************************************/

    public final String getCoverUrl(Issue issue) {
        // The URL is built by the connection helper from the issue's cover id, without any network
        // call.
        return this.connectionHelper.getImageUrl(issue.getCoverId());
    }

    public final String getCoverUrl(Issue issue, Point pImageSize) {
        return this.connectionHelper.getImageUrl(issue.getCoverId(), pImageSize);
    }

    /*********************************************************************************************/
    // IMAGES
    /*********************************************************************************************/

    public final String getImageUrl(String pImageId) {
        return this.connectionHelper.getImageUrl(pImageId);
    }

    public final String getImageUrl(String pImageId, Point pImageSize) {
        return this.connectionHelper.getImageUrl(pImageId, pImageSize);
    }

    /*********************************************************************************************/
    // TITLE IMAGES
    /*********************************************************************************************/

    public final String getUrlForImageTitleWithId(String pTitleId, Point pImageSize) {
        return this.connectionHelper.getImageUrlForTitle(pTitleId, pImageSize);
    }

    public final String getUrlForImageTitleWithId(String pTitleId) {
        return this.connectionHelper.getImageUrlForTitle(pTitleId);
    }

    /*********************************************************************************************/
    // SUSCRIPTIONS
    /*********************************************************************************************/

    public final void requestUserSubscriptionsForTitleId(final String titleId) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // An empty title id is ignored without a callback; otherwise the answer arrives in
                // onUserSubscriptionsFinished.
                if (!TextUtils.isEmpty(titleId)) {
                    KioskKitController.this.connectionHelper.getUserSubscriptionsForTitle(titleId, KioskKitController.this);
                }
            }
        });
    }

    public final void requestApplicationUserSubscriptions() {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {

                // Gets the subscriptions of the user for the whole application, stores their
                // product ids in user data, and saves them as subscribed products linked to a
                // subscription family.
                KioskKitController.this.connectionHelper.getApplicationUserSubscriptions(new OnApplicationUserSubscriptionsFinishedListener() {

                    @Override
                    public void onApplicationUserSubscriptionsFinished(final List<ProductInfo> pProducts, final ConnectionError pError) {
                        new BaseAsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                // The stored set of subscribed product ids is replaced by the
                                // server's list and persisted before the products themselves are
                                // saved.
                                KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().clear();
                                for (ProductInfo productInfo : pProducts) {
                                    KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().add(productInfo.getProductId());
                                }
                                KioskKitController.this.connectionHelper.getUserData().save(KioskKitController.this.context);

                                List<Product> listProduct = new ArrayList<Product>();

                                // PREVIOUS LIST
                                Map<String, Product> previousProductsMap = new HashMap<String, Product>();
                                // Stored products indexed by id, so each new product can take over
                                // the subscription family of a stored one.
                                for (Product product : KioskKitController.this.getAllProducts()) {
                                    previousProductsMap.put(product.getId(), product);
                                }

                                for (ProductInfo productInfo : pProducts) {
                                    Product product = Product.getProductFromProductInfo(productInfo, null);
                                    product.setSubscribed(true);

                                    // A product already stored keeps the subscription family it
                                    // had.
                                    if (previousProductsMap.containsKey(product.getId())) {
                                        Product previousProduct = previousProductsMap.get(product.getId());
                                        product.setSubscriptionFamily(previousProduct.getSubscriptionFamily());

                                        listProduct.add(product);
                                        if (!KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().contains(product.getId())) {
                                            KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().add(product.getId());
                                        }
                                    } else {

                                        // Search by label in previous products
                                        Product previousProduct = null;
                                        // A product not stored by id looks for a stored product
                                        // with the same non-empty label. previousProduct is reset
                                        // after each miss, so it is non-null only if the loop
                                        // broke on a match. With stored labels {"Annual",
                                        // "Monthly"}, a new "Monthly" takes the family of the
                                        // stored "Monthly".
                                        for (String key : previousProductsMap.keySet()) {
                                            previousProduct = previousProductsMap.get(key);

                                            if (!TextUtils.isEmpty(previousProduct.getLabel()) && !TextUtils.isEmpty(product.getLabel())
                                                    && previousProduct.getLabel().contentEquals(product.getLabel())) {
                                                break;
                                            }

                                            previousProduct = null;
                                        }

                                        if (previousProduct != null) {
                                            product.setSubscriptionFamily(previousProduct.getSubscriptionFamily());
                                        } else {
                                            // New subscription we have no family for it yet..
                                            previousProduct = new Product();
                                            previousProduct.setId(Product.getAutoId());
                                            previousProduct.setKind(ProductKind.Subscription);
                                            previousProduct.setSubscribed(true);
                                            previousProduct.setLabel(product.getLabel());
                                            product.setSubscriptionFamily(previousProduct);
                                        }

                                        listProduct.add(product);
                                        if (!KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().contains(product.getId())) {
                                            KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().add(product.getId());
                                        }
                                    }
                                }

                                // The false flag saves these products with subscribed set to true,
                                // without consulting the stored rows.
                                KioskKitController.this.saveProducts(listProduct, false);

                                return null;
                            }

                            // Runs once the products have been saved, so subscription listeners
                            // read the new state.
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                KioskKitController.this.notifySubscriptionsUpdated();

                            }
                        }.execute();
                    }
                });
            }
        });
    }

    /**
     * Requests the issues of the title with the given id.
     * 
     * @param pTitleId
     *            A String object representing the ID of the title for which issues should be requested.
     */
    public final void requestIssuesForTitleWithId(final String pTitleId, final KioskKitIssuesListener pListener, final boolean pNotify) {

        // Requests every issue of one title, then replaces the title's stored issues with the
        // answer. Stored issues missing from the answer are deleted first, unless a newer request
        // for the same title has already been saved. An empty successful answer leaves the store
        // untouched and is reported as NoIssuesError.
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // An empty title id is ignored, and the listener is never called.
                if (!TextUtils.isEmpty(pTitleId)) {
                    // The number is taken on the calling thread before the network call, so
                    // numbers follow the order in which requests were made, not the order of the
                    // answers.
                    final long asked = KioskKitController.this.issuesAsked.incrementAndGet();
                    KioskKitController.this.connectionHelper.getIssuesForTitle(pTitleId,
                            new Date(0), KioskKitController.this.issueAvailability, new AllIssuesListener() {

                                @Override
                                public void onAllIssuesFinished(final String pTitleId, final List<IssueInfo> pResult, final ConnectionError pError) {

                                    // Run on issuesSaver, so answers are saved one at a time in
                                    // the order they arrive.
                                    new BaseAsyncTask<Void, Void, Void>() {

                                        private ConnectionError resultError;
                                        private Title title;
                                        private List<Issue> issues;

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            this.resultError = pError;
                                            this.issues = new ArrayList<Issue>();

                                            this.title = KioskKitController.this.getTitleWithId(pTitleId);
                                            if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                                // An empty but successful result changes nothing
                                                // locally and is reported as NoIssuesError. An answer
                                                // coming after that of a later request is not saved
                                                // over it (it may predate a purchase).
                                                Long stored = KioskKitController.this.issuesStored.get(pTitleId);
                                                // Requests 5 and 6 for title A: if 6 answers first
                                                // it is saved and records 6, and when 5 then
                                                // answers, 6 > 5, so the stored issues are returned
                                                // unchanged. An answer for a title with no stored
                                                // number is always saved.
                                                if (!pResult.isEmpty() && stored != null && stored > asked) {
                                                    this.issues = this.title.getIssues();
                                                } else if (!pResult.isEmpty()) {

                                                    // Sources whose ids are in the answer are deleted so
                                                    // that the save below writes them again from the
                                                    // server.
                                                    KioskKitController.this.deleteSourcesOf(pResult);

                                                    {
                                                        List<Issue> issuesToRemove = new ArrayList<Issue>();
                                                        // A stored issue is deleted when no returned id
                                                        // matches it: stored {1,2,3} with answer {2,3,4}
                                                        // deletes 1, keeps 2 and 3, and adds 4.
                                                        for (Issue issue : this.title.getIssues()) {
                                                            boolean issueToRemove = true;
                                                            for (IssueInfo issueInfo : pResult) {
                                                                issueToRemove = (issueToRemove && !issueInfo.getId().contentEquals(issue.getId()));
                                                            }
                                                            if (issueToRemove) {
                                                                issuesToRemove.add(issue);
                                                            }
                                                        }
                                                        KioskKitController.this.deleteIssues(issuesToRemove);
                                                    }

                                                    this.issues = KioskKitController.this.saveIssuesForTitle(this.title, pResult);
                                                    // The request number is recorded only after its list
                                                    // has been saved.
                                                    KioskKitController.this.issuesStored.put(pTitleId, asked);
                                                } else {
                                                    // response code is ok but no
                                                    // issue retrieved
                                                    this.resultError = KioskKitController.this.errorFactory
                                                            .getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                                }
                                            }

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            super.onPostExecute(result);

                                            // pNotify lets callers that report through their own
                                            // listener avoid an extra onIssueListUpdated.
                                            if (pNotify) {
                                                KioskKitController.this.notifyIssueListUpdated();
                                            }
                                            if (pListener != null) {
                                                pListener.onIssuesUpdated(this.title, this.issues, this.resultError);
                                            }

                                        }
                                    }.executeOnExecutor(KioskKitController.this.issuesSaver);
                                }
                            });
                }
            }
        });
    }

    @Deprecated
    public final void requestIssuesForTitleWithId(final String pTitleId, final KioskKitIssuesListener pListener) {
        // Notifies controller listeners on every answer, empty or not.
        this.requestIssuesForTitleWithId(pTitleId, pListener, true);
    }

    /**
     * Gets given issues by id and saves them, with their sources, under the caller's title. Prices
     * of their skus are refreshed. An empty id list sends nothing and never calls the listener.
     */
    public final void requestIssuesById(final List<String> pIssuesIds, final Title pTitle, final KioskKitIssuesListener pListener) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                if (!pIssuesIds.isEmpty()) {
                    KioskKitController.this.connectionHelper.getIssuesById(pIssuesIds, new IssuesByIdListener() {

                        @Override
                        public void onIssuesByIdFinished(final List<IssueInfo> pResult, final ConnectionError pError) {
                            new BaseAsyncTask<Void, Void, Void>() {

                                private ConnectionError resultError;
                                private List<Issue> issues;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    this.issues = new ArrayList<Issue>();

                                    this.resultError = pError;
                                    Gson gson = new Gson();
                                    Set<String> issuesSkus = new HashSet<String>();
                                    List<Source> sources = new ArrayList<Source>();
                                    if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        if (pResult.size() != 0) {
                                            for (IssueInfo issueInfo : pResult) {
                                                // Issues are built with the title passed by the
                                                // caller, and the server's title info is not looked
                                                // up.
                                                Issue issue = Issue.getIssueFromIssueInfo(issueInfo, pTitle, gson);
                                                if (issue != null) {
                                                    this.issues.add(issue);
                                                    
                                                    for (SourceInfo sourceInfo : issueInfo.getSourceInfos()) {
                                                        Source source = new Source(issue, sourceInfo);
                                                        sources.add(source);
                                                    }
                                                    
                                                    if (issue != null) {
                                                        if (!TextUtils.isEmpty(issue.getSku())) {
                                                            issuesSkus.add(issue.getSku());
                                                        }
                                                    }
                                                }
                                            }
                                            // Nothing is written when no issue could be built, so
                                            // stored sources stay as they were.
                                            if (!this.issues.isEmpty()) {
                                                KioskKitController.this.deleteSourcesOf(pResult);
                                                KioskKitController.this.saveIssues(this.issues);
                                                KioskKitController.this.saveSources(sources);
                                                KioskKitProductController.getInstance().updatePricesForIssues(context, issuesSkus);
                                            }
                                            
                                        } else {
                                            // A successful but empty answer is reported to the
                                            // listener as NoIssuesError.
                                            this.resultError = KioskKitController.this.errorFactory
                                                    .getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    if (pListener != null) {
                                        pListener.onIssuesUpdated(pTitle, this.issues, this.resultError);
                                    }
                                }
                            }.submit();
                        }
                    });
                }
            }
        });
    }

    /*********************************************************************************************/
    // PUSH NOTIFICATIONS
    /*********************************************************************************************/

    public final void requestPushSubscribe(String senderId, final KioskKitPushNotificationsSubscriptionListener pListener) {
        this.requestPushSubscribe(senderId, null, pListener);
    }

    public final void requestPushSubscribe(final String senderId, final List<String> pChannels, final KioskKitPushNotificationsSubscriptionListener pListener) {
        // Set before anything else, and every path below ends with finishPushRequest, which clears
        // it and tells any waiting caller.
        this.pushRequestInProgress.set(true);

        // Registers with the push store first and only then subscribes on the server; the
        // registration id is stored only when both steps succeed.
        if (this.pushManager != null) {
            this.pushManager.requestRegister(senderId, new PushManager.PushRegisterListener() {

                @Override
                public void onPushRegisterFailed(int pMode) {
                    // For testers, the push token file kept in the external cache is deleted when
                    // registration fails.
                    if (KioskKitController.this.isTester()) {
                        // Let's wipe the push token if it's a testing session.
                        File f = new File(KioskKitController.this.context.getExternalCacheDir() + File.separator + "push_token.txt");
                        f.delete();
                    }

                    if (pListener != null) {
                        ConnectionError.ConnectionErrorType errorType = ConnectionError.ConnectionErrorType.PushServiceError;
                        // Push service modes map to matching error types, and any other mode
                        // becomes PushServiceError.
                        switch (pMode) {
                            case PushManager.PUSH_SERVICE_MISSING:
                                errorType = ConnectionError.ConnectionErrorType.PushServiceMissing;
                                break;
                            case PushManager.PUSH_SERVICE_VERSION_UPDATE_REQUIRED:
                                errorType = ConnectionError.ConnectionErrorType.PushServiceUpdateRequired;
                                break;
                            case PushManager.PUSH_SERVICE_DISABLED:
                                errorType = ConnectionError.ConnectionErrorType.PushServiceDisabled;
                                break;
                            case PushManager.PUSH_SERVICE_INVALID:
                                errorType = ConnectionError.ConnectionErrorType.PushServiceInvalid;
                                break;
                            default:
                                break;
                        }
                        ConnectionError error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(errorType);
                        pListener.onPushNotificationsSubscriptionFailed(error);
                    }

                    // Called even without a listener, so a caller waiting in
                    // isPushNotificationRequestProgressing is not left waiting.
                    KioskKitController.this.finishPushRequest();
                }

                @Override
                public void onPushRegisterCompleted(final String pRegistrationId) {
                    if (KioskKitController.this.isTester()) {
                        // Keep the push token in a file during a testing session.
                        FileUtils.createSimpleLogFile(KioskKitController.this.context, KioskKitController.this.context.getExternalCacheDir() + File.separator
                                + "push_token.txt", "SenderId : " + senderId + "\nToken : " + pRegistrationId);
                    }

                    // The server subscription waits for initialization, since registration may end
                    // before the connection helper is ready.
                    final Runnable setupAfterNetworkIsOpened = new Runnable() {

                        @Override
                        public void run() {
                            KioskKitController.this.connectionHelper.subscribeToNotifications(pRegistrationId, pChannels,
                                    new OnNotificationSubscribedListener() {

                                        @Override
                                        public void onNotificationSubscribed(ConnectionError pError) {

                                            if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                                // Save the registration id and the app version in SharedPreferences
                                                SharedPreferences settings = KioskKitController.this.context.getSharedPreferences(
                                                        KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
                                                // The app version code is saved with the id, so
                                                // getPushRegistrationId ignores an id registered by
                                                // another version of the app.
                                                int appVersion = KioskKitController.this.getAppVersionCode(KioskKitController.this.context);

                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("PushRegistrationIdKey", pRegistrationId);
                                                editor.putInt("PushApplicationIdKey", appVersion);
                                                editor.commit();

                                                if (pListener != null) {
                                                    pListener.onPushNotificationsSubscriptionCompleted();
                                                }
                                            } else {
                                                if (pListener != null) {
                                                    pListener.onPushNotificationsSubscriptionFailed(pError);
                                                }
                                            }

                                            // The push request ends after the server's answer,
                                            // whether it succeeded or not.
                                            KioskKitController.this.finishPushRequest();
                                        }
                                    });
                        }
                    };

                    KioskKitController.this.runWhenInitialized(setupAfterNetworkIsOpened);
                }
            });

        } else {
            // If there is no push manager then no push notification.
            if (pListener != null) {
                // Without a push manager the subscription fails at once with BadMarketPlaceError.
                pListener.onPushNotificationsSubscriptionFailed(ConnectionErrorFactory.getInstance(this.context).getError(
                        ConnectionError.ConnectionErrorType.BadMarketPlaceError));
            }

            this.finishPushRequest();
        }
    }

    public final void requestPushChannelUpdate(final List<String> pChannels, final KioskKitPushNotificationsSubscriptionListener pListener) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // Only the server's channel list changes. No store registration happens, and
                // pushRequestInProgress is not touched.
                KioskKitController.this.connectionHelper.updateNotificationsChannels(pChannels, new OnNotificationSubscribedListener() {

                    @Override
                    public void onNotificationSubscribed(ConnectionError pError) {
                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            if (pListener != null) {
                                pListener.onPushNotificationsSubscriptionCompleted();
                            }
                        } else {
                            if (pListener != null) {
                                pListener.onPushNotificationsSubscriptionFailed(pError);
                            }
                        }
                    }
                });
            }
        });
    }

    public final void requestPushUnsubscribe(final KioskKitPushNotificationsUnsubscriptionListener pListener) {
        // Like subscribe, it sets the in-progress flag first, and every path ends with
        // finishPushRequest.
        this.pushRequestInProgress.set(true);
        if (this.pushManager != null) {
            String registrationId = this.getPushRegistrationId();
            // With no valid stored registration id (none saved, or saved by another app version),
            // the device counts as already unsubscribed, and the store is not contacted.
            if (!TextUtils.isEmpty(registrationId)) {
                this.pushManager.requestUnregister(new PushManager.PushUnregisterListener() {

                    @Override
                    public void onPushUnregisterFailed(int pMode) {
                        if (pListener != null) {
                            ConnectionError.ConnectionErrorType errorType = ConnectionError.ConnectionErrorType.PushServiceError;
                            switch (pMode) {
                                case PushManager.PUSH_SERVICE_MISSING:
                                    errorType = ConnectionError.ConnectionErrorType.PushServiceMissing;
                                    break;
                                case PushManager.PUSH_SERVICE_VERSION_UPDATE_REQUIRED:
                                    errorType = ConnectionError.ConnectionErrorType.PushServiceUpdateRequired;
                                    break;
                                case PushManager.PUSH_SERVICE_DISABLED:
                                    errorType = ConnectionError.ConnectionErrorType.PushServiceDisabled;
                                    break;
                                case PushManager.PUSH_SERVICE_INVALID:
                                    errorType = ConnectionError.ConnectionErrorType.PushServiceInvalid;
                                    break;
                                default:
                                    break;
                            }
                            ConnectionError error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(errorType);
                            pListener.onPushNotificationsUnsubscriptionFailed(error);
                        }

                        KioskKitController.this.finishPushRequest();
                    }

                    @Override
                    public void onPushUnregisterCompleted() {
                        final Runnable setupAfterNetworkIsOpened = new Runnable() {

                            @Override
                            public void run() {
                                KioskKitController.this.connectionHelper.unsubscribeToNotifications(new OnNotificationUnsubscribedListener() {

                                    @Override
                                    public void onNotificationUnsubscribed(ConnectionError pError) {
                                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                            SharedPreferences settings = KioskKitController.this.context.getSharedPreferences(
                                                    KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
                                            int appVersion = KioskKitController.this.getAppVersionCode(KioskKitController.this.context);

                                            SharedPreferences.Editor editor = settings.edit();
                                            // The id is cleared to an empty string, which
                                            // isSubscribedToNotifications reads as not subscribed.
                                            editor.putString("PushRegistrationIdKey", "");
                                            editor.putInt("PushApplicationIdKey", appVersion);
                                            editor.commit();

                                            if (pListener != null) {
                                                pListener.onPushNotificationsUnsubscriptionCompleted();
                                            }
                                        } else {
                                            if (pListener != null) {
                                                pListener.onPushNotificationsUnsubscriptionFailed(pError);
                                            }
                                        }

                                        KioskKitController.this.finishPushRequest();
                                    }
                                });
                            }
                        };

                        KioskKitController.this.runWhenInitialized(setupAfterNetworkIsOpened);
                    }
                });
            } else {
                // If there is no registration id then no push but it is
                // considered as unsubscribed
                if (pListener != null) {
                    pListener.onPushNotificationsUnsubscriptionCompleted();
                }

                KioskKitController.this.finishPushRequest();
            }
        } else {
            // If there is no push manager then no push notification.
            if (pListener != null) {
                pListener.onPushNotificationsUnsubscriptionFailed(ConnectionErrorFactory.getInstance(this.context).getError(
                        ConnectionError.ConnectionErrorType.BadMarketPlaceError));
            }

            this.finishPushRequest();
        }
    }

    public final void requestPushLocationUpdate(final KioskKitPushNotificationsUpdateListener pListener) {
        // The location comes from the network provider; a failure is reported as
        // LocationUnavailable. Push location requests leave pushRequestInProgress unchanged.
        LocationUtils.getCurrentLocationWithNetwork(this.context, new LocationUtils.GetCurrentLocationListener() {

            @Override
            public void onGetCurrentLocationFailed() {
                ConnectionError error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(
                        ConnectionError.ConnectionErrorType.LocationUnavailable);
                if (pListener != null) {
                    pListener.onPushNotificationsUpdateFailed(error);
                }
            }

            @Override
            public void onGetCurrentLocation(final Location pLocation) {
                final Runnable setupAfterNetworkIsOpened = new Runnable() {

                    @Override
                    public void run() {
                        KioskKitController.this.connectionHelper.updateNotificationsLocation(pLocation, new OnNotificationUpdateListener() {

                            @Override
                            public void onNotificationUpdate(ConnectionError pError) {
                                if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    if (pListener != null) {
                                        pListener.onPushNotificationsUpdateCompleted();
                                    }
                                } else {
                                    if (pListener != null) {
                                        pListener.onPushNotificationsUpdateFailed(pError);
                                    }
                                }
                            }
                        });
                    }
                };

                // The server call waits for initialization, since the location may arrive before
                // the connection helper is ready.
                KioskKitController.this.runWhenInitialized(setupAfterNetworkIsOpened);
            }
        });
    }

    public final void requestPushLocationCancel(final KioskKitPushNotificationsUpdateListener pListener) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // Sending a null location asks the server to drop the stored location.
                KioskKitController.this.connectionHelper.updateNotificationsLocation(null, new OnNotificationUpdateListener() {

                    @Override
                    public void onNotificationUpdate(ConnectionError pError) {
                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            if (pListener != null) {
                                pListener.onPushNotificationsUpdateCompleted();
                            }
                        } else {
                            if (pListener != null) {
                                pListener.onPushNotificationsUpdateFailed(pError);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * When no push request is running, the listener is called at once and dropped; otherwise
     * finishPushRequest calls it later.
     */
    public final void isPushNotificationRequestProgressing(KioskKitPushNotificationsRequestProgressingListener pListener) {

        this.pushProgressListener = pListener;

        if (!this.pushRequestInProgress.get()) {
            this.finishPushRequest();
        }
    }

    /**
     * The waiting listener is called at most once and then cleared, and the flag is reset only
     * after that call.
     */
    private void finishPushRequest() {
        if (this.pushProgressListener != null) {
            this.pushProgressListener.onPushNotificationsRequestProgressingCompleted();
            this.pushProgressListener = null;
        }

        this.pushRequestInProgress.set(false);
    }

    /**
     * The creator class is handed to PushListenersManager only when a push manager exists; the
     * return value says whether it was.
     */
    public final boolean addPushNotificationListenerCreator(Class<? extends IPushNotificationListenerCreator> pIPushNotificationListenerCreatorClass) {
        boolean result = false;

        if (this.pushManager != null) {
            PushListenersManager.addPushNotificationListenerCreator(context, pIPushNotificationListenerCreatorClass);
            result = true;
        }

        return result;
    }

    public final boolean removePushNotificationListenerCreator(Class<? extends IPushNotificationListenerCreator> pIPushNotificationListenerCreatorClass) {

        if (this.pushManager != null) {
            return PushListenersManager.removePushNotificationListenerCreator(context, pIPushNotificationListenerCreatorClass);
        }

        return false;
    }

    /*********************************************************************************************/
    // FEATURED ITEMS
    /*********************************************************************************************/

    public final void requestFeaturedItems(final String pFeaturedItemKey, final String pLocale, final KioskKitFeaturedItemListener pListener) {

        // An empty key falls back to "phone" or "tablet" depending on the device type, and an
        // empty locale to the default locale's language code, e.g. "en".
        final String key = !TextUtils.isEmpty(pFeaturedItemKey) ? pFeaturedItemKey : this.getDefaultFeaturedItemKey();
        final String locale = !TextUtils.isEmpty(pLocale) ? pLocale : Locale.getDefault().getLanguage();

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                KioskKitController.this.connectionHelper.getFeaturedItems(key, locale, new FeaturedItemInfoListener() {

                    @Override
                    public void onFeaturedItemsRetrieved(String pIdKey, String pLocale, List<FeaturedItemInfo> pResult, ConnectionError pError) {

                        List<FeaturedItem> featuredItems = new ArrayList<FeaturedItem>();

                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            for (FeaturedItemInfo featuredItemInfo : pResult) {
                                featuredItems.add(new FeaturedItem(featuredItemInfo));
                            }

                            // The key returned by the server is preferred, so the cached rows
                            // match what the server actually answered for.
                            final String key = !TextUtils.isEmpty(pIdKey) ? pIdKey : KioskKitController.this.getDefaultFeaturedItemKey();
                            final List<Object> keyList = new ArrayList<Object>();
                            keyList.add(key);

                            synchronized (KioskKitController.this.dataController) {
                                // Stored items for the key are deleted even when the answer is
                                // empty, so an empty answer clears the key's cache.
                                KioskKitController.this.dataController.getFeaturedItemDao().delete("key", keyList, null, null);
                            }

                            if (!featuredItems.isEmpty()) {
                                synchronized (KioskKitController.this.dataController) {
                                    KioskKitController.this.dataController.getFeaturedItemDao().createOrUpdate(featuredItems);
                                }
                            }
                        }

                        // The listener also gets the empty list on error, and the cache is left
                        // unchanged in that case.
                        if (pListener != null) {
                            pListener.onFeaturedItemsRetrieved(pIdKey, pLocale, featuredItems, pError);
                        }
                    }
                });
            }
        });
    }

    /**
     * @deprecated Use {@link #requestFeaturedItems(String, String, KioskKitFeaturedItemListener)}
     */
    @Deprecated
    public final void requestFeaturedItemsForKey(final String pFeaturedItemKey, final String pLocale) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // An empty key or locale is ignored, and no listener is called.
                if (!TextUtils.isEmpty(pFeaturedItemKey) && !TextUtils.isEmpty(pLocale)) {
                    KioskKitController.this.connectionHelper.getFeaturedItemsWithKey(pFeaturedItemKey, pLocale,
                            new OnConnectionHelperFeaturedItemsListener() {

                                @Override
                                public void onGetFeaturedItems(List<com.ralvavan.dp.connection.model.FeaturedItem> pFeaturedItems, ConnectionError pError) {
                                    // Only a non-empty successful answer is cached, while the
                                    // listeners are told in every case.
                                    if (pError.getType() == ConnectionError.ConnectionErrorType.NoError && pFeaturedItems.size() > 0) {
                                        KioskKitController.this.saveFeaturedItems(pFeaturedItemKey, pLocale, pFeaturedItems);
                                    }

                                    for (KioskKitFeaturedItemsListener listener : KioskKitController.this.featuredItemsListeners) {
                                        listener.onFeaturedItemsRetrieved(pFeaturedItems, pFeaturedItemKey, pLocale, pError);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * @deprecated Use {@link #requestFeaturedItems(String, String, KioskKitFeaturedItemListener)}
     */
    @Deprecated
    public final void requestFeaturedItems(final String pFeaturedItemKey, final String pLocale, final OnConnectionHelperFeaturedItemsListener pListener) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(pFeaturedItemKey) && !TextUtils.isEmpty(pLocale)) {
                    KioskKitController.this.connectionHelper.getFeaturedItemsWithKey(pFeaturedItemKey, pLocale, pListener);
                }
            }
        });
    }

    /*********************************************************************************************/
    // StoreModel
    /*********************************************************************************************/

    public final void requestStoreModel(final String pStoreModelId, final KioskKitStoreModelListener pListener) {

        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // The locale sent is always the device's default language.
                KioskKitController.this.connectionHelper.getStoreModel(pStoreModelId, Locale.getDefault().getLanguage(), new OnStoreModelInfoRetrievedListener() {

                    @Override
                    public void onStoreModelInfoRetrieved(StoreModelInfo pResult, HashMap<String, Object> pRequesterInfos, ConnectionError pError) {
                        StoreModel storeModel = null;
                        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            storeModel = new StoreModel(pResult);

                            List<StoreElement> elements = new ArrayList<StoreElement>();
                            for (StoreElementInfo pStoreElementInfo : pResult.getElements()) {

                                StoreElement element = new StoreElement(storeModel, pStoreElementInfo);
                                elements.add(element);
                            }

                            if (pResult != null) {
                                // Elements of the stored model whose id is missing from the answer
                                // are deleted, and the rest are written again below. Stored
                                // {a,b,c} with answer {b,d} deletes a and c, then saves b and d.
                                StoreModel previousModel = KioskKitController.this.getStoreModel(pResult.getId(), pResult.getLocale());

                                List<StoreElement> previousElements = previousModel != null ? previousModel.getStoreElements() : new ArrayList<StoreElement>();
                                List<StoreElement> yetOutdatedElements = new ArrayList<StoreElement>();

                                for (StoreElement previousElement : previousElements) {
                                    boolean isPreviousElementOutdated = true;

                                    for (StoreElementInfo newStoreElementInfo : pResult.getElements()) {
                                        isPreviousElementOutdated = (isPreviousElementOutdated && !newStoreElementInfo.getId().contentEquals(
                                                previousElement.getId()));

                                    }

                                    if (isPreviousElementOutdated) {
                                        yetOutdatedElements.add(previousElement);
                                    }
                                }

                                KioskKitController.this.deleteStoreElements(yetOutdatedElements);
                            }

                            // The model is written under the data controller lock, like every
                            // other write in this class.
                            synchronized (KioskKitController.this.dataController) {
                                KioskKitController.this.dataController.getStoreModelDao().createOrUpdate(storeModel);
                            }

                            if (!elements.isEmpty()) {
                                synchronized (KioskKitController.this.dataController) {
                                    KioskKitController.this.dataController.getStoreElementDao().createOrUpdate(elements);
                                }
                            }
                        }

                        // On error the listener receives a null model and nothing is written.
                        if (pListener != null) {
                            pListener.onStoreModelRetrieved(storeModel, pError);
                        }

                    }
                });
            }
        });
    }

    /*********************************************************************************************/
    // SEARCH meth
    /*********************************************************************************************/

    public final void requestIssuesWithSearchTerm(final String pSearchTerm) {

        // An empty search term is ignored, and no listener is called.
        if (!TextUtils.isEmpty(pSearchTerm)) {
            // Online, the search goes to the server through a request object. Offline, the local
            // store is searched on a background task and the result is reported as NoError.
            if (Internet.checkInternetConnection(this.context)) {
                this.runWhenInitialized(new IssueSearchRequest(this, pSearchTerm));
            } else {
                new BaseAsyncTask<Void, Void, Void>() {

                    List<Issue> mLocalFoundIssues;

                    @Override
                    protected Void doInBackground(Void... params) {
                        this.mLocalFoundIssues = new ArrayList<Issue>();
                        this.mLocalFoundIssues.addAll(KioskKitController.this.performLocalSearchWithTerm(pSearchTerm));

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        for (KioskKitSearchIssuesListener listener : KioskKitController.this.searchIssuesListeners) {
                            listener.onIssuesWithSearchTermRetrieved(this.mLocalFoundIssues, pSearchTerm, KioskKitController.this.errorFactory
                                    .getError(ConnectionError.ConnectionErrorType.NoError));
                        }

                    }
                }.submit();
            }
        }
    }

    /**
     * Splits the term on spaces and keeps an issue when every word appears, ignoring case, in its
     * name, its description or one of its string metadata values. "cars 2019" keeps an issue whose
     * name contains "Cars" and whose description contains "2019". A term made only of spaces gives
     * no words, and every issue matches.
     */
    public final List<Issue> performLocalSearchWithTerm(String pSearchTerm) {
        List<Issue> foundIssues = new ArrayList<Issue>();

        StringTokenizer tokenizer = new StringTokenizer(pSearchTerm, " ");
        List<String> words = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            String word = tokenizer.nextElement().toString();

            if (!TextUtils.isEmpty(word)) {
                words.add(word);
            }
        }
        // The search reads every stored issue, newest publication first.
        for (Issue issue : this.getAllIssues()) {
            boolean containsAllWord = true;
            for (String token : words) {
                if (KioskKitController.issueMatchesTerm(issue, token) || foundIssues.contains(issue)) {
                    containsAllWord = containsAllWord & true;
                } else {
                    containsAllWord = containsAllWord & false;
                }
            }

            if (containsAllWord) {
                foundIssues.add(issue);
            }
        }

        return foundIssues;
    }

    /**
     * Matches ignore case, using the default locale for lower-casing.
     */
    private static boolean issueMatchesTerm(Issue pIssue, String pTags) {
        String lowerCaseTags = pTags.toLowerCase(Locale.getDefault());

        // search in issue name
        String lowerCaseName = pIssue.getName().toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(lowerCaseName) && lowerCaseName.contains(lowerCaseTags)) {
            return true;
        }

        // search in issue description
        String lowerCaseDescription = pIssue.getDescription().toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(lowerCaseDescription) && lowerCaseDescription.contains(lowerCaseTags)) {
            return true;
        }
        // search in meta data
        if (pIssue.getMetaDatas() != null && pIssue.getMetaDatas().size() > 0) {
            // Only metadata values that are lists are searched, and only their String entries;
            // other value types never match.
            for (final String key : pIssue.getMetaDatas().keySet()) {
                if (pIssue.getMetaDatas().get(key) instanceof ArrayList<?>) {
                    ArrayList<?> metaDataArray = (ArrayList<?>) pIssue.getMetaDatas().get(key);
                    if (metaDataArray != null && metaDataArray.size() > 0) {
                        for (final Object obj : metaDataArray) {
                            if (obj instanceof String) {
                                String value = (String) obj;
                                if (!TextUtils.isEmpty(value) && value.toLowerCase(Locale.getDefault()).contains(lowerCaseTags)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /*********************************************************************************************/
    // VOUCHER
    /*********************************************************************************************/
    public final void requestUseVoucher(final String pCode, final KioskKitVoucherListener pListener) {
        // Unlike most requests this does not wait for initialization. A null listener drops the
        // result.
        this.connectionHelper.useVouncherCode(pCode, new VoucherListener() {

            @Override
            public void onVoucherFinished(String pResultCode, ConnectionError pError) {
                if (pListener != null) {
                    if (pError.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                        pListener.onUseVoucherCompleted(pCode);
                    } else {
                        pListener.onUseVoucherFailed(pCode, pError);
                    }
                }
            }
        });
    }

    /*********************************************************************************************/
    // DATABASE
    /*********************************************************************************************/

    /******************************************************/
    // Issues
    /*****************************************************/

    public final void saveIssue(Issue pIssue) {
        this.saveIssue(pIssue, true);
    }

    /**
     * An issue that is not acquired and is sold out or removed from sale is deleted instead of
     * saved.
     */
    public final void saveIssue(Issue pIssue, boolean keepRead) {
        if (pIssue != null) {
            if (!pIssue.isAcquired() && (pIssue.getAvailability() == IssueAvailability.RemoveFromSale || pIssue.getAvailability() == IssueAvailability.SoldOut)) {
                this.deleteIssue(pIssue);
            } else {
                // With keepRead, the stored copy's read flag and read date are carried over, so a
                // refresh from the server doesn't reset what the user has read. A null stored read
                // date leaves the new one in place.
                if (keepRead) {
                    Issue prevIssue = KioskKitController.this.getIssue(pIssue.getId());
                    if (prevIssue != null) {
                        if (prevIssue.getReadDate() != null) {
                            pIssue.setReadDate(prevIssue.getReadDate());
                        }
                        pIssue.setRead(prevIssue.isRead());
                    }
                }

                // Writes hold the data controller's lock, shared with every other write in this
                // class.
                synchronized (this.dataController) {
                    this.dataController.getIssueDao().createOrUpdate(pIssue);
                }
            }
        }
    }

    public final void saveIssues(List<Issue> pIssues) {
        this.saveIssues(pIssues, true);
    }

    /**
     * Deletes, and removes from the caller's list, each issue that is not acquired and is sold out
     * or removed from sale, then writes the rest in one call. The caller's list must be
     * modifiable, and afterwards it holds only the saved issues.
     */
    public final void saveIssues(List<Issue> pIssues, boolean keepRead) {
        if (pIssues != null && !pIssues.isEmpty()) {
            for (Iterator<Issue> it = pIssues.iterator(); it.hasNext();) {
                Issue pIssue = it.next();
                if (!pIssue.isAcquired() && (pIssue.getAvailability() == IssueAvailability.RemoveFromSale || pIssue.getAvailability() == IssueAvailability.SoldOut)) {
                    it.remove();
                    this.deleteIssue(pIssue);
                }
            }

            // With keepRead, the trigger carries over stored read values as each row is written.
            KeepOldReadValuesTrigger trigger = null;
            if (keepRead) {
                trigger = new KeepOldReadValuesTrigger();
            }

            synchronized (this.dataController) {
                this.dataController.getIssueDao().createOrUpdate(pIssues, trigger);
            }
        }
    }

   

    public final List<Issue> getIssues(int pLimit) {
        return this.getIssues(pLimit, null);
    }

    public final List<Issue> getIssues(int pLimit, HashMap<String, Object> pConditions) {
        return this.getIssues(pLimit, pConditions, IssueAvailability.All);
    }

    public final List<Issue> getIssues(int pLimit, HashMap<String, Object> pConditions, IssueAvailability pAvailability) {
        return this.getIssues(pLimit, pConditions, pAvailability, "publicationDate", false);
    }

    /**
     * Queries stored issues with the given conditions, order and limit; callers pass -1 to get
     * every row. A filter other than All adds an "available" condition to the caller's map, so the
     * same map reused later still carries it.
     */
    public final List<Issue> getIssues(long pLimit, HashMap<String, Object> pConditions, IssueAvailability pAvailability, String pOrderBy, boolean pAscending) {
        if (pConditions == null) {
            pConditions = new HashMap<String, Object>();
        }

        // The available column holds the availability code: any availability other than All is
        // queried by its own code.
        if (pAvailability != null && pAvailability != IssueAvailability.All) {
            pConditions.put("available", pAvailability.getIssueAvailability());
        }

        List<Issue> issues = KioskKitController.this.dataController.getIssueDao().query(pConditions, pOrderBy, pAscending, pLimit);

        return issues;
    }

    /**
     * True only when exactly one row with that id was deleted.
     */
    private boolean deleteIssue(Issue pIssue) {
        boolean issueRemoved = true;

        int issueRemovedRows = KioskKitController.this.dataController.getIssueDao().delete("id", pIssue.getId());

        issueRemoved &= issueRemovedRows == 1;

        return issueRemoved;
    }

    /**
     * Each issue is deleted separately, outside the data controller lock.
     */
    public final void deleteIssues(List<Issue> pIssues) {
        
            for (Issue issue : pIssues) {
                this.dataController.getIssueDao().delete("id", issue.getId());
            }
    }

    /**
     * Earliest publication date among issues ready for sale, or null when there are none.
     */
    public final Date getFirstDate() {
        Date firstDate = null;

        List<Issue> issues = this.getIssues(-1L, null, IssueAvailability.ReadyForSale, "publicationDate", true);

        if (issues != null && issues.size() > 0) {
            firstDate = issues.get(0).getPublicationDate();
        }

        return firstDate;
    }

    /**
     * Newest ready-for-sale issue, found by sorting by publication date, newest first.
     */
    public final Issue getLastIssue() {
        Issue lastIssue = null;

        List<Issue> issues = this.getIssues(-1L, null, IssueAvailability.ReadyForSale, "publicationDate", false);
        if (issues != null && issues.size() > 0) {
            lastIssue = issues.get(0);
        }

        return lastIssue;
    }

    public final List<Issue> getAllIssues() {
        return this.getIssues(-1);
    }

    /**
     * Acquired issues of every availability, newest first.
     */
    public final List<Issue> getPurchasedIssues() {
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("acquired", true);
        return this.getIssues(-1L, conditions, IssueAvailability.All, "publicationDate", false);
    }

    /**
     * Issues both acquired and in the library, newest first.
     */
    public final List<Issue> getInLibraryIssues() {
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("inLibrary", true);
        conditions.put("acquired", true);
        return this.getIssues(-1L, conditions, IssueAvailability.All, "publicationDate", false);
    }
    
    public final long numberOfinLibraryIssues() {
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("acquired", true);
        conditions.put("inLibrary", true);
        return this.dataController.getIssueDao().countQuery(conditions, null);
    }

    public final List<Issue> getIssuesBetweenDates(Date pDateBegin, Date pDateEnd) {

        return this.dataController.getIssueDao().queryBetween("publicationDate", pDateBegin, pDateEnd, "publicationDate", true, -1L);
    }

    /**
     * Marks a request for the month of the date given in parameter and requests all titles.
     * 
     * @param pDate
     *            date which will define the wanted month
     */
    public final void updateIssuesForMonthInDate(final Date pDate) {

        issueRequestType = ControllerIssueRequestType.ControllerIssueRequestMonth;
        requestDate = pDate;

        runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                connectionHelper.getAllTitles(new AllTitlesListener() {

                    @Override
                    public void onAllTitlesFinished(List<TitleInfo> pTitleInfos, ConnectionError pError) {
                        Date date = requestDate;
                    }
                });

            }
        });
    }

    /**
     * Marks a request for the last year from the date given in parameter.
     * 
     * @param pDate
     *            date which will define the beginning date
     */
    public final void updateIssuesForYearInDate(Date pDate) {

        KioskKitController.this.issueRequestType = ControllerIssueRequestType.ControllerIssueRequestYear;
        KioskKitController.this.requestDate = pDate;
    }

    /**
     * A null or empty id gives null without a query.
     */
    public final Issue getIssue(String jPhoneID) {
        Issue issue = null;
        if (jPhoneID != null && jPhoneID.length() > 0) {
            List<Issue> issues = this.dataController.getIssueDao().queryEqual("id", jPhoneID);
            if (issues.size() > 0) {
                issue = issues.get(0);
            }

        }

        return issue;
    }

    /**
     * Read through the stored title's issue collection; an unknown or empty title id gives an
     * empty list.
     */
    public final List<Issue> getIssueForTitleWithId(String pTitleId) {
        List<Issue> arrayIssues = new ArrayList<Issue>();

        if (!TextUtils.isEmpty(pTitleId)) {
            List<Title> titles = this.dataController.getTitleDao().queryEqual("id", pTitleId);
            if (titles.size() > 0) {
                Title title = titles.get(0);
                if (title.getIssues().size() > 0) {
                    arrayIssues.addAll(title.getIssues());
                }
            }
        }

        return arrayIssues;
    }

    /**
     * Null and empty skus are dropped before the query; the result is ordered by sku, highest
     * first.
     */
    public final List<Issue> getIssuesWithSkus(Set<String> pSkus) {
        List<Object> skus = new ArrayList<Object>();
        for (String sku : pSkus) {
            if (sku != null && sku.length() > 0) {
                skus.add(sku);
            }
        }
        return this.dataController.getIssueDao().query("sku", skus, "sku", false, null);
    }
    
    /**
     * Null and empty ids are dropped, and the result is newest first.
     */
    public final List<Issue> getIssuesWithIds(Set<String> issuesIds) {
        List<Object> ids = new ArrayList<Object>();
        for (String id : issuesIds) {
            if (id != null && id.length() > 0) {
                ids.add(id);
            }
            
        }
        
        return this.dataController.getIssueDao().query("id", ids, "publicationDate", false, null);
    }

    /**
     * Same id filtering, with the order given by the caller's map.
     */
    public final List<Issue> getIssuesWithIds(Set<String> pIssuesIds, HashMap<String, Boolean> pOrderByMap) {
        List<Object> ids = new ArrayList<Object>();
        for (String id : pIssuesIds) {
            if (id != null && id.length() > 0) {
                ids.add(id);
            }
            
        }
        
        return this.dataController.getIssueDao().query("id", ids, pOrderByMap, null);
    }
    
    public final Issue getIssueWithSku(String jPhoneSKU) {
        Issue issue = null;
        if (jPhoneSKU != null && jPhoneSKU.length() > 0) {
            List<Issue> issues = this.dataController.getIssueDao().queryEqual("sku", jPhoneSKU);
            if (issues.size() > 0) {
                issue = issues.get(0);
            }
        }
        return issue;
    }

    public final long numberOfPurchasedIssues() {
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("acquired", true);
        return this.dataController.getIssueDao().countQuery(conditions, null);
    }

    /**
     * True when at least one stored issue has this id.
     */
    public final boolean isIssueInDatabase(String pId) {
        boolean exists = false;

        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("id", pId);

        exists = this.dataController.getIssueDao().countQuery(conditions, null) > 0;

        return exists;
    }

    /**
     * Builds issues and their sources from the server infos, deletes the old sources with those
     * ids, saves issues and sources, and asks for prices of the skus found. A null or empty list
     * writes nothing and returns an empty list. saveIssues removes the issues it deletes from the
     * list, so the result lacks issues that are not acquired and are sold out or removed from
     * sale.
     */
    private List<Issue> saveIssuesForTitle(Title pTitle, List<IssueInfo> pIssuesInfos) {
        List<Issue> issues;
        if (pIssuesInfos != null && !pIssuesInfos.isEmpty()) {
            issues = new ArrayList<Issue>();
            List<Source> sources = new ArrayList<Source>();
            Set<String> issuesSkus = new HashSet<String>();

            Gson gson = new Gson();
            
            for (IssueInfo issueInfo : pIssuesInfos) {
                Issue issue = Issue.getIssueFromIssueInfo(issueInfo, pTitle, gson);

                issues.add(issue);

                for (SourceInfo sourceInfo : issueInfo.getSourceInfos()) {
                    Source source = new Source(issue, sourceInfo);
                    sources.add(source);
                }

                if (issue.getSku() != null && !TextUtils.isEmpty(issue.getSku())) {
                    issuesSkus.add(issue.getSku());
                }
            }
            this.deleteSourcesOf(pIssuesInfos);
            this.saveIssues(issues);
            this.saveSources(sources);
            KioskKitProductController.getInstance().updatePricesForIssues(this.context, issuesSkus);

        } else {
            issues = new ArrayList<Issue>();
        }

        return issues;
    }

    /**************************************/
    /* Titles */
    /*************************************/

    private void saveTitles(List<Title> pTitles) {
            // Titles are written under the data controller lock.
            synchronized (this.dataController) {
                this.dataController.getTitleDao().createOrUpdate(pTitles);
            }
    }

    private void saveTitle(Title pTitle) {
        synchronized (this.dataController) {
            this.dataController.getTitleDao().createOrUpdate(pTitle);
        }
    }

    /**
     * Deletes the title's issues, then its products, then the title row; each step's outcome is
     * and-ed into the result.
     */
    private boolean deleteTitle(Title pTitle) {
        boolean deletedTitle = true;
        for (Issue issue : pTitle.getIssues()) {
            deletedTitle &= this.deleteIssue(issue);
        }

        for (Product product : pTitle.getProducts()) {
            deletedTitle &= this.deleteProduct(product);
        }

        int deletedTitleRows = this.dataController.getTitleDao().delete("id", pTitle.getId());

        deletedTitle &= deletedTitleRows > 0;

        return deletedTitle;
    }

    /**
     * Every stored title, in the store's order.
     */
    public final List<Title> getTitles() {
        return this.dataController.getTitleDao().fetchAll();
    }

    public final List<Title> getTitlesSortedByName(boolean pAscending) {
        return this.getTitlesWithConditions(null, pAscending);
    }

    /**
     * A null condition map means all titles; the result is sorted by name.
     */
    public final List<Title> getTitlesWithConditions(HashMap<String, Object> pConditions, boolean pAscending) {
        if (pConditions == null) {
            pConditions = new HashMap<String, Object>();
        }

        List<Title> titles = this.dataController.getTitleDao().query(pConditions, "name", pAscending, -1L);

        return titles;
    }

    public final Title getTitleWithId(String pTitleId) {
        Title title = null;
        if (pTitleId != null && pTitleId.length() > 0) {
            List<Title> titles = this.dataController.getTitleDao().queryEqual("id", pTitleId);
            if (titles.size() > 0) {
                title = titles.get(0);
            }

        }

        return title;
    }

    /****************************************/
    /* Call Back Subscriptions */
    /**************************************/

    protected final void saveProduct(Product pProduct) {
        this.saveProduct(pProduct, false);
    }

    /**
     * Only products with a subscription interval other than "Unlimited" (exact match) are saved,
     * so products with a null interval are skipped. With keepSubscribedValues, a copy not marked
     * subscribed takes the subscribed flag of the stored row.
     */
    protected final void saveProduct(Product pProduct, boolean keepSubscribedValues) {
        if (pProduct != null && pProduct.getSubscriptionInterval() != null && !pProduct.getSubscriptionInterval().contentEquals("Unlimited")) {

            if (keepSubscribedValues && !pProduct.isSubscribed()) {
                Product previousProduct = KioskKitController.this.getProductWithId(pProduct.getId());
                if (previousProduct != null) {
                    pProduct.setSubscribed(previousProduct.isSubscribed());
                }
            }

            synchronized (this.dataController) {
                this.dataController.getProductDao().createOrUpdate(pProduct);
            }
        }
    }

    protected final void saveProducts(List<Product> pProducts) {
        this.saveProducts(pProducts, false);
    }

    /**
     * Same interval filter as saveProduct: intervals "Monthly", null and "Unlimited" leave only
     * the first product. The true flag keeps stored subscribed values through a trigger during the
     * write.
     */
    protected final void saveProducts(List<Product> pProducts, boolean keepSubscribedValues) {
        if (pProducts != null && !pProducts.isEmpty()) {

            List<Product> relevantProducts = new ArrayList<Product>();
            for (Product product : pProducts) {
                if (product.getSubscriptionInterval() != null && !product.getSubscriptionInterval().contentEquals("Unlimited")) {
                    relevantProducts.add(product);
                }
            }

            synchronized (this.dataController) {
                if (keepSubscribedValues) {
                    this.dataController.getProductDao().createOrUpdate(relevantProducts, new KeepProductSubscribedValueTrigger());
                } else {
                    this.dataController.getProductDao().createOrUpdate(relevantProducts);
                }
            }
        }
    }

    /**
     * Subscription products are deleted first, recursively, then the product itself when it has an
     * id.
     */
    private boolean deleteProduct(Product pProduct) {
        boolean deletedProduct = false;

        for (Product subProduct : pProduct.getSubscriptions()) {
            deletedProduct &= this.deleteProduct(subProduct);
        }

        if (pProduct.getId() != null) {
            int deletedProductRows = this.dataController.getProductDao().delete("id", pProduct.getId());

            deletedProduct &= deletedProductRows == 1;
        }

        return deletedProduct;
    }

    public final List<Product> getAllSubscribedProducts() {
        // Products whose "isSubscribed" column is true.
        return this.dataController.getProductDao().queryEqual("isSubscribed", true);
    }

    public final List<Product> getAllProducts() {
        return this.dataController.getProductDao().fetchAll();
    }

    public final Product getProductWithId(String pPhoneId) {
        Product product = null;

        if (pPhoneId != null && pPhoneId.length() > 0) {
            List<Product> products = this.dataController.getProductDao().queryEqual("id", pPhoneId);
            if (products.size() > 0) {
                product = products.get(0);
            }

        }

        return product;
    }

    public final Product getProductWithSku(String pSku) {
        Product product = null;

        if (pSku != null && pSku.length() > 0) {
            List<Product> products = this.dataController.getProductDao().queryEqual("sku", pSku);
            if (products.size() > 0) {
                product = products.get(0);
            }

        }

        return product;
    }

    public final Product getProductWithTypeOfIssue(String pIssueType) {
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("typeOfIssue", pIssueType);
        // First product of that issue type by ascending id, or null.
        List<Product> products = this.dataController.getProductDao().query(conditions, "id", true, 1L);

        if (products != null && !products.isEmpty()) {
            return products.get(0);
        }
        return null;
    }

    public final boolean hasSubscriptions() {
        HashMap<String, Object> conditionForSubscription = new HashMap<String, Object>();
        conditionForSubscription.put("kind", ProductKind.Subscription.getProductKind());

        HashMap<String, Object> conditionForInterval = new HashMap<String, Object>();
        conditionForInterval.put("subscriptionInterval", null);
        conditionForInterval.put("subscriptionInterval", "unlimited");

        return this.dataController.getProductDao().countQuery(conditionForSubscription, conditionForInterval) > 0;
    }

    public final List<Product> getSubscriptions() {
        HashMap<String, Object> conditionForSubscription = new HashMap<String, Object>();
        conditionForSubscription.put("kind", ProductKind.Subscription.getProductKind());

        HashMap<String, Object> conditionForInterval = new HashMap<String, Object>();
        conditionForInterval.put("subscriptionInterval", null);
        conditionForInterval.put("subscriptionInterval", "unlimited");

        return this.dataController.getProductDao().query(conditionForSubscription, conditionForInterval, "id", true, -1L);
    }

    public final List<Product> getAvailableSubscriptions() {
        // Testers get every subscription; other users only those with a non-empty price, i.e. one
        // already fetched from the store.
        List<Product> availableSubscriptionList = this.getSubscriptions();
        if (availableSubscriptionList == null) {
            availableSubscriptionList = new ArrayList<Product>();
        }

        if (!this.isTester()) {
            Iterator<Product> it = availableSubscriptionList.iterator();
            while (it.hasNext()) {
                if (TextUtils.isEmpty(it.next().getPrice())) {
                    it.remove();
                }
            }
        }

        return availableSubscriptionList;
    }

    public final boolean isSubscribed() {
        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("isSubscribed", true);
        // True when any stored product is marked subscribed.
        return this.dataController.getProductDao().countQuery(conditions, null) > 0;
    }

    /*********************************************************************************************/
    // SOURCES
    /*********************************************************************************************/

    public final List<Source> getAllSources() {
        return this.dataController.getSourceDao().query(null, "id", true, -1L);
    }

    /**
     * A null source is ignored; the write holds the data controller lock.
     */
    protected final void saveSource(Source source) {
        if (source != null) {
            synchronized (this.dataController) {
                this.dataController.getSourceDao().createOrUpdate(source);
            }
        }
    }

    protected final void saveSources(List<Source> sources) {
        if (sources != null && !sources.isEmpty()) {
            synchronized (this.dataController) {
                this.dataController.getSourceDao().createOrUpdate(sources);
            }
        }
    }

    /**
     * Deleted one by one by id, outside the data controller lock.
     */
    public final void deleteSources(List<Source> sources) {
            for (Source source : sources) {
                this.dataController.getSourceDao().delete("id", source.getId());
            }
    }

    /**
     * Deletes the sources whose ids the server infos list, in a single batch committed once; a
     * null or empty list does nothing.
     */
    final void deleteSourcesOf(List<IssueInfo> issues) {
        if (issues != null && !issues.isEmpty()) {
            SuperDao.Deleter deleter = this.dataController.getSourceDao().buildDeleter("id");

            try {
                if (deleter != null) {
                    for (IssueInfo issue : issues) {
                        for (SourceInfo sourceInfo : issue.getSourceInfos()) {
                            deleter.delete(sourceInfo.getId());
                        }
                    }
                    deleter.commit();
                } else {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
            } catch (Exception e) {
                // Source deletion failures are ignored.
            }
        }
    }

    /*********************************************************************************************/
    // Store Model
    /*********************************************************************************************/

    public final StoreModel getStoreModel(String pStoreModelId, String pLocale) {

        HashMap<String, Object> conditions = new HashMap<String, Object>();
        conditions.put("id", pStoreModelId);

        List<StoreModel> storeModels = this.dataController.getStoreModelDao().query(conditions, "id", true, -1L);

        // First stored model with that id, or null when none is stored.
        return storeModels.isEmpty() ? null : storeModels.get(0);
    }

    public final void deleteStoreElements(List<StoreElement> pStoreElementsToDelete) {
        synchronized (this.dataController) {
            for (StoreElement element : pStoreElementsToDelete) {
                // Elements are deleted by id from the store element table.
                this.dataController.getStoreElementDao().delete("id", element.getId());
            }
        }
    }

    /*********************************************************************************************/
    // Featured
    /*********************************************************************************************/

    public final List<FeaturedItem> getFeaturedItems(String pFeaturedItemKey) {
        // An empty key falls back to the device's default key; the items come ordered by their
        // "index" column.
        String key = !TextUtils.isEmpty(pFeaturedItemKey) ? pFeaturedItemKey : this.getDefaultFeaturedItemKey();
        HashMap<String, Object> mConditions = new HashMap<String, Object>();
        mConditions.put("key", key);

        List<FeaturedItem> featureItemList = null;
        synchronized (this.dataController) {
            featureItemList = this.dataController.getFeaturedItemDao().query(mConditions, "index", true, -1L);
        }

        return featureItemList;
    }

    public final List<FeaturedItem> getAllFeaturedItem() {

        synchronized (this.dataController) {
            return this.dataController.getFeaturedItemDao().query(null, "id", true, -1L);
        }
    }

    /**
     * @deprecated Use {@link #getFeaturedItems(String)}
     */
    @Deprecated
    public final void saveFeaturedItems(String pFeaturedItemKey, String pLocale, List<com.ralvavan.dp.connection.model.FeaturedItem> pFeaturedItems) {
        // The legacy cache stores the server's items as one Gson JSON string in shared
        // preferences, written with a synchronous commit.
        String featuredItemsAsString = new Gson().toJson(pFeaturedItems);
        String cacheId = pFeaturedItemKey + "_" + pLocale;

        // Save in shared preferences
        SharedPreferences.Editor editor = KioskKitController.this.context.getSharedPreferences(KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(KioskKitController.FEATURED_ITEM_CACHE_FOLDER_NAME + "-" + cacheId, featuredItemsAsString);
        editor.commit();
    }

    /**
     * @deprecated Use {@link #getFeaturedItems(String)}
     */
    @Deprecated
    public final List<com.ralvavan.dp.connection.model.FeaturedItem> getFeaturedItemsForKey(String pFeaturedItemKey, String pLocale) {

        // A missing or empty entry gives an empty, modifiable list.
        List<com.ralvavan.dp.connection.model.FeaturedItem> featuredItemresult = new ArrayList<com.ralvavan.dp.connection.model.FeaturedItem>();
        String cacheId = pFeaturedItemKey + "_" + pLocale;

        // Get shared preference by cacheId
        SharedPreferences settings = KioskKitController.this.context.getSharedPreferences(KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        String featuredItemsAsString = settings.getString(KioskKitController.FEATURED_ITEM_CACHE_FOLDER_NAME + "-" + cacheId, null);

        if (!TextUtils.isEmpty(featuredItemsAsString)) {
            Gson gson = new Gson();
            Type typeToken = new TypeToken<List<com.ralvavan.dp.connection.model.FeaturedItem>>() {
            }.getType();

            featuredItemresult = gson.fromJson(featuredItemsAsString, typeToken);
        }

        return featuredItemresult;
    }

    // *****************************************************************************************//
    // IN APP and PUSH NOTIF
    // *****************************************************************************************//

    public final boolean canRetrievePrices() {
        // False until the in-app manager exists.
        return this.inAppManager != null ? this.inAppManager.isItemDataSupported() : false;
    }

    public final boolean isPushSupported() {
        return this.pushManager != null ? this.pushManager.isPushSupported() : false;
    }

    public final boolean canRestoreInAppTransactions() {
        return this.inAppManager != null ? this.inAppManager.isRestoreTransactionsEnabled() : false;
    }

    /**
     * Buys an issue.
     */
    public final ConnectionError buyIssue(final Context pContext, final Issue pIssue, final KioskKitPurchaseListener pListener) {
        // Buys an issue according to its case: free issues and issues covered by a subscription
        // are added to the account directly. Testers may skip the store, and the rest go through
        // the in-app store. The returned error covers only checks made before anything is sent;
        // later outcomes reach the listener.
        ConnectionError result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        // First we buy the issue (inapp) then we add it to the user account on the server
        String productSku = null;
        
        // A free issue is treated as having no sku, which selects the free branch below.
        if (!pIssue.isFree()) {
        	productSku = pIssue.getSku();
        }
        
        // Offline, the listener is told NoConnectionError synchronously, and the same error is
        // returned.
        if (Internet.checkInternetConnection(pContext)) {
            if (TextUtils.isEmpty(productSku)) // Free issue : Add it to
                                               // user account
            {
                // A free issue is added with empty tokens. NoError is returned at once, and the
                // server's answer reaches the listener through KioskKitIssueAddedListener.
                this.runWhenInitialized(new Runnable() {

                    @Override
                    public void run() {
                        KioskKitController.this.connectionHelper.addIssueToCurrentAccount(pIssue.getId(), "", "", "", false, KioskKitController.this.createIssueAddedListener(pListener));
                    }
                });
            }

            // Issue acquirable via a subscription
            else if (pIssue.isAcquirableViaSubscription()) {

                // An issue covered by the user's subscription is added through the selected-issue
                // call, without store tokens.
                this.runWhenInitialized(new Runnable() {

                    @Override
                    public void run() {
                        KioskKitController.this.connectionHelper.addSelectedIssueToCurrentAccount(pIssue.getId(), KioskKitController.this.createIssueAddedListener(pListener));
                    }
                });

            }
            
            else if (this.isTester()) {
                // Testers choose in a dialog: yes adds the issue without the store, no goes
                // through the store, and cancelling reports UserCancelNoError to the listener.
                DialogUtils.showSimpleQuestionDial(pContext, 0, this.context.getString(R.string.afdpkk_buy_test_issue),
                        this.context.getString(R.string.afdpkk_you_are_about_to_buy_a_test_issue__do_you_want_to_bypass_the_appstore__), this.context.getString(R.string.yes),
                        this.context.getString(R.string.no), new DialogUtils.SimpleQuestionListener() {

                            @Override
                            public void dialogResponse(boolean pResponse, Object pParam) {
                                if (pResponse) {
                                    KioskKitController.this.connectionHelper.addIssueToCurrentAccount(pIssue.getId(), null, null, null, false,
                                            KioskKitController.this.createIssueAddedListener(pListener));
                                } else {
                                    KioskKitController.this.purchaseIssue(pIssue, pListener);

                                }
                            }

                            @Override
                            public void dialogCancelled(Object pParam) {
                                ConnectionError error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(
                                        ConnectionError.ConnectionErrorType.UserCancelNoError);

                                // a user cancel is not reported as a server error
                                pListener.onPurchaseFailed(null, error, false);
                            }
                        });
            } else {
                // Non-testers always pay through the store.
                result = this.purchaseIssue(pIssue, pListener);
            }

        } else {
            result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            pListener.onPurchaseFailed(null, result, true);
        }

        return result;
    }

    /**
     * Marks the issue as being bought, saves it, and asks the store to buy its sku. The issue and
     * title ids go along as purchase data. Without an in-app manager, ActionFailedError with a
     * configuration message is returned and sent to the listener.
     */
    private ConnectionError purchaseIssue(Issue pIssue, final KioskKitPurchaseListener pListener) {
        ConnectionError result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        String productSku = pIssue.getSku();
        String issueId = pIssue.getId();

        HashMap<String, String> issueData = new HashMap<String, String>();

        issueData.put("issueId", issueId);
        issueData.put("titleId", pIssue.getTitle().getId());

        // Build listener
        InnAppIssueValidator innAppIssueValidator = new InnAppIssueValidator(issueId, pListener);

        if (this.inAppManager != null) {
            // The buying flag is saved before the store call, so the UI can show the purchase as
            // in progress.
            pIssue.setBuying(true);
            this.saveIssue(pIssue);

            this.inAppManager.requestPurchase(productSku, InAppManager.InAppItemType.inapp, issueData, innAppIssueValidator);
        } else {
            result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            result.setAditionalMessage(this.context.getString(R.string.afdpkk_inapp_store_configuration_problem));

            pListener.onPurchaseFailed(null, result, true);
        }

        return result;
    }

    public final ConnectionError subscribeForProduct(Product pProduct, KioskKitPurchaseListener pListener) {
        return this.subscribeForProduct(pProduct, null, pListener);
    }

    /**
     * Buys a subscription.
     */
    public final ConnectionError subscribeForProduct(Product pProduct, String pTitleIdArg, KioskKitPurchaseListener pListener) {
        // Buys a subscription product; a null title id falls back to the first stored title. A
        // free product is added to the account straight away, with no connectivity check, while a
        // paid one goes through the store as a subscription. Offline, or without an in-app
        // manager, the listener is told the error synchronously and the same error is returned.
        ConnectionError result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        String productSku = pProduct.getSku();
        String subcriptionId = pProduct.getId();
        String titleId = pTitleIdArg;
        if (pTitleIdArg == null) {
            titleId = KioskKitController.this.getTitles().get(0).getId();
        }

        // First we buy the subscription (inapp) then
        // we add it to the user account on the server
        if (TextUtils.isEmpty(productSku)) // Subscription is free : Add it
                                           // to user account
        {
            // A free subscription goes through addSubscription, which also saves it as pending
            // until the server confirms.
            this.addSubscription(subcriptionId, titleId, "", "", "", false, pListener);
        } else if (Internet.checkInternetConnection(this.context)) {

            HashMap<String, String> issueData = new HashMap<String, String>();

            // The subscription and title ids go to the store with the purchase and come back in
            // the PurchaseData given to the validator.
            issueData.put("subscriptionId", pProduct.getId());
            issueData.put("titleId", pProduct.getTitle().getId());

            InnAppSubscriptionValidator innAppSubscriptionValidator = new InnAppSubscriptionValidator(subcriptionId, titleId, pListener);

            if (this.inAppManager != null) {
                this.inAppManager.requestPurchase(productSku, InAppManager.InAppItemType.subs, issueData, innAppSubscriptionValidator);
            } else {
                result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                result.setAditionalMessage(this.context.getString(R.string.afdpkk_inapp_store_configuration_problem));
                pListener.onPurchaseFailed(null, result, true);
            }

        } else {
            result = this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            pListener.onPurchaseFailed(null, result, true);
        }

        return result;
    }

    public final boolean isTransactionsRestoring() {
        return this.restoringTransactions.get();
    }

    /**
     * Restores the in app transactions. If the {@link InAppManager} object is not set, the listener receives an ActionFailedError.
     * 
     * @param pListener
     */
    public final void restoreInAppTransactions(final KioskKitRestoreTransactionsListener pListener) {
        // Restores store transactions one by one on a background thread, waiting for each server
        // answer before sending the next, and stops at the first error. Listeners get progress for
        // each restored transaction and a final outcome, and titles are then refreshed.
        this.restoringTransactions.set(true);

        if (this.inAppManager != null) {
            if (this.inAppManager.isRestoreTransactionsEnabled()) {

                // The store answer is processed on a background task, because the loop below
                // blocks while it waits.
                this.inAppManager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener() {

                    @Override
                    public void onTransactionsRestored(final List<TransactionData> pTransactions) {

                        new BaseAsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(final Void... pParams) {
                                KioskKitController.this.restoreError = ConnectionErrorFactory.getInstance(context).getError(ConnectionError.ConnectionErrorType.NoError);
                                // The final result is posted from onPostExecute.
                                KioskKitController.this.handler.post(new TransactionsRetrievedNotifier(KioskKitController.this, pListener, pTransactions,
                                        KioskKitController.this.restoreError));

                                // A store with no transactions to restore is reported at the end
                                // as NoTransactionsToRestore.
                                if (pTransactions.size() == 0) {
                                    KioskKitController.this.restoreError = ConnectionErrorFactory.getInstance(context).getError(
                                            ConnectionError.ConnectionErrorType.NoTransactionsToRestore);
                                } else {
                                    // Each server answer counts one transaction and stores its
                                    // error, waking the waiting loop.
                                    OnTransactionRestoredListener onTransationRestoredListener = new OnTransactionRestoredListener() {

                                        @Override
                                        public void onTransactionRestored(ConnectionError pError, String pIssueId) {
                                            KioskKitController.this.incrTransactionRestoredSync(pError);
                                        }
                                    };

                                    // Count, total and error are reset under the lock before the
                                    // first send, so an early answer can't be counted against
                                    // stale values.
                                    synchronized (KioskKitController.this.syncLock) {
                                        KioskKitController.this.restoredTransactionCount = 0;
                                        KioskKitController.this.transactionsToRestore = pTransactions.size();
                                        KioskKitController.this.restoreError = ConnectionErrorFactory.getInstance(context).getError(
                                                ConnectionError.ConnectionErrorType.NoError);
                                    }

                                    // Sends one transaction, waits for its answer, and moves on
                                    // only on success. With three transactions where the second
                                    // fails, the loop ends after two answers, the third is never
                                    // sent, and the final outcome is that error.
                                    while (KioskKitController.this.restoredTransactionCount < KioskKitController.this.transactionsToRestore
                                            && KioskKitController.this.restoreError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        // The index is read before the answer raises the count, so
                                        // progress reports are 0-based.
                                        final int transactionIndex = KioskKitController.this.restoredTransactionCount;
                                        final TransactionData transactionData = pTransactions.get(KioskKitController.this.restoredTransactionCount);

                                        // restoreTransaction posts its server call to the handler,
                                        // so it runs on another thread while this one waits.
                                        KioskKitController.this.restoreTransaction(transactionData.getReceipJson(), transactionData.getSignature(),
                                                transactionData.getApiVersion(), transactionData.isSandboxMode(), onTransationRestoredListener);

                                        KioskKitController.this.waitRestoreTransactionSync();

                                        // Progress is posted only for transactions the server
                                        // accepted.
                                        if (KioskKitController.this.restoreError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                            KioskKitController.this.handler.post(new Runnable() {

                                                @Override
                                                public void run() {

                                                    if (pListener != null) {
                                                        pListener.onTransactionRestoring(transactionData, transactionIndex,
                                                                KioskKitController.this.transactionsToRestore);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void pResult) {
                                super.onPostExecute(pResult);

                                // Titles are refreshed so restored purchases show up in the local
                                // store.
                                KioskKitController.this.requestAllTitles();
                                // The flag is cleared before the final outcome is posted, so a
                                // listener that checks isTransactionsRestoring sees false.
                                KioskKitController.this.restoringTransactions.set(false);
                                KioskKitController.this.notifyTransactionsRestored(pListener, KioskKitController.this.restoreError);
                            }
                        }.submit();
                    }

                    @Override
                    public void onTransactionsFailed(int pErrorCode, String pErrorMessage) {
                        // The store's code and message are not passed on; the listener only gets
                        // ActionFailedError.
                        ConnectionError error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(
                                ConnectionError.ConnectionErrorType.ActionFailedError);

                        KioskKitController.this.restoringTransactions.set(false);
                        KioskKitController.this.notifyTransactionsRestored(pListener, error);
                    }
                });
            } else {
                // The store can't restore transactions, so the listener gets ActionFailedError
                // with a message.
                ConnectionError error = this.errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                error.setAditionalMessage("Can't restore transactions from this market place.");

                this.restoringTransactions.set(false);
                this.notifyTransactionsRestored(pListener, error);
            }
        } else {
            // Without an in-app manager, the listener gets ActionFailedError with the store
            // configuration message.
            ConnectionError error = this.errorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            error.setAditionalMessage(this.context.getString(R.string.afdpkk_inapp_store_configuration_problem));

            this.restoringTransactions.set(false);
            this.notifyTransactionsRestored(pListener, error);
        }
    }

    /**
     * Retrieved item data on the products in pSkusSet
     */
    public final void retrievePrice(Set<String> pSkusSet, final KioskKitRetrievePriceListener pListener) {
        // An empty or null sku set gives an empty list with NoError. A missing in-app manager, or
        // one without item data support, gives an empty list with ActionFailedError.
        if (pSkusSet != null && !pSkusSet.isEmpty()) {
            if (this.inAppManager != null && this.inAppManager.isItemDataSupported()) {
                this.inAppManager.requestItemData(pSkusSet, new InAppManager.InAppBillingItemDatasListener() {

                    @Override
                    public void onItemDataReceived(List<ItemData> pItemDatas) {
                        if (pListener != null) {
                            pListener.onPricesRetrieved(pItemDatas,
                                    ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.NoError));
                        }
                    }
                });
                
                
            } else {
                if (pListener != null) {
                    pListener.onPricesRetrieved(new ArrayList<ItemData>(),
                            ConnectionErrorFactory.getInstance(this.context).getError(ConnectionError.ConnectionErrorType.ActionFailedError));
                }
            }

        } else {
            if (pListener != null) {
                pListener.onPricesRetrieved(new ArrayList<ItemData>(), ConnectionErrorFactory.getInstance(this.context).getError(ConnectionError.ConnectionErrorType.NoError));
            }
        }
    }

    /**
     * Called from a server answer: it counts the answer, keeps its error and wakes the restore
     * loop, all under the same lock the loop waits on.
     */
    public final void incrTransactionRestoredSync(ConnectionError pError) {
        synchronized (this.syncLock) {
            this.restoredTransactionCount++;
            this.restoreError = pError;
            this.syncLock.notify();
        }
    }

    /**
     * The check and the wait happen under one lock, so a notify between them can't be lost. The
     * method returns false if the waiting thread was interrupted.
     */
    public final boolean waitRestoreTransactionSync() {
        boolean success = true;

        try {
            synchronized (this.syncLock) {
                if (this.restoredTransactionCount < this.transactionsToRestore) {
                    this.syncLock.wait();
                }
            }
        } catch (InterruptedException e) {
            success = false;
        }

        return success;
    }

    private void notifyTransactionsRestored(final KioskKitRestoreTransactionsListener pListener, final ConnectionError pError) {
        // The final outcome is always delivered on the handler, whichever thread produced it.
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                if (pListener != null) {
                    pListener.onAllTransactionsRestored(pError);
                }
            }
        });
    }

    // *****************************************************************************************//
    // TRIGGERED FUNCS.
    // *****************************************************************************************//

    private void refreshAfterLogin() {
        // After a login, titles are refreshed, and the push location is sent again when the device
        // is subscribed to push, has allowed location, and network location is available.
        this.requestAllTitles();

        boolean isSubscribedToPush = this.isSubscribedToNotifications();
        boolean isDeviceLocationAllowed = this.isDeviceLocationAllowed();
        boolean isNetworkLocationAccessible = LocationUtils.isNetworkLocationAccessible(this.context);

        // Update push location
        if (isSubscribedToPush && isDeviceLocationAllowed && isNetworkLocationAccessible) {
            // The outcome is ignored, since a failed location update doesn't affect the login.
            this.requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener() {

                @Override
                public void onPushNotificationsUpdateFailed(ConnectionError pError) {
                }

                @Override
                public void onPushNotificationsUpdateCompleted() {
                }
            });
        }
    }

    // *****************************************************************************************//
    // ON CALLBACKS
    // *****************************************************************************************//

    // *****************************************************************************************//
    // Connection Listener
    // *****************************************************************************************//
    @Override
    public final void onConnectionEtablished(ConnectionError pError) {

        // An existing session is treated like a new login, so listeners are told and titles are
        // refreshed.
        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError || pError.getType() == ConnectionError.ConnectionErrorType.SessionExistError) {
            KioskKitController.this.notifyLoginCompleted();
            KioskKitController.this.refreshAfterLogin();
        } else {
            KioskKitController.this.handler.post(new Runnable() {

                @Override
                public void run() {
                    KioskKitController.this.notifyError(pError);
                }
            });

        }

        // A bad login on a device linked to an account resets the stored user data and starts a
        // new connect. The other listeners have already been sent the error.
        if (pError.getType() == ConnectionError.ConnectionErrorType.BadLoginError && this.isLinked()) {
            this.resetUserData();
            this.connect();
        }
    }

    @Override
    public final void onAccountCreationFinished(ConnectionError pError) {
        // Account creation results reach connection listeners on the handler.
        this.notifyAccountCreated(pError);
    }

    @Override
    public final void onLookUpAccountFinished(ConnectionError pError) {
        // Connection listeners only learn whether the account was found (NoError) or not.
        this.notifyAccountFound(pError);
    }

    @Override
    public final void onAccountLinked(ConnectionError pError) {
        // The pending login is read before the fields are cleared, so the notification reports the
        // login that was used.
        String login = this.pendingLogin;

        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // A successful link counts as a login and triggers a title refresh.
            KioskKitController.this.notifyLoginCompleted();
            this.requestAllTitles();
        }

        this.pendingLogin = null;
        this.pendingPassword = null;
        this.pendingAccountConnectionType = null;

        // Linked listeners are told on every outcome, success or not.
        this.notifyAccountLinked(login, pError);
    }

    @Override
    public final void onAccountUnlinked(ConnectionError pError) {
        // After unlinking, issues obtained through the account lose their acquired, subscription
        // and library flags, and subscribed products are deleted. Listeners are told only when
        // rows actually changed, and titles and push location are then refreshed.
        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            // 1 - Issues Availability
            HashMap<String, Object> fieldsValues = new HashMap<String, Object>();
            fieldsValues.put("acquirableViaSubscription", false);
            fieldsValues.put("acquired", false);
            fieldsValues.put("inLibrary", false);

            HashMap<String, Object> conditions = new HashMap<String, Object>();
            conditions.put("acquired", true);
            conditions.put("acquirableViaSubscription", true);
            conditions.put("inLibrary", true);

            // Only rows matching the condition map are updated; the returned count decides whether
            // issue listeners are told.
            int updatedIssues = this.dataController.getIssueDao().updateAll(fieldsValues, conditions);

            if (updatedIssues > 0) {
                KioskKitController.this.notifyIssueListUpdated();
            }

            // 2 - Subscriptions
            int deletedProducts = this.dataController.getProductDao().delete("isSubscribed", Boolean.valueOf(true));

            if (deletedProducts > 0) {
                KioskKitController.this.notifySubscriptionsUpdated();
            }

            this.refreshAfterLogin();
        }

        // onError is posted on every outcome, including NoError, followed by
        // AccountUnlinkedNotifier.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                KioskKitController.this.notifyError(pError);
            }
        });
        this.handler.post(new AccountUnlinkedNotifier(this, pError));
    }

    // *****************************************************************************************//
    // Category Listener
    // *****************************************************************************************//

    @Override
    public final void onAllCategoriesFinished(List<CategoryInfo> pResult, ConnectionError pError) {

    }

    @Override
    public final void onIssuesForCategoriesFinished(List<IssueInfo> pResult, List<CategoryInfo> pCategoryInfos, HashMap<String, Object> pRequesterInfos,
            ConnectionError pError) {

    }

    // *****************************************************************************************//
    // Issues list Listener
    // *****************************************************************************************//

    @Override
    public final void onAllIssuesFinished(final String pTitleId, final List<IssueInfo> pResult, final ConnectionError pError) {

        // Issue list callback delivered to this controller. Like requestIssuesForTitleWithId, it
        // deletes stored issues missing from the answer and saves the rest. It uses the shared
        // task pool rather than issuesSaver, and no request numbers are checked.
        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            if (pResult.size() != 0) {
                new BaseAsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        Title title = KioskKitController.this.getTitleWithId(pTitleId);
                        KioskKitController.this.deleteSourcesOf(pResult);

                        {
                            // Same diff as the per-title request: a stored issue is deleted when
                            // no returned id matches it.
                            List<Issue> issuesToRemove = new ArrayList<Issue>();
                            for (Issue issue : title.getIssues()) {
                                boolean issueToRemove = true;
                                for (IssueInfo issueInfo : pResult) {
                                    issueToRemove = (issueToRemove && !issueInfo.getId().contentEquals(issue.getId()));
                                }
                                if (issueToRemove) {
                                    issuesToRemove.add(issue);
                                }
                            }
                            KioskKitController.this.deleteIssues(issuesToRemove);
                        }

                        KioskKitController.this.saveIssuesForTitle(title, pResult);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // Month and year branches only read the shared date; every branch falls
                        // through to onIssueListUpdated.
                        switch (KioskKitController.this.issueRequestType) {
                            case ControllerIssueRequestYear:
                                Date date = KioskKitController.this.requestDate;

                                break;
                            case ControllerIssueRequestMonth:
                                date = KioskKitController.this.requestDate;

                                break;
                            default:

                                break;
                        }

                        KioskKitController.this.notifyIssueListUpdated();
                    }
                }.submit();
            } else {
                // A successful but empty answer becomes NoIssuesError, and nothing is changed
                // locally.
                KioskKitController.this.notifyError(this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
            }
        } else {
            KioskKitController.this.notifyError(pError);
        }
    }

    // *****************************************************************************************//
    // Purchased Issues Listener
    // *****************************************************************************************//

    @Override
    public final void onGetUserLibraryIssuesFinished(final List<IssueInfo> pResult, final ConnectionError pError) {

        // Saves the issues the server lists as both acquired and in the library. Stored library
        // issues the server no longer lists are marked as out of the library, and controller
        // listeners are told about them.
        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            new BaseAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Starts from every stored in-library issue, and each one returned by the
                    // server is struck off. Stored {A,B,C} with server {A,C} leaves B, which is
                    // then marked out of the library.
                    List<Issue> libraryIssues = KioskKitController.this.getInLibraryIssues();
                    ArrayList<Issue> acquiredIssues = new ArrayList<Issue>();

                    Map<String, Title> titlesMap = new HashMap<String, Title>();
                    for (Title title : KioskKitController.this.getTitles()) {
                        titlesMap.put(title.getId(), title);
                    }

                    Gson gson = new Gson();
                    List<Source> sources = new ArrayList<Source>();
                    for (final IssueInfo issueInfo : pResult) {
                        // Issues not both acquired and in the library, and those whose title isn't
                        // stored, are skipped.
                        if (issueInfo.isAcquired() && issueInfo.isInLibrary()) {
                            Title title = titlesMap.get(issueInfo.getTitleBundleId());

                            if (title != null) {
                                Issue issue = Issue.getIssueFromIssueInfo(issueInfo, title, gson);
                                if (issue != null) {
                                    acquiredIssues.add(issue);

                                    for (SourceInfo sourceInfo : issueInfo.getSourceInfos()) {
                                        Source source = new Source(issue, sourceInfo);
                                        sources.add(source);
                                    }

                                    // Ids are matched ignoring case, and the loop stops after
                                    // removing the match, so the list is never walked after being
                                    // changed.
                                    for (Issue libIssue : libraryIssues) {
                                        if (issue.getId().equalsIgnoreCase(libIssue.getId())) {
                                            libraryIssues.remove(libIssue);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    KioskKitController.this.deleteSourcesOf(pResult);
                    KioskKitController.this.saveIssues(acquiredIssues);
                    KioskKitController.this.saveSources(sources);

                    if (libraryIssues.size() > 0) {
                        List<Issue> newInLibraryIssues = new ArrayList<Issue>();
                        for (Iterator<Issue> iterator = libraryIssues.iterator(); iterator.hasNext();) {
                            Issue unInLibraryIssue = iterator.next();
                            // Each leftover issue is read again from the store before its flag is
                            // changed, and the fresh copies are saved.
                            Issue inLibraryIssue = KioskKitController.this.getIssue(unInLibraryIssue.getId());
                            inLibraryIssue.setInLibrary(false);
                            newInLibraryIssues.add(inLibraryIssue);
                        }
                        KioskKitController.this.saveIssues(newInLibraryIssues);

                        final List<Issue> finalNewInLibraryIssues = newInLibraryIssues;
                        KioskKitController.this.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                                    listener.onIssuesAvailabilityChanged(KioskKitController.this, finalNewInLibraryIssues);
                                }
                            }
                        });
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // Only the default branch notifies; month and year requests leave the
                    // list-updated notification out.
                    switch (KioskKitController.this.issueRequestType) {
                        case ControllerIssueRequestYear:
                            Date date = KioskKitController.this.requestDate;

                            break;
                        case ControllerIssueRequestMonth:
                            date = KioskKitController.this.requestDate;

                            break;
                        default:
                            KioskKitController.this.notifyIssueListUpdated();
                            break;
                    }

                }
            }.submit();
        } else {
            // Any server error reaches listeners as NoIssuesError.
            KioskKitController.this.notifyError(this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
        }
    }

    // *****************************************************************************************//
    // Load / Display Issue Source Listener
    // *****************************************************************************************//

    @Override
    public final void onAddInUserLibraryIssuesFinished(List<String> pIssueIds, ConnectionError pError) {

        // After adding, the whole library is requested again to bring the local flags in line with
        // the server, whether or not the add succeeded.
        this.requestUserLibrary();
    }

    @Override
    public final void onRemoveFromUserLibraryIssuesFinished(List<String> pIssueIds, ConnectionError pError) {

        // After removing, the library is requested again, whatever the outcome.
        this.requestUserLibrary();
    }

    @Override
    public final void onIssueSourceFinished(String pIssueId, String pSourceUrl, String pMainContentUrl, String pLocation, ConnectionError pError,
            List<ZavePart> pAttachedLocations) {

        // The issue must be stored, since its sources are read from the stored copy.
        List<Source> sourcesForIssue = CollectionsUtils.collectionToList(this.getIssue(pIssueId).getForeignSources());

        // Only the first source of the issue is updated
        if (!sourcesForIssue.isEmpty()) {
            final Source source = sourcesForIssue.get(0);

            // Only the first source is updated, and only when it is of type CONTENT; the other
            // arguments are not stored.
            if (source.getType() == SourceInfo.SourceType.CONTENT) {
                source.setUrl(pSourceUrl);
                this.saveSource(source);
            }
        }
    }

    @Override
    public final void onUserSubscriptionsFinished(final String pTitleId, final List<ProductInfo> pProducts, final ConnectionError pError) {
        // Subscriptions of one title: this title's product ids are removed from the subscribed set
        // and the server's ids added. Subscriptions of other titles stay in the set.
        if (pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
            new BaseAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Title title = KioskKitController.this.getTitleWithId(pTitleId);

                    for (Product product : title.getProducts()) {
                        KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().remove(product.getId());
                    }

                    for (ProductInfo productInfo : pProducts) {
                        KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().add(productInfo.getProductId());
                    }
                    KioskKitController.this.connectionHelper.getUserData().save(KioskKitController.this.context);

                    List<Product> listProduct = new ArrayList<Product>();

                    // PREVIOUS LIST
                    Map<String, Product> previousProductsMap = new HashMap<String, Product>();
                    for (Product product : KioskKitController.this.getAllProducts()) {
                        previousProductsMap.put(product.getId(), product);
                    }

                    for (ProductInfo productInfo : pProducts) {
                        // Products are built under the stored title and marked subscribed; the
                        // family is found as in requestApplicationUserSubscriptions, by id first
                        // and then by label.
                        Product product = Product.getProductFromProductInfo(productInfo, title);
                        product.setSubscribed(true);

                        if (previousProductsMap.containsKey(product.getId())) {
                            Product previousProduct = previousProductsMap.get(product.getId());
                            product.setSubscriptionFamily(previousProduct.getSubscriptionFamily());

                            listProduct.add(product);

                            if (!KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().contains(product.getId())) {
                                KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().add(product.getId());
                            }
                        } else {

                            // Search by label in previous products
                            Product previousProduct = null;
                            for (String key : previousProductsMap.keySet()) {
                                previousProduct = previousProductsMap.get(key);

                                if (!TextUtils.isEmpty(previousProduct.getLabel()) && !TextUtils.isEmpty(product.getLabel())
                                        && previousProduct.getLabel().contentEquals(product.getLabel())) {
                                    break;
                                }

                                previousProduct = null;
                            }

                            if (previousProduct != null) {
                                product.setSubscriptionFamily(previousProduct.getSubscriptionFamily());
                            } else {
                                // New subscription we have no family for it yet..
                                previousProduct = new Product();
                                previousProduct.setId(Product.getAutoId());
                                previousProduct.setKind(ProductKind.Subscription);
                                previousProduct.setSubscribed(true);
                                previousProduct.setLabel(product.getLabel());
                                product.setSubscriptionFamily(previousProduct);
                            }

                            listProduct.add(product);

                            if (!KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().contains(product.getId())) {
                                KioskKitController.this.connectionHelper.getUserData().getSubscribedProducts().add(product.getId());
                            }
                        }
                    }

                    // Saved without consulting the stored subscribed flags, so each is written as
                    // subscribed.
                    KioskKitController.this.saveProducts(listProduct, false);

                    return null;
                }

                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    KioskKitController.this.notifySubscriptionsUpdated();

                }
            }.submit();
        } else {
            // On a server error nothing local changes, and controller listeners get the error.
            KioskKitController.this.notifyError(pError);
        }
    }

    // Issue thumb
    @Override
    public final void onIssueThumbFinished(HashMap<String, Object> pResult) {
    }

    // Issue mini thumb
    @Override
    public final void onIssueMiniThumbFinished(HashMap<String, Object> pResult) {
    }

    // Issue preview finished
    @Override
    public final void onIssuePreviewFinished(HashMap<String, Object> pResult) {
    }

    // Issue Summary finished
    @Override
    public final void onIssueSummaryFinished(HashMap<String, Object> pResult) {
    }

    public final void onMetadataValueFinished(HashMap<String, Object> pResult, ConnectionError pError) {
    }

    @Override
    public final void onIssuesMetadataFinished(HashMap<String, Object> pResult, ConnectionError pError) {
    }

    @Override
    public final void onNotificationSubscribed(ConnectionError pError) {

    }

    @Override
    public final void onNotificationUnsubscribed(ConnectionError pError) {

    }

    @Override
    public final void onTransactionRestored(ConnectionError pError, String pRequestId) {

    }

    private void notifyAccountCreated(final ConnectionError pError) {
        // Like every notify method here, listeners run later on the handler thread, not on the
        // caller's.
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener listener : KioskKitController.this.connectionListeners) {
                    listener.onAccountCreated(KioskKitController.this, pError);
                }
            }
        });
    }

    private void notifyAccountFound(final ConnectionError pError) {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener listener : KioskKitController.this.connectionListeners) {
                    // Listeners get a boolean: true only for NoError.
                    listener.onAccountFounded(KioskKitController.this, pError.getType() == ConnectionError.ConnectionErrorType.NoError);
                }
            }
        });
    }

    private void notifyAccountLinked(final String pLogin, final ConnectionError pError) {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener listener : KioskKitController.this.connectionListeners) {
                    listener.onAccountLinked(KioskKitController.this, pLogin, pError);
                }
            }
        });
    }

    private void notifyLoginCompleted() {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                    listener.onLoginCompleted(KioskKitController.this);
                }
            }
        });
    }

    /**
     * Duplicate ids keep the last title in the list.
     */
    static HashMap<String, Title> titlesById(List<Title> pTitles) {
        HashMap<String, Title> titlesById = new HashMap<String, Title>();
        for (Title title : pTitles) {
            titlesById.put(title.getId(), title);
        }
        return titlesById;
    }

    final void notifyIssuesAvailabilityChanged(final List<Issue> pIssues) {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                    listener.onIssuesAvailabilityChanged(KioskKitController.this, pIssues);
                }
            }
        });
    }

    final void notifyIssueListUpdated() {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                    listener.onIssueListUpdated(KioskKitController.this);
                }
            }
        });
    }

    private void notifyError(final ConnectionError pError) {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitControllerListener listener : KioskKitController.this.controllerListeners) {
                    listener.onError(KioskKitController.this, pError);
                }
            }
        });
    }

    final void notifySubscriptionsUpdated() {
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitSubscriptionsListener listener : KioskKitController.this.subscriptionsListeners) {
                    listener.onSubscriptionsUpdated();
                }
            }
        });
    }

    public final Context getContex() {
        return this.context;
    }

    /**
     * Sends a store purchase to the user account, choosing the call by the data it has. Without a
     * receipt or a signature, an issue id is added without tokens and false is returned. With a
     * subscription id and a title id, the purchase goes through addSubscription; with an issue id
     * and a title id, through addIssueToAccount; anything else is sent as a restore. Every branch
     * but the first returns true.
     */
    protected final boolean addProductToCurrentAccount(PurchaseData pPurchaseData, KioskKitPurchaseListener pKioskKitPurchaseListener) {
        boolean needVerify = true;
        String requestId = pPurchaseData.getRequestId();
        // Both receipt and signature missing: there is nothing for the server to check, so the
        // issue is added as is and no verification is reported.
        if (pPurchaseData.getReceipJson() == null && pPurchaseData.getSignature() == null)
        {
            if (pPurchaseData.getIssueId() != null) {
                this.addIssueToAccount(pPurchaseData.getIssueId(), null, null, pPurchaseData.getApiVersion(), pPurchaseData.isSandboxMode(),
                        this.createIssueAddedListener(pKioskKitPurchaseListener));
            }

            needVerify = false;

        } else if (pPurchaseData.getSubscriptionId() != null && pPurchaseData.getTitleId() != null) // Subscription
        {
            this.addSubscription(pPurchaseData.getSubscriptionId(), pPurchaseData.getTitleId(), pPurchaseData.getReceipJson(), pPurchaseData.getSignature(),
                    pPurchaseData.getApiVersion(), pPurchaseData.isSandboxMode(), pKioskKitPurchaseListener);

        } else if (pPurchaseData.getIssueId() != null && pPurchaseData.getTitleId() != null) // Issue
        {

            this.addIssueToAccount(pPurchaseData.getIssueId(), pPurchaseData.getReceipJson(), pPurchaseData.getSignature(), pPurchaseData.getApiVersion(),
                    pPurchaseData.isSandboxMode(), this.createIssueAddedListener(pKioskKitPurchaseListener));

        } else // Restore
        {
            // Data matching no other branch is sent as a restore, with no listener.
            this.restoreTransaction(pPurchaseData.getReceipJson(), pPurchaseData.getSignature(), pPurchaseData.getApiVersion(), pPurchaseData.isSandboxMode());
        }

        return needVerify;
    }

    private void addIssueToAccount(final String pIssueId, final String pPlistToken, final String pScriptToken, final String pAppleApiVersion,
            final boolean pIsSandBoxMode, final OnIssueAddedListener pListener) {
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                // Runs once initialized, through the shared ConnectionHelper instance.
                ConnectionHelper.getInstance(context).addIssueToCurrentAccount(pIssueId, pPlistToken, pScriptToken, pAppleApiVersion, pIsSandBoxMode, pListener);
            }
        });
    }

    /**
     * The purchase is saved as pending before the server call, so it is sent again by a later
     * requestAllTitles if the call fails or never ends; only a successful add clears it.
     */
    public final void addSubscription(final String pProductId, final String pTitleId, final String pPlistToken, final String pScriptToken,
            final String pAppleApiVersion, final boolean pIsSandBoxMode, final KioskKitPurchaseListener pKioskKitPurchaseListener) {
        this.saveSubscriptionPurchasing(pProductId, pTitleId, pPlistToken, pScriptToken, pAppleApiVersion, pIsSandBoxMode);
        // Add subscription to the account
        this.runWhenInitialized(new Runnable() {

            @Override
            public void run() {
                KioskKitSubscriptionListener kioskKitSubscriptionListener = new KioskKitSubscriptionListener(pKioskKitPurchaseListener);
                KioskKitController.this.connectionHelper.addSubscriptionToCurrentAccount(pProductId, pTitleId, pPlistToken, pScriptToken, pAppleApiVersion,
                        pIsSandBoxMode, kioskKitSubscriptionListener);
            }
        });

    }

    /**
     * Server answer for an added subscription. NoError tells the purchase listener, clears the
     * pending entry and refreshes titles. CouldNotAccessUserDataError tells the listener but keeps
     * the pending entry, and any other error or a null error does nothing.
     */
    private class KioskKitSubscriptionListener implements OnSubscriptionAddedListener {
        private KioskKitPurchaseListener kioskKitPurchaseListener;

        private KioskKitSubscriptionListener(KioskKitPurchaseListener pKioskKitPurchaseListener) {
            this.kioskKitPurchaseListener = pKioskKitPurchaseListener;
        }

        @Override
        public void onSubscriptionAdded(String pTitleId, String pProductId, ConnectionError error, String pRequestId) {

            if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                if (this.kioskKitPurchaseListener != null) {
                    this.kioskKitPurchaseListener.onSubscriptionAdded(pProductId);
                }

                // Clear Pending subscription
                KioskKitController.this.clearSubscriptionPurchasing(pProductId);
                KioskKitController.this.requestAllTitles();

            }
            else if (error != null && error.getType() == ConnectionError.ConnectionErrorType.CouldNotAccessUserDataError) {
                // The pending purchase stays saved, so it is sent again on a later title refresh.
                if (this.kioskKitPurchaseListener != null) {
                    this.kioskKitPurchaseListener.onSubscriptionAdded(pProductId);
                }
            }
        }

    }
    
    private OnIssueAddedListener createIssueAddedListener(final KioskKitPurchaseListener pKioskKitPurchaseListener) {
        KioskKitIssueAddedListener issueListener = new KioskKitIssueAddedListener(pKioskKitPurchaseListener);
        return issueListener;
    }

    /**
     * Server answer for an added issue. NoError tells the purchase listener and refreshes titles,
     * CouldNotAccessUserDataError only tells the listener, and other errors do nothing.
     */
    private class KioskKitIssueAddedListener implements OnIssueAddedListener {
        private KioskKitPurchaseListener kioskKitPurchaseListener;

        private KioskKitIssueAddedListener(KioskKitPurchaseListener pKioskKitPurchaseListener) {
            super();
            this.kioskKitPurchaseListener = pKioskKitPurchaseListener;
        }

        @Override
        public void onIssueAdded(String pIssueId, ConnectionError pError, String pRequestId) {
            if (pError != null && pError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                if (this.kioskKitPurchaseListener != null) {
                    this.kioskKitPurchaseListener.onIssueAdded(pIssueId);
                }

                KioskKitController.this.requestAllTitles();
            }
            else if (pError != null && pError.getType() == ConnectionError.ConnectionErrorType.CouldNotAccessUserDataError) {
                if (this.kioskKitPurchaseListener != null) {
                    this.kioskKitPurchaseListener.onIssueAdded(pIssueId);
                }
            }
        }
    }
    /**
     * Adds or replaces one pending subscription in the JSON list kept in
     * "SubscriptionsPendingPref". An entry with the same subscription id is replaced, so saving
     * sub1 twice leaves one sub1 entry holding the newer receipt.
     */
    public final void saveSubscriptionPurchasing(String pSubscriptionId, String pTitleId, String pReceipJson, String pSignature, String pApiVersion,
            boolean pIsSandboxMode) {
        try {
            PurchaseData pendingTransaction = new PurchaseData();
            pendingTransaction.setSubscriptionId(pSubscriptionId);
            pendingTransaction.setTitleId(pTitleId);
            pendingTransaction.setReceipJson(pReceipJson);
            pendingTransaction.setSignature(pSignature);
            pendingTransaction.setApiVersion(pApiVersion);
            pendingTransaction.setIsSandboxMode(pIsSandboxMode);

            List<PurchaseData> currentPendingTransaction = new ArrayList<PurchaseData>();

            // The stored list is read first so the others are kept when the list is written back.
            currentPendingTransaction.addAll(this.loadSubscriptionsPurchasing());

            // Remove older
            for (Iterator<PurchaseData> it = currentPendingTransaction.iterator(); it.hasNext();) {
                PurchaseData transactionData = it.next();

                if (transactionData.getSubscriptionId().equals(pendingTransaction.getSubscriptionId())) {
                    it.remove();
                }
            }

            currentPendingTransaction.add(pendingTransaction);

            // The whole list is written back as one JSON object with a synchronous commit.
            SharedPreferences.Editor edits = this.context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE).edit();
            Map<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("SubscriptionsPendingMapKey", currentPendingTransaction);

            Gson gson = new Gson();
            String jsonPendingdatas = gson.toJson(hashMap);
            edits.putString("SubscriptionsPendingKey", jsonPendingdatas);
            edits.commit();

        } catch (Exception e) {
            // Failing to save a pending subscription is ignored.
        }
    }

    /**
     * @return the pending subscription purchases
     */
    public final List<PurchaseData> loadSubscriptionsPurchasing() {
        // Reads the pending subscriptions back. The default "{}" gives an empty list, and so does
        // any parse or cast failure; entries that are empty maps are skipped.
        List<PurchaseData> receivedTransactions = new ArrayList<PurchaseData>();
        try {
            // Get the JSON data
            SharedPreferences settings = this.context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            String base64TransactionDatas = settings.getString("SubscriptionsPendingKey", "{}");

            // Parse the JSON data
            HashMap<String, Object> hashMap = JSONUtils.dictionaryWithJSONString(base64TransactionDatas);

            List<?> listHashMapList = null;

            if (hashMap.containsKey("SubscriptionsPendingMapKey")) {
                listHashMapList = (List<?>) hashMap.get("SubscriptionsPendingMapKey");
            }

            if (listHashMapList != null) {
                for (Object hashMapObject : listHashMapList) {
                    // Each entry was serialized by Gson from a PurchaseData and is read back field
                    // by field.
                    PurchaseData transactionData = this.transformToTransactionData((HashMap<String, Object>) hashMapObject);
                    if (transactionData != null) {
                        receivedTransactions.add(transactionData);
                    }
                }
            }
        } catch (Exception e) {
            // Unreadable data gives an empty list.
        }

        return receivedTransactions;
    }

    /**
     * Builds a PurchaseData from one stored map, reading each field under its underscore-prefixed
     * key; a null or empty map gives null.
     */
    public final PurchaseData transformToTransactionData(HashMap<String, Object> pHashMap) {
        PurchaseData transactionData = null;

        if (pHashMap != null && !pHashMap.isEmpty()) {
            transactionData = new PurchaseData();

            transactionData.setApiVersion((String) pHashMap.get("_apiVersion"));
            transactionData.setIssueId((String) pHashMap.get("_issueId"));
            transactionData.setPayload((String) pHashMap.get("_payload"));
            transactionData.setReceipJson((String) pHashMap.get("_receipJson"));
            transactionData.setRequestId((String) pHashMap.get("_requestId"));
            transactionData.setSignature((String) pHashMap.get("_signature"));
            transactionData.setSubscriptionId((String) pHashMap.get("_subscriptionId"));
            transactionData.setTitleId((String) pHashMap.get("_titleId"));
        }

        return transactionData;
    }

    /**
     * An empty string is stored; loadSubscriptionsPurchasing then yields an empty list.
     */
    public final void clearSuscriptionsPurchasing() {
        try {
            SharedPreferences.Editor edits = this.context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE).edit();
            edits.putString("SubscriptionsPendingKey", "");
            edits.commit();

        } catch (Exception e) {
            // Failing to clear is ignored.
        }
    }

    /**
     * Removes one pending subscription: every entry is read, the store is cleared, and each entry
     * with another id is saved back one at a time. Entries without a subscription id are always
     * kept, and an empty pSubscriptionId keeps them all.
     */
    public final void clearSubscriptionPurchasing(String pSubscriptionId) {
        // Get saved Subscriptions
        List<PurchaseData> receivedTransactions = this.loadSubscriptionsPurchasing();
        // Clear them
        this.clearSuscriptionsPurchasing();

        // Save again those where the subscription Id differ
        for (PurchaseData transactionData : receivedTransactions) {
            if (TextUtils.isEmpty(transactionData.getSubscriptionId()) || TextUtils.isEmpty(pSubscriptionId) || !transactionData.getSubscriptionId().equals(pSubscriptionId)) {
                this.saveSubscriptionPurchasing(transactionData.getSubscriptionId(), transactionData.getTitleId(), transactionData.getReceipJson(),
                        transactionData.getSignature(), transactionData.getApiVersion(), transactionData.isSandboxMode());
            }
        }
    }

    public final void onProductAdded(final String pRequestId, final String pProductReceipt, final ConnectionError pError) {
        // The result is not acted upon here.
    }

    public final void restoreTransaction(final String pReceiptJson, final String pSignature, final String pApiVersion, final boolean pIsSandBoxMode) {
        this.restoreTransaction(pReceiptJson, pSignature, pApiVersion, pIsSandBoxMode, null);
    }

    /**
     * Sends one restore to the server, with the purchase token taken from the receipt JSON; an
     * unreadable receipt or a missing "purchaseToken" sends an empty token.
     */
    public final void restoreTransaction(final String pReceiptJson, final String pSignature, final String pApiVersion, final boolean pIsSandBoxMode,
            final OnTransactionRestoredListener pListener) {
        
        // Extract the purchase token from the receipt
        String purchaseToken = "";
        try {
            JSONObject jsonObj = new JSONObject(pReceiptJson);
            purchaseToken = jsonObj.getString("purchaseToken");
        } catch (JSONException e) {
        }
        
        final String finalPurchaseToken = purchaseToken;
        // The server call is posted to the handler. The restore loop calls this from a background
        // thread that blocks in waitRestoreTransactionSync right afterwards, so the call must not
        // run on that thread.
        KioskKitController.handler.post(new Runnable() {

            @Override
            public void run() {
                ConnectionHelper.getInstance(context).restoreTransaction(pReceiptJson, pSignature, finalPurchaseToken, pApiVersion,
                        pIsSandBoxMode, new OnTransactionRestoredListener() {

                            @Override
                            public void onTransactionRestored(ConnectionError pError, String pRequestId) {
                                // Every answer is passed to logProductRestored first, then to the
                                // caller's listener, if any.
                                KioskKitController.this.logProductRestored(pReceiptJson, pSignature, pError);

                                if (pListener != null) {
                                    pListener.onTransactionRestored(pError, pRequestId);
                                }
                            }
                        });
            }
        });
    }

    public final void logProductRestored(String pReceiptJson, String pSignature, ConnectionError pError) {
        // The result is not acted upon here.
    }

    // *****************************************************************************************//
    // OTHERS
    // *****************************************************************************************//
    /**
     * Retrieve the saved push notification registration id.
     * 
     * @return A String representing the saved push notification registration id if the user was subscribed and the app version is the same as during
     *         registration. An empty String otherwise.
     */
    private String getPushRegistrationId() {
        // Returns the stored registration id, or "" when none is stored or it was saved by a
        // different app version code, since a new version must register again.
        SharedPreferences settings = this.context.getSharedPreferences(KioskKitController.KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = settings.getString("PushRegistrationIdKey", "");
        if (registrationId.length() == 0) {
            registrationId = "";
        } else {
            // With Integer.MIN_VALUE as the default, a missing saved version never equals what
            // getAppVersionCode returns, not even its fallback 0.
            int registeredAppVersionCode = settings.getInt("PushApplicationIdKey", Integer.MIN_VALUE);
            int currentAppVersionCode = this.getAppVersionCode(this.context);

            if (registeredAppVersionCode != currentAppVersionCode) {
                registrationId = "";
            }
        }

        return registrationId;
    }

    /**
     * Retrieves the app version code.
     * 
     * @param pContext
     *            A Context object representing the application's context.
     * @return The app version code if it could be retrieved. 0 otherwise.
     */
    private static int getAppVersionCode(Context pContext) {
        int appVersionCode = 0;

        try {
            // The version code of this package; any failure leaves 0.
            appVersionCode = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            // Keep 0 when the package informations can't be read.
        }

        return appVersionCode;
    }
    public final String getDefaultFeaturedItemKey() {
        // "phone" for phones and "tablet" for every other device type.
        return (DeviceUtils.getDeviceType(this.context) == DeviceUtils.DeviceType.PHONE) ? "phone" : "tablet";
    }

    /**
     * Store callbacks for a subscription purchase. A purchase to validate is handed to
     * addProductToCurrentAccount, and false is returned to the store. A purchase already validated
     * by the store is handled like a successful server add, and store errors become
     * ConnectionErrors for the purchase listener.
     */
    private class InnAppSubscriptionValidator implements InAppManager.InAppBillingPurchaseListener {

        private String subcriptionId;
        private String titleId;
        private KioskKitPurchaseListener listener;

        public InnAppSubscriptionValidator(String pSubscriptionId, String pTitleId, KioskKitPurchaseListener pListener) {
            this.titleId = pTitleId;
            this.listener = pListener;
        }

        @Override
        public boolean onRequestShouldBeValidated(PurchaseData pPurchaseData) {
            KioskKitController.this.addProductToCurrentAccount(pPurchaseData, this.listener);
            return false;
        }

        @Override
        public void onInAppPurchaseValidated(String pReceiptJson, String pSignature) {
            // Goes straight to the success path of KioskKitSubscriptionListener: the listener is
            // told, the pending entry is cleared and titles are refreshed.
            KioskKitController.KioskKitSubscriptionListener kioskKitSubscriptionListener = KioskKitController.this.new KioskKitSubscriptionListener(this.listener);
            kioskKitSubscriptionListener.onSubscriptionAdded(this.titleId, pReceiptJson, KioskKitController.this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoError),
                    this.subcriptionId);
        }

        @Override
        public void onInAppPurchaseError(int pErrorCode, String pErrorMessage, boolean pIsServerError) {
            ConnectionError error;

            // Store codes map as follows: 2 gives SubscriptionAlreadyBoughtError, 4
            // InAppProductSkuError, 3 UserCancelNoError, and any other code ActionFailedError. The
            // store's message is attached in every case.
            if (pErrorCode == 2) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError);
            } else if (pErrorCode == 4) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (pErrorCode == 3) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }

            error.setAditionalMessage(pErrorMessage);

            this.listener.onPurchaseFailed(this.subcriptionId, error, pIsServerError);
        }

    }

    /**
     * Store callbacks for an issue purchase, built like the subscription validator: validation
     * goes through addProductToCurrentAccount, and a store-validated purchase takes the success
     * path of KioskKitIssueAddedListener.
     */
    private class InnAppIssueValidator implements InAppManager.InAppBillingPurchaseListener {
        private String sku;
        private String issueId;
        private KioskKitPurchaseListener listener;

        public InnAppIssueValidator(String pIssueId, KioskKitPurchaseListener pListener) {
            this.issueId = pIssueId;

            this.listener = pListener;
        }

        @Override
        public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
            KioskKitController.this.addProductToCurrentAccount(purchaseData, this.listener);
            return false;
        }

        @Override
        public void onInAppPurchaseValidated(String pReceiptJson, String pSignature) {
            ConnectionError result = KioskKitController.this.errorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

            // Handled like a successful server add: the listener is told and titles are refreshed.
            KioskKitController.KioskKitIssueAddedListener kioskKitIssueAddedListener = KioskKitController.this.new KioskKitIssueAddedListener(this.listener);
            kioskKitIssueAddedListener.onIssueAdded(this.issueId, result, this.sku);

        }

        @Override
        public void onInAppPurchaseError(int pErrorCode, String pErrorMessage, boolean pIsServerError) {
            ConnectionError error;

            // Same mapping as for subscriptions, except that 2 gives IssueAlreadyBoughtError and 5
            // adds ConsumableAlreadyBoughtError.
            if (pErrorCode == 2) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError);
            } else if (pErrorCode == 4) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (pErrorCode == 3) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else if (pErrorCode == 5) {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError);
            } else {
                error = ConnectionErrorFactory.getInstance(KioskKitController.this.context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }

            error.setAditionalMessage(pErrorMessage);

            this.listener.onPurchaseFailed(this.sku, error, pIsServerError);
        }

    }

}
