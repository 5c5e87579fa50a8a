/*
 * Client for a remote publishing portal. One shared instance loads an encrypted certificate and
 * takes the server URLs and keys from it. Each public call then becomes an encrypted POST whose
 * result comes back through a listener. A call builds a parameter map, wraps it in
 * AsyncDPRequestTask and passes it to executeSessionTask, which holds the task while a session is
 * opening, or starts connect first. The task adds session fields, encrypts through native code and
 * sends, and parseResponse decrypts the reply. Shared state is the session token in UserData, the
 * in-progress flag with its pending queue, and a static server-availability flag driven by 503
 * replies.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.dp.connection.ConnectionGlobals.AFDPPortalType;
import com.ralvavan.dp.connection.ConnectionGlobals.IssueAvailability;
import com.ralvavan.dp.connection.ConnectionGlobals.IssueImageType;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.exception.ConnectionHelperNotInitializedException;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.OnRequestSentListener;
import com.ralvavan.dp.connection.listener.OnStoreModelInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.account.AccountMetadatasListener;
import com.ralvavan.dp.connection.listener.account.LookUpAccountListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.IssuesByIdListener;
import com.ralvavan.dp.connection.listener.category.IssuesForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesWithSimpleQueryListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.PurchasedIssuesListener;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;
import com.ralvavan.dp.connection.listener.issue.SearchIssuesListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.listener.title.UserSubscriptionsListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.StoreModelInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.parser.CertificateParser;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.WebUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;
import com.ralvavan.utils.zave.ZavePart;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance creates the one instance. Every method that sends a
 * request calls checkIntegrety first, so it throws until the asynchronous certificate load started
 * by initialize has succeeded.
 */
public final class ConnectionHelper {

    public static final boolean DEBUG_ENABLE = false;
    public static boolean LOG_ENABLE = false;
    private static final String LOG_TAG = "DPConnection";
    /**
     * Bounds in milliseconds for the delay before the next server ping. postPingServerRunnable
     * draws a value from 5000 up to, but not including, 10000.
     */
    private static final int HIGHER_PING_DURATION = 10 * 1000; // en millisecondes
    private static final int LOWER_PING_DURATION = 5 * 1000; // en millisecondes

    /**
     * Action of the local broadcast sent each time the server-availability flag flips. Its extras
     * hold a single boolean under the SERVER_AVAILABLE key.
     */
    public static final String ACTION_DPCONNECTION_SERVER_CONNECTIVITY = "error503Intent";

    public static final String SERVER_AVAILABLE = "serverAvailable";
    /**
     * Shared handler that schedules the demo checker, re-plans a ping after another 503, and
     * delivers the delayed bad-parameter result of createAccountWithUser.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();
    /**
     * Starts one millisecond above five minutes, so the first run of the demo runnable drops it to
     * exactly five minutes. Traced: 300001 becomes 300000, then 120000, then 60000, where it
     * stays. Each value is the delay before the next run.
     */
    private static long sDemoCheckerDisplayTime = 5 * 60 * 1000 + 1;
    /**
     * Application context kept statically so that the static sendConnectivityBroadcast can reach
     * it. The private constructor assigns it.
     */
    private static Context _context;
    static {
        // Loads the native library that implements dataDictionaryWithString and
        // stringWithDataDictionary at the end of the class. Those two methods do all request
        // encryption and response decryption, so nothing can be sent or read without this library.
        System.loadLibrary("dpconnect");
    }
    /**
     * Private preference file used by saveToSharedPreference and loadFromSharedPreferences. The
     * key below stores the string "true" or "false", written by subscribeToNotifications and read
     * back into the device information map.
     */
    private static final String SHARED_PREFERENCES_NAME = "DPConnectionSharedPreferences";
    private static final String NEWSSTAND_COMPATIBLE_PREF_KEY = "isNewsstandCompatible";

    /**
     * Fallback endpoints, used only when the decoded certificate gives no value. initWithPath uses
     * them for the core and Kyashu URLs, and getDefaultMediaUrl picks among the media ones by
     * portal type and by whether the core URL equals the pre-production default.
     */
    private static final String AVEPUBLISHING_PREPROD_CORE_DEFAULT_URL = "http://staging-api.portal.example/applicationController.php";
    private static final String AVEPUBLISHING_CORE_DEFAULT_URL = "http://api.portal.example/applicationController.php";
    private static final String AVEPUBLISHING_MEDIA_DEFAULT_URL = "http://images.portal.example/";

    private static final String AVEPUBLISHING_PREPROD_MEDIA_DEFAULT_URL = "http://staging-images.portal.example/";
    private static final String AVEPUBLISHING_QUARK_MEDIA_DEFAULT_URL = "http://alt-images.portal.example/";
    private static final String AVEPUBLISHING_KYASHU_DEFAULT_URL = "http://imaging.portal.example/wsapi/ImageDownload.php?service=portal";
    /**
     * Debug overrides. While they are empty, StringUtils.firstNonNullOrEmpty skips the URL ones in
     * initWithPath, and the TextUtils.isEmpty checks leave the real package name in use for
     * bundle-id comparisons.
     */
    private static final String AVEPUBLISHING_URL_DEBUG = "";
    private static final String PACKAGE_DEBUG = "";
    private static final String AVEPUBLISHING_MEDIA_URL_DEBUG = "";

    /**
     * Classpath location of the certificate. It is read when no certificate path is given, both by
     * canFindCertificate and by getCertificateInputStream.
     */
    private static final String CERTIFICATE_DEFAULT_LOCATION = "com/ralvavan/dp/connection/resources/certificat.aveapp";

    /**
     * Kind sent by getSourceForIssue when the caller passes a null kind. It is also the kind
     * reported when the server reply carries none.
     */
    public static final String ISSUE_KIND_DEFAULT = "DEFAULT";
    public static final String ISSUE_KIND_MULTIPART = "MULTI_PART";
    private ConnectionErrorFactory _errorFactory;
    /**
     * Credentials, session token and user metadata live in UserData, and application metadata
     * lives in ApplicationData. Both are written to storage only through their own save calls with
     * the context.
     */
    private UserData _userData;
    private ApplicationData _applicationSettings;
    /**
     * Set from the "tester" value of a successful connect reply, and overwritten by "isTester" in
     * a setup-data reply. It starts false on every new instance.
     */
    private boolean _isTester;

    /**
     * Holds the decoded certificate and performs all request encryption and response decryption.
     * Its isready() stays false until initWithPath has decoded every field.
     */
    private DataHelper _sharedDataHelper;

    /**
     * Tag key under which each task records the session token it started with. onPostExecute
     * compares it with the current token before calling the callback.
     */
    private static final String TAG_INFO_MAP_SESSION_ID = "SessionId";

    /**
     * Changed only in the onPostExecute of initialize. checkIntegrety throws while it is false.
     */
    private boolean _isInitialized;

    /**
     * Fallback listeners. Every place that reports a result prefers the listener passed to that
     * call and uses these only when that listener is null, so at most one of the two hears a given
     * result.
     */
    private OnConnectionHelperInitializedListener _onConnectionHelperInitializedListener;
    private OnConnectionEstablishedListener _connectionEstablishedListener;
    private DemoListener _demoListener;
    /**
     * Receives every raw HTTP exchange made by sendHTTPRequest, including the bare ping requests.
     * It is always given the fixed category "DPconnection" and action "Unknow".
     */
    private OnRequestSentListener _onRequestSentListener;

    /**
     * Counts connect attempts for the current login. A failed attempt is retried while the count
     * is below CONNECTION_MAX_RETRY, giving at most three attempts, and the count returns to 0
     * once an outcome is reported.
     */
    private int _connectionRetryCount;
    private static final int CONNECTION_MAX_RETRY = 3;

    /**
     * Guards _isConnectionInProgress and the flushing of _pendingRequest. executeSessionTask and
     * the final step of connect's callback both take it, so a task cannot be queued after the
     * flush and then stranded.
     */
    private Object _connectionInProgressLock;
    private boolean _isConnectionInProgress;
    /**
     * Tasks waiting for a connection to finish. The copy-on-write list lets the flush loop iterate
     * safely while it submits each task.
     */
    private CopyOnWriteArrayList<AsyncDPRequestTask> _pendingRequest;

    /**
     * Endpoint fields are null until initWithPath assigns them from the certificate or the
     * defaults. The two image-URL methods for issues and titles append a trailing slash to the
     * media URL in place.
     */
    private String _avePublishingCoreUrl;

    private String _avePublishingMediaUrl;
    private String _avePublishingKyashuUrl;

    private static ConnectionHelper sInstance;

    /**
     * Maps each request to the pattern and service pair merged into its POST data. A request with
     * no entry that still needs a session fails with BadParameterError before sending. Connect has
     * no entry because it supplies its own "hello" pattern.
     */
    private final Map<AFDPConnectionRequest, RequestType> mapRequest = new HashMap<AFDPConnectionRequest, RequestType>()
    {
        // The anonymous HashMap subclass is Serializable through HashMap, so it declares its own
        // version id.
        private static final long serialVersionUID = 2631930917429087926L;

        {
            put(AFDPConnectionRequest.AFDPConnectionRequestCreateAccount, new RequestType("account", "create"));
            put(AFDPConnectionRequest.AFDPConnectionRequestChangeInfo, new RequestType("account", "set"));
            put(AFDPConnectionRequest.AFDPConnectionRequestGetInfo, new RequestType("account", "get"));
            put(AFDPConnectionRequest.AFDPConnectionRequestForgotPassword, new RequestType("account", "forgotPassword"));
            put(AFDPConnectionRequest.AFDPConnectionRequestLookUp, new RequestType("account", "lookup"));
            put(AFDPConnectionRequest.AFDPConnectionRequestLink, new RequestType("account", "link"));
            put(AFDPConnectionRequest.AFDPConnectionRequestUnlink, new RequestType("account", "unlink"));
            put(AFDPConnectionRequest.AFDPConnectionRequestResetPurchases, new RequestType("account", "clean"));
            put(AFDPConnectionRequest.AFDPConnectionRequestAccountMetadatas, new RequestType("account", "getMetadata"));
            // The empty service string means doInBackground adds only a "pattern" key for this
            // request, and no "service" key.
            put(AFDPConnectionRequest.AFDPConnectionRequestSetupData, new RequestType("getSetupData", ""));

            put(AFDPConnectionRequest.AFDPConnectionRequestNotificationSubscribe, new RequestType("notification", "subscribe"));
            put(AFDPConnectionRequest.AFDPConnectionRequestUpdateNotificationChannels, new RequestType("notification", "update_channel"));
            put(AFDPConnectionRequest.AFDPConnectionRequestNotificationUnsubscribe, new RequestType("notification", "unsubscribe"));

            put(AFDPConnectionRequest.AFDPConnectionRequestCategories, new RequestType("category", "getAll"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssuesForCategory, new RequestType("category", "getContent"));

            put(AFDPConnectionRequest.AFDPConnectionRequestAddIssue, new RequestType("issue", "add"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssues, new RequestType("issue", "getAll"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssuesById, new RequestType("issue", "getByIds"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueSource, new RequestType("issue", "getSource"));
            put(AFDPConnectionRequest.AFDPConnectionRequestPurchasedIssues, new RequestType("issue", "getAllAcquired"));
            put(AFDPConnectionRequest.AFDPConnectionRequestUserLibraryIssues, new RequestType("issue", "getUserLibrary"));
            put(AFDPConnectionRequest.AFDPConnectionRequestAddInUserLibraryIssues, new RequestType("issue", "addInUserLibrary"));
            put(AFDPConnectionRequest.AFDPConnectionRequestRemoveFromUserLibraryIssues, new RequestType("issue", "removeFromUserLibrary"));
            put(AFDPConnectionRequest.AFDPConnectionRequestSelectIssueWithSubscription, new RequestType("issue", "selectIssue"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueWithSimpleQuery, new RequestType("issue", "getWithSimpleQuery"));
            put(AFDPConnectionRequest.AFDPConnectionRequestSearch, new RequestType("issue", "search"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueAndSource, new RequestType("issue", "getIssueAndSource"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueAndSourceForTitle, new RequestType("issue", "getIssueAndSourceForTitle"));
            put(AFDPConnectionRequest.AFDPConnectionRequestSourceByZaveId, new RequestType("issue", "getSourceByZaveId"));

            put(AFDPConnectionRequest.AFDPConnectionRequestFeaturedItems, new RequestType("featuredItems", "get"));

            put(AFDPConnectionRequest.AFDPConnectionRequestTitles, new RequestType("title", "getAll"));
            put(AFDPConnectionRequest.AFDPConnectionRequestSubscriptions, new RequestType("title", "getAllCurrentSubscriptions"));
            put(AFDPConnectionRequest.AFDPConnectionRequestAddSubscription, new RequestType("title", "subscribe"));

            // All four image requests share the same pattern and service. isImageRequest is what
            // tells them apart.
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueThumb, new RequestType("issue", "getMedia"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueMiniThumb, new RequestType("issue", "getMedia"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssuePreview, new RequestType("issue", "getMedia"));
            put(AFDPConnectionRequest.AFDPConnectionRequestIssueSummary, new RequestType("issue", "getMedia"));

            put(AFDPConnectionRequest.AFDPConnectionRequestStats, new RequestType("addStats", "data"));

            put(AFDPConnectionRequest.AFDPConnectionRequestRestoreAccount, new RequestType("purchase", "restore"));
            put(AFDPConnectionRequest.AFDPConnectionRequestApplicationUserSubscriptions, new RequestType("purchase", "getUserSubscriptions"));

            put(AFDPConnectionRequest.AFDPConnectionRequestUseVouncher, new RequestType("voucher", "redeem"));

            put(AFDPConnectionRequest.AFDPConnectionRequestStoreModel, new RequestType("storeModel", "get"));

        }
    };
    /**
     * Starts true. It goes false when any task ends with ServerError503, and true again when any
     * task or ping ends with another outcome.
     */
    private static boolean sIsServerAvailable = true;

    public static boolean isServerAvailable()
    {
        return sIsServerAvailable;
    }

    /**
     * Broadcasts only on an actual change. A run of 503 replies produces one "unavailable"
     * broadcast, and the first non-503 result produces one "available" broadcast.
     */
    private static void notifyServerAvailable(boolean isAvailable)
    {
        if (sIsServerAvailable != isAvailable)
        {
            sIsServerAvailable = isAvailable;

            final Bundle infoBundle = new Bundle();
            infoBundle.putBoolean(SERVER_AVAILABLE, sIsServerAvailable);
            sendConnectivityBroadcast(infoBundle);
        }
    }

    /**
     * Requires that initHandler has run and that its thread has assigned sThreadHandler. That
     * thread is the only place where sThreadHandler gets a value. Example delay: Math.random() of
     * 0.5 gives 5000 + 0.5 × 5000 = 7500 ms.
     */
    public final void postPingServerRunnable()
    {
        // Délai aléatoire entre LOWER_PING_DURATION et HIGHER_PING_DURATION avant le prochain ping
        int currentDuration = LOWER_PING_DURATION + (int)(Math.random()*(double)(HIGHER_PING_DURATION-LOWER_PING_DURATION));

        // Removing the pending ping first keeps at most one scheduled, even when several tasks
        // fail with 503 in a row.
        sThreadHandler.removeCallbacks(_pingServerRunnable);
        sThreadHandler.postDelayed(_pingServerRunnable, currentDuration);
    }

    /**
     * Runs on sThreadHandler's looper thread, so the blocking HTTP call stays off sHandler.
     * Passing null parameters makes sendHTTPRequest build a request with the core URL alone and no
     * POST data.
     */
    Runnable _pingServerRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            // On ping le serveur.
            ConnectionResponse response = sendHTTPRequest(null);
            ConnectionError connectionError = response.getConnectionError();
            // A new 503 re-plans the ping through sHandler, which again picks a random 5 to 10
            // second delay. The flag stays false until a later ping or task gets a different
            // result.
            if (connectionError.getType() == ConnectionErrorType.ServerError503)
            {
                // Le serveur a encore une erreur 503, on re-planifie le ping.
                sHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        postPingServerRunnable();

                    }
                });
            }

            // Any other result, even a timeout or another server error, counts as the server being
            // reachable again and broadcasts availability if the flag was false.
            if (connectionError.getType() != ConnectionErrorType.ServerError503)
            {
                // Le serveur ne renvoit plus l'erreur 503, on peut reprendre les appels aux service.
                notifyServerAvailable(true);
            }
        }
    };

    /**
     * Assigned asynchronously on the thread started by initHandler. It remains null until that
     * thread has run Looper.prepare.
     */
    private static Handler sThreadHandler;

    /**
     * Builds the device map sent as "deviceInformation" by connect, subscribeToNotifications,
     * requestSetupMetadata and getStoreModel. Example: a 1080 by 1920 display gives screenSize
     * "1080x1920".
     */
    private HashMap<String, String> getDeviceInformations()
    {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("os", "Android");
        info.put("version", Build.VERSION.RELEASE);
        info.put("modele", Build.MODEL); // Modèle du terminal

        // The display metrics give raw pixel dimensions of the default display, so the size
        // depends on the current orientation.
        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        String size = outMetrics.widthPixels + "x" + outMetrics.heightPixels;

        info.put("screenSize", size);

        // Reads the flag that subscribeToNotifications stores. Before any subscription the default
        // "false" is sent.
        info.put("newsstand_compatible", loadFromSharedPreferences(NEWSSTAND_COMPATIBLE_PREF_KEY, "false"));

        PackageInfo pkgInfo = null;
        // If the package lookup fails, appVersion and appBuild are simply left out of the map
        // rather than sent empty.
        try
        {
            pkgInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        if(pkgInfo != null) {
            info.put("appVersion", pkgInfo.versionName);
            info.put("appBuild", pkgInfo.versionCode + "");
        }
        return info;
    }

    public static void initHandler()
    {
        sHandler.getLooper();

        // Starts a thread that owns its own Looper and keeps it running with Looper.loop(). The
        // handler created there becomes sThreadHandler, which the ping runnable is posted to. The
        // method returns before that assignment happens.
        new Thread(new Runnable()
        {
            @Override
            public final void run()
            {
                Looper.prepare();
                sThreadHandler = new Handler();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Private, so getInstance is the only caller. When the default classpath certificate exists,
     * it starts the asynchronous initialize with no listener. The outcome then goes to
     * _onConnectionHelperInitializedListener if one is registered before the background load
     * finishes.
     */
    private ConnectionHelper(Context appContext)
    {
        _context = appContext;
        _isInitialized = false;
        _isTester = false;

        _connectionRetryCount = 0;
        _connectionInProgressLock = new Object();
        _isConnectionInProgress = false;
        _pendingRequest = new CopyOnWriteArrayList<AsyncDPRequestTask>();

        _onConnectionHelperInitializedListener = null;

        _connectionEstablishedListener = null;
        _onRequestSentListener = null;

        // Initialise notre url d'accès
        _avePublishingCoreUrl = null;
        _avePublishingMediaUrl = null;
        _avePublishingKyashuUrl = null;

        // The error factory is shared. Errors created here and through
        // ConnectionErrorFactory.getInstance elsewhere in the class come from the same factory.
        _errorFactory = ConnectionErrorFactory.getInstance(appContext);
        _userData = new UserData(appContext);
        _applicationSettings = new ApplicationData(_context);
        _sharedDataHelper = new DataHelper();
        // Sur appel on vérifie si on a le certificat
        if (canFindCertificate(null))
            initialize(null);
    }

    /**
     * Every request except Connect and CreateAccount needs a session token. doInBackground reports
     * NoSessionError for the others when no token exists, and onPostExecute's single retry applies
     * to them only.
     */
    private static boolean isSessionRequest(AFDPConnectionRequest request)
    {
        return !(request == AFDPConnectionRequest.AFDPConnectionRequestConnect || request == AFDPConnectionRequest.AFDPConnectionRequestCreateAccount);
    }

    /**
     * Converts an ordinal back to its enum constant. Example: 0 gives
     * AFDPConnectionRequestConnect, while -1 or any value past the last ordinal gives
     * AFDPDefaultRequest. Reordering the enum changes this mapping.
     */
    public static AFDPConnectionRequest getConnectionRequest(int requestCode)
    {
        AFDPConnectionRequest request = AFDPConnectionRequest.AFDPDefaultRequest;
        if (requestCode < AFDPConnectionRequest.values().length && requestCode >= 0)
            request = AFDPConnectionRequest.values()[requestCode];
        return request;
    }

    /**
     * The four media requests share one pattern and service in mapRequest, so this is the only way
     * to tell them apart from other issue requests.
     */
    public final boolean isImageRequest(AFDPConnectionRequest request)
    {
        return request == AFDPConnectionRequest.AFDPConnectionRequestIssueMiniThumb ||
                request == AFDPConnectionRequest.AFDPConnectionRequestIssuePreview ||
        		request == AFDPConnectionRequest.AFDPConnectionRequestIssueThumb ||
        		request == AFDPConnectionRequest.AFDPConnectionRequestIssueSummary;
    }

    /**
     * Lazily creates the instance with the application context, so no Activity is kept through the
     * static field. Later calls ignore their argument and return the existing instance.
     */
    public static ConnectionHelper getInstance(Context appContext)
    {
        if (sInstance == null)
            sInstance = new ConnectionHelper(appContext.getApplicationContext());

        return sInstance;
    }

    /**
     * Loads the default classpath certificate and reports to the given listener, or to the
     * registered one when it is null.
     */
    private void initialize(OnConnectionHelperInitializedListener listener)
    {
        initialize(null, listener);
    }

    /**
     * Loads and decodes the certificate on a background thread. onPostExecute then records the
     * outcome and, on success, starts the licence-based demo checker. A non-null
     * certificateLocation is read as a file path; null means the classpath resource.
     */
    public final void initialize(final String certificateLocation, final OnConnectionHelperInitializedListener onConnectionHelperInitializedListener)
    {
        (new BaseAsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                if (certificateLocation != null)
                    _sharedDataHelper.initWithPath(_context, certificateLocation);
                else
                    _sharedDataHelper.init(_context);

                boolean isReady = _sharedDataHelper.isready();

                return isReady;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                // The helper is initialized exactly when the decoded certificate is present. A
                // second successful call starts another demo checker chain.
                _isInitialized = result.booleanValue();                
                if (_isInitialized)
                    startDemoChecker();

                // Only one listener is told. The explicit one wins, and the registered one is used
                // only when no listener was passed.
                if (onConnectionHelperInitializedListener != null)
                    onConnectionHelperInitializedListener.onConnectionHelperInitialized(_isInitialized);
                else if (_onConnectionHelperInitializedListener != null)
                    _onConnectionHelperInitializedListener.onConnectionHelperInitialized(_isInitialized);
            }

        }).submit();
    }

    /**
     * Does nothing when no paid licence types are configured. Otherwise it checks every SKU from
     * the certificate's first application against the paid types, and starts the demo checker
     * immediately when none matches.
     */
    private void startDemoChecker() {
        if(!ConnectionGlobals.APPLICATION_LICENCE_TYPE.isEmpty())
        {
            boolean hasLicence = false;
            for(String type : _sharedDataHelper.getApplicationLicences())
            {
                for(String paidLicence : ConnectionGlobals.APPLICATION_LICENCE_TYPE)
                {
                    if (type.equals(paidLicence))
                    {
                        hasLicence = true;
                    }
                }
            }
            if (!hasLicence)
                triggerDemoChecker(true);
        }
    }

    /**
     * With forceTrigger true the first run happens at once; otherwise the delay is the current
     * display time. Each run re-posts itself with force false, so the chain keeps firing about
     * once a minute after the first three runs.
     */
    private void triggerDemoChecker(boolean forceTrigger)
    {
        long start = 0L;
        if(!forceTrigger)
        {
            start = sDemoCheckerDisplayTime;

        }
        sHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                // Steps the delay down 5 minutes, 2 minutes, 1 minute. Any value below two minutes
                // matches no branch, so it stays at 60000 ms for every later run.
                if(sDemoCheckerDisplayTime>5*60*1000)
                    sDemoCheckerDisplayTime = 5*60*1000;
                else if(sDemoCheckerDisplayTime == 5*60*1000)
                    sDemoCheckerDisplayTime = 2*60*1000;

                else if(sDemoCheckerDisplayTime == 2*60*1000)
                    sDemoCheckerDisplayTime = 60*1000;

                // Each run notifies the current demo listener, if one is set at that moment.
                // Setting it later still catches the following runs.
                if(_demoListener != null)
                    _demoListener.onDemoEnabled();

                triggerDemoChecker(false);
            }
        }, start);
    }

    public final boolean isInitialized()
    {
        return _isInitialized;
    }

    public final void setDemoListener(DemoListener demoListener){
        _demoListener = demoListener;
    }

    public final void setOnConnectionHelperInitializedListener(OnConnectionHelperInitializedListener listener)
    {
        _onConnectionHelperInitializedListener = listener;
    }

    public final OnConnectionHelperInitializedListener getConnectionHelperInitializedListener()
    {
        return _onConnectionHelperInitializedListener;
    }

    public final void setOnConnectionEstablishedListener(OnConnectionEstablishedListener listener)
    {
        _connectionEstablishedListener = listener;
    }

    public final void setOnRequestSentListener(OnRequestSentListener listener)
    {
        _onRequestSentListener = listener;
    }

    /**
     * Throws before initialization because the portal type is decided while decoding the
     * certificate.
     */
    public final AFDPPortalType getPortalType()
    {
        checkIntegrety();
        return _sharedDataHelper.getPortal();
    }

    /* Account */

    public final ConnectionErrorFactory getErrorFactory()
    {
        return _errorFactory;
    }

    /**
     * The token kept in UserData. It is null after closeSession, and a session counts as open
     * whenever it is non-empty.
     */
    public final String getSessionId()
    {
        return _userData.getUserSessionToken();
    }

    public final UserData getUserData()
    {
        return _userData;
    }

    /**
     * Saves the account type already stored in UserData, because only mail and password are
     * replaced before save.
     */
    public final void saveUser(final String userMail, final String password)
    {
        // Enregistrer le mail de l'utilisateur et le mot de passe
        _userData.setUserMail(userMail);
        _userData.setPassword(password);
        _userData.save(_context);
    }

    /**
     * Replaces all three values before writing, so a null account type is stored as given.
     */
    public final void saveUser(final String userMail, final String password, final AccountConnectionType accountConnectionType)
    {
        _userData.setUserMail(userMail);
        _userData.setPassword(password);
        _userData.setAccountConnectionType(accountConnectionType);
        _userData.save(_context);
    }

    /**
     * Delegates to UserData.reset with the context. unlinkDeviceWithUser and connect's bad-login
     * branch depend on this to drop the stored login.
     */
    public final void resetUserData()
    {
        _userData.reset(_context);
    }

    public final boolean isLinked()
    {
        return _userData.isLinked();
    }

    public final String getLinkedLogin()
    {
        return _userData.getUserMail();
    }

    public final String getLinkedPassword()
    {
        return _userData.getPassword();
    }

    public final AccountConnectionType getLinkedAccountConnectionType()
    {
        return _userData.getAccountConnectionType();
    }

    /**
     * A session is considered open whenever any non-empty token is present. The token is not
     * checked for expiry here; the server reply decides that.
     */
    public final boolean hasSessionOpen()
    {
        return !TextUtils.isEmpty(_userData.getUserSessionToken());
    }

    /**
     * Clears the in-memory token without calling save. The next executeSessionTask then opens a
     * new connection before its request is sent.
     */
    public final void closeSession()
    {
        _userData.setUserSessionToken(null);
    }

    public final boolean isTester()
    {
        return _isTester;
    }

    public final EducationData getEducationData()
    {
        return _applicationSettings.getEducationData();
    }

    /**
     * The exception must be unchecked, since no caller declares it. Every request method calls
     * this before building its parameters.
     */
    private void checkIntegrety() {
        if (!_isInitialized) {
            throw new ConnectionHelperNotInitializedException("ConnectionHelper is not initialized.");
        }
    }

    /**
     * Takes one of three paths under the connection lock. If a connection is already running, the
     * task waits. If there is no session and the device is online, the task waits and a connection
     * is started. Otherwise the task is submitted at once, and when offline it reports its own
     * error.
     */
    private void executeSessionTask(AsyncDPRequestTask requestTask) {
        synchronized (_connectionInProgressLock) {
            // Queued tasks are submitted together by connect's callback once the connection
            // reaches a final outcome, success or failure.
            if (_isConnectionInProgress) {
                _pendingRequest.add(requestTask);
                return;
            } else if (!hasSessionOpen() && Internet.checkInternetConnection(_context)) {
                //Le requestTask sera execute quand la connexion aura répondu.
                _pendingRequest.add(requestTask);

                // The connection call runs while this thread still holds the lock. connect takes
                // the same lock again, which Java's reentrant monitors allow, to set the
                // in-progress flag before returning.
                if (isLinked()) {
                    connect(_userData.getUserMail(), _userData.getPassword(), null, true);
                } else {
                    connect(null, null, null, true);
                }
            } else {
                // Reached with an open session, or with no network. In the second case the task
                // itself reports NoConnectionError, or NoSessionError for requests needing a
                // session.
                requestTask.submit(new Void[0]);
            }
        }
    }

    /**
     * Public entry point that picks a login. A linked device reuses the stored credentials, and
     * any other device connects by device ID. When offline, the listener is told NoConnectionError
     * at once on the calling thread.
     */
    public final void connect(OnConnectionEstablishedListener onConnectionEstablishedListener) {
        checkIntegrety();

        if (Internet.checkInternetConnection(_context)) {
            if (isLinked()) {
                connectSavedUser(onConnectionEstablishedListener);
            } else {
                connectWithDeviceID(onConnectionEstablishedListener);
            }
        } else {
            if (onConnectionEstablishedListener != null) {
                onConnectionEstablishedListener.onConnectionEtablished(_errorFactory.getError(ConnectionErrorType.NoConnectionError));
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(_errorFactory.getError(ConnectionErrorType.NoConnectionError));
            }
        }

    }

    public final void connectWithUser(String userMail, String password, OnConnectionEstablishedListener onConnectionEstablishedListener)
    {
        connectWithUser(userMail,password,null,onConnectionEstablishedListener);
    }

    /**
     * Rejects an empty mail at once on the calling thread, and also an empty password unless the
     * type is FacebookType. Example: mail "a@b", password "", FacebookType passes; the same call
     * with a null type fails with BadParameterError.
     */
    public final void connectWithUser(String userMail, String password, AccountConnectionType accountConnectionType, OnConnectionEstablishedListener onConnectionEstablishedListener) {
        checkIntegrety();

        if (TextUtils.isEmpty(userMail) || (TextUtils.isEmpty(password) && !(accountConnectionType!=null && accountConnectionType.equals(AccountConnectionType.FacebookType)) )) {
            ConnectionError connectionError = _errorFactory.getError(ConnectionErrorType.BadParameterError);

            if (onConnectionEstablishedListener != null) {
                onConnectionEstablishedListener.onConnectionEtablished(connectionError);
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(connectionError);
            }
        } else {
            connect(userMail, password, accountConnectionType, onConnectionEstablishedListener, true);
        }
    }

    /**
     * When a session token already exists, only the setup data is refreshed instead of logging in
     * again. An unlinked device with no token gets UserNotFoundError.
     */
    private void connectSavedUser(OnConnectionEstablishedListener onConnectionEstablishedListener) {
        checkIntegrety();
        if (isLinked()) {
            if (!hasSessionOpen()){
                connectWithUser(_userData.getUserMail(), _userData.getPassword(), _userData.getAccountConnectionType(), onConnectionEstablishedListener);
            }
            else {
                requestSetupMetadata(onConnectionEstablishedListener);
            }
        } else if (hasSessionOpen()) {
            // Pas d'utilisateur enregistré mais un token de session existe
            requestSetupMetadata(onConnectionEstablishedListener);
        } else {
            ConnectionError connectionError = _errorFactory.getError(ConnectionErrorType.UserNotFoundError);

            if (onConnectionEstablishedListener != null) {
                onConnectionEstablishedListener.onConnectionEtablished(connectionError);
            } else if (_connectionEstablishedListener != null) {
                _connectionEstablishedListener.onConnectionEtablished(connectionError);
            }
        }        
    }

    /**
     * Connects anonymously, with null mail and password. The server then identifies the device
     * only by the openUDID fields built in connect.
     */
    private void connectWithDeviceID(OnConnectionEstablishedListener onConnectionEstablishedListener)
    {
        checkIntegrety();
        if (!hasSessionOpen()) {
            connect(null, null, onConnectionEstablishedListener, true);
        }
        else
        {
            requestSetupMetadata(onConnectionEstablishedListener);
        }
    }

    public final void connect(String userMail, String password, OnConnectionEstablishedListener onConnectionEstablishedListener, boolean retryOnTokenExpired)
    {
        connect(userMail,password,null,onConnectionEstablishedListener,retryOnTokenExpired);
    }

    /**
     * Sets the in-progress flag first so that executeSessionTask queues every other request until
     * this attempt settles. It then sends the "hello" payload through a task submitted directly,
     * because passing it through executeSessionTask would queue it behind itself.
     */
    public final void connect(final String userMail, final String password, final AccountConnectionType accountConnectionType, final OnConnectionEstablishedListener onConnectionEstablishedListener, final boolean retryOnTokenExpired) {
        checkIntegrety();

        synchronized (_connectionInProgressLock) {
            _isConnectionInProgress = true;
        }

        // Counted before sending, so the first attempt sees 1 in its callback.
        _connectionRetryCount++;

        // The same device identifier fills openUDID and uid, and with a "legacy_" prefix also
        // legacyUDID. For an ID of X, the server receives X, X and legacy_X.
        String openUDID = getOpenUDID(_context);

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        final AccountConnectionType accountConnectionTypeTmp = accountConnectionType != null ? accountConnectionType : AccountConnectionType.AvePublishingType;
        postDataMap.put("pattern", "hello");
        postDataMap.put("openUDID", openUDID);
        postDataMap.put("uid", openUDID);
        postDataMap.put("legacyUDID", "legacy_" + openUDID);
        postDataMap.put("deviceInformation", getDeviceInformations());
        postDataMap.put("connectionType", accountConnectionTypeTmp.getConnectionTypeKey());

        // A device-ID login sends neither key. A FacebookType login may send an email with no
        // password.
        if (userMail != null)
            postDataMap.put("email", userMail);
        if (password != null)
            postDataMap.put("password", password);

        new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestConnect, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                ConnectionErrorType errorType = ConnectionErrorType.NoError;

                // On success it checks the application, stores user and application metadata, the
                // tester flag and the token, then saves the credentials. A bundle-id mismatch only
                // changes the error reported at the end; the steps below still run.
                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                    HashMap<String, Object> dataMap = response.getDataMap();
                    String bundleId = _context.getPackageName();
                    // The bundle id compared is the real package name unless PACKAGE_DEBUG is
                    // non-empty.
                    if (!TextUtils.isEmpty(PACKAGE_DEBUG)) {
                        bundleId = PACKAGE_DEBUG;
                    }

                    if (!dataMap.get("applicationBundleId").equals(bundleId)) {
                        errorType = ConnectionErrorType.BadApplicationError;
                    }

                    if (dataMap.containsKey("metadata")) {
                        String userMetadatas = dataMap.get("metadata").toString();
                        _userData.setMetadatas(userMetadatas);
                    }

                    // Application metadata is stored only when "applicationSettings" is a map. It
                    // is then written to storage through ApplicationData.save.
                    if (dataMap.containsKey("applicationSettings") && dataMap.get("applicationSettings") instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<String, String> applicationSettingsMap = (Map<String, String>) dataMap.get("applicationSettings");
                        String applicationMetdatas = applicationSettingsMap.get("metadata");

                        _applicationSettings.setMetaData(applicationMetdatas);
                        _applicationSettings.save(_context);
                    }

                    _isTester = (Boolean) dataMap.get("tester");
                    _userData.setUserSessionToken((String) dataMap.get("token"));
                    // For a device-ID connection both credentials are null, and those nulls are
                    // what get stored, together with the account type actually used.
                    saveUser(userMail, password, accountConnectionTypeTmp);

                    response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(errorType));
                }

                // The flag means another connect attempt has been started. Listeners stay silent
                // and the queue stays held until that attempt settles.
                boolean isTokenExpired = false;
                // A rejected login for a linked user drops the stored user and reconnects
                // anonymously through connect(listener). The in-progress flag is still set, so
                // queued tasks go out after the anonymous login instead.
                if (response.getConnectionError().getType() == ConnectionErrorType.BadLoginError && _userData.isLinked()) {
                    _userData.reset(_context);
                    connect(null);
                    isTokenExpired = true;
                }
                else if (retryOnTokenExpired
                        && response.getConnectionError().getType() != ConnectionErrorType.NoError
                        && _connectionRetryCount < CONNECTION_MAX_RETRY) {
                    // Retries with the same credentials on any other error. Traced: attempts with
                    // counts 1 and 2 each retry, and the attempt with count 3 fails the check 3 <
                    // 3 and reports its error.
                    connect(userMail, password, accountConnectionType, onConnectionEstablishedListener, true);
                    isTokenExpired = true;
                }
                else {
                    // Reached on success, on the last failed retry, or when retry was not asked
                    // for. The counter resets so the next login starts fresh.
                    _connectionRetryCount = 0;
                }

                if (!isTokenExpired) {
                    // Clears the flag and submits every queued task, even after a failure. Each
                    // task then runs its own session checks and reports its own error.
                    synchronized (_connectionInProgressLock) {
                        _isConnectionInProgress = false;

                        // Gestion des asyncTask qui sont bloquées sur la connection.
                        for (AsyncDPRequestTask requestTask : _pendingRequest) {
                            requestTask.submit();
                        }
                        _pendingRequest.clear();
                    }

                    // Reports the final error, possibly replaced above by BadApplicationError, to
                    // the explicit or the registered listener.
                    if (onConnectionEstablishedListener != null) {
                        onConnectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
                    } else if (_connectionEstablishedListener != null) {
                        _connectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
                    }
                }
            }
        }).submit();
    }

    /**
     * Blocks the calling thread until the task's background work returns, then reads the URL that
     * was built. The task skips the network, does not go through executeSessionTask, and returns
     * null if it is interrupted or fails.
     */
    public final String buildURLRequest(AFDPConnectionRequest request, HashMap<String, Object> fields) {
        checkIntegrety();
        String urlRequest = null;

        AsyncDPRequestTask asyncTask = new AsyncDPRequestTask(request, fields, null, null);
        asyncTask.setOnlyBuildURL(true);
        asyncTask.submit();

        try {
            // The URL stays null when doInBackground stopped early, for example a session request
            // with no open session, or a bundle id that does not match the certificate.
            ConnectionResponse response = asyncTask.get();
            urlRequest = response.getURLRequest();
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e) {
        }

        return urlRequest;
    }

    public final void createAccountWithUser(String userMail, String password, boolean needVerification, OnAccountCreationListener onAccountCreationListener)
    {
        createAccountWithUser(userMail, password, null, needVerification, onAccountCreationListener);
    }

    public final void createAccountWithUser(String userMail, String password, AccountConnectionType accountConnectionType, boolean needVerification, OnAccountCreationListener onAccountCreationListener)
    {
        createAccountWithUser(userMail, password, accountConnectionType, null, needVerification, onAccountCreationListener);
    }

    /**
     * Validates before sending. With needVerification the mail must pass WebUtils.validateEmail,
     * otherwise it need only be non-empty. A password is required unless the type is FacebookType.
     * An empty password is left out of the request instead of being sent blank.
     */
    public final void createAccountWithUser(String userMail, String password, AccountConnectionType accountConnectionType, Map<String, Object> metadatas, boolean needVerification, final OnAccountCreationListener onAccountCreationListener) {
        checkIntegrety();

        if ((needVerification ? WebUtils.validateEmail(userMail) : !TextUtils.isEmpty(userMail))
                && (!TextUtils.isEmpty(password) || (accountConnectionType!=null && AccountConnectionType.FacebookType.equals(accountConnectionType)) ))
        {
            HashMap<String, Object> postDataMap = new HashMap<String, Object>();
            postDataMap.put("email", userMail);
            postDataMap.put("connectionType", accountConnectionType != null ? accountConnectionType.getConnectionTypeKey() : AccountConnectionType.AvePublishingType.getConnectionTypeKey());

            // Optional metadata goes out as a nested map under "metadatas", and is serialized with
            // the rest of the POST data.
            if (metadatas != null)
                postDataMap.put("metadatas", metadatas);

            if (!TextUtils.isEmpty(password)) {
                postDataMap.put("password", password);
            }

            // CreateAccount needs no session, but going through executeSessionTask still makes it
            // wait for, or start, a connection when no token exists.
            executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestCreateAccount, postDataMap, null, new RequestCallback() {
                @Override
                public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                    if (onAccountCreationListener != null)
                        onAccountCreationListener.onAccountCreationFinished(response.getConnectionError());
                }
            }));
        }
        else
        {
            // Posted through sHandler, so the caller returns before the listener hears
            // BadParameterError. connectWithUser, by contrast, reports invalid input
            // synchronously.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAccountCreationListener != null)
                        onAccountCreationListener.onAccountCreationFinished(_errorFactory.getError(ConnectionErrorType.BadParameterError));
                }
            });
        }
    }

    public final void lookupUser(String userMail, LookUpAccountListener lookUpAccountListener)
    {
        lookupUser(userMail, null, lookUpAccountListener);
    }

    /**
     * Looks up whether an account exists for the mail. With no type given, the default connection
     * key is sent. The listener receives only the error, with no data.
     */
    public final void lookupUser(String userMail, AccountConnectionType accountConnectionType, final LookUpAccountListener lookUpAccountListener)
    {
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("email", userMail);
        postDataMap.put("connectionType", accountConnectionType != null ? accountConnectionType.getConnectionTypeKey() : AccountConnectionType.AvePublishingType.getConnectionTypeKey());

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestLookUp, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (lookUpAccountListener != null)
                    lookUpAccountListener.onLookUpAccountFinished(response.getConnectionError());
            }
        }));
    }

    /**
     * Without a receipt or signature, buildFinalReceipt returns an empty string, so the "receipt"
     * field is sent empty.
     */
    public final void addFreeIssueToCurrentAccount(String issueId, OnIssueAddedListener onIssueAddedListener) {
        addIssueToCurrentAccount(issueId, null, null, null, false, onIssueAddedListener);
    }

    public final void addIssueToCurrentAccount(String issueId, String receipt, String signedData, String receiptVersion, boolean isSandbox, final OnIssueAddedListener onIssueAddedListener) {
        checkIntegrety();

        // Wraps the store receipt and signature into the JSON string built by buildFinalReceipt
        // before sending.
        String finalreceiptJSONString = _sharedDataHelper.buildFinalReceipt(receipt, signedData, receiptVersion, isSandbox);

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId);
        postDataMap.put("receipt", finalreceiptJSONString);

        // The issue id is carried in the tag so that the callback can report which issue the
        // result belongs to, even though the listener is shared.
        HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        tagInfoMap.put("issueId", issueId);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestAddIssue, postDataMap, tagInfoMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (onIssueAddedListener != null)
                    onIssueAddedListener.onIssueAdded((String)tag.get("issueId"), response.getConnectionError(), null);
            }
        }));
    }

    /**
     * Sends a "selectIssue" request for the given issue, without receipt.
     * @param issueId The issue id.
     * @param onIssueAddedListener A callback when the request has finished.
     */
    public final void addSelectedIssueToCurrentAccount(String issueId, final OnIssueAddedListener onIssueAddedListener)
    {
        // Same reply handling as addIssueToCurrentAccount, but through the selectIssue service and
        // with a null receipt value in the POST data.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId);
        postDataMap.put("receipt", null);

        HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        tagInfoMap.put("issueId", issueId);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestSelectIssueWithSubscription, postDataMap, tagInfoMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (onIssueAddedListener != null)
                    onIssueAddedListener.onIssueAdded((String)tag.get("issueId"), response.getConnectionError(), null);
            }
        }));
    }

    /**
     * Asks the source of an issue.
     *
     * @param issueId The issue id used to select the source
     * @param kind Kind of source. If the kind is null the kind will be "DEFAULT"
     * @param alternativeMedia Choose the format of the source. ImageName = ImageFormat
     * @param listener The listener who will receive the source
     */
    @Deprecated
    public final void getSourceForIssue(final String issueId, final String kind, final HashMap<String, Object> alternativeMedia, final SourceIssueListener listener)
    {
        // Sends the device screen class and density so the server can pick a suitable format. The
        // kind falls back to DEFAULT, and alternativeMedia is added only when given.
        checkIntegrety();

        String deviceSizeType = getDeviceSizeType(_context);
        String deviceResolution = getDeviceDensity(_context);

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId);
        postDataMap.put("screenSize", deviceSizeType);
        postDataMap.put("screenDensity", deviceResolution);
        postDataMap.put("kind", kind == null ? ISSUE_KIND_DEFAULT : kind);

        if(alternativeMedia != null)
            postDataMap.put("alternativeMedia", alternativeMedia);

        // The POST map doubles as the tag. The tag seen in the callback therefore also holds the
        // uid, pattern, service and token added in doInBackground, and the session-id entry added
        // to the tag is sent too.
        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssueSource, postDataMap, postDataMap, new RequestCallback()
        {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response)
            {
                String sourceId = "";
                String urlFormat = "";
                String keyHash = "";
                String kind = ISSUE_KIND_DEFAULT;
                List<ZavePart> zaveParts = null;
                HashMap<String, Object> dataMap = response.getDataMap();

                // On failure the listener receives empty strings, the DEFAULT kind and null parts,
                // together with the error.
                if (response.getConnectionError().getType() == ConnectionErrorType.NoError && dataMap != null)
                {
                    sourceId = (String)tag.get("issueId");
                    String sourceHash = (String)dataMap.get("hash");
                    String applicationId = (String)dataMap.get("applicationId");
                    urlFormat = (String)dataMap.get("source");
                    // When the resources list yields parts, a part built from the top-level reply
                    // is inserted at index 0 ahead of them. When it yields null, no first part is
                    // added.
                    zaveParts = ZavePart.createZaveParts((List)dataMap.get("resources"));
                    if (zaveParts != null)
                        zaveParts.add(0, ZavePart.createFirstZavePart(dataMap));

                    kind = (String) dataMap.get("kind");
                    if (kind == null)
                        kind = ISSUE_KIND_DEFAULT;
                    // The key hash is the MD5 of application id, issue id and source hash joined
                    // in that order. Example: "app", "42" and "h" hash the string "app42h".
                    String crypted = applicationId + sourceId + sourceHash;
                    keyHash = MD5.getHashString(crypted);
                }

                if (listener != null)
                    listener.onIssueSourceFinished(sourceId, urlFormat, keyHash, kind, response.getConnectionError(), zaveParts);
            }
        }));
    }

    public final void linkDeviceWithUser(String userMail, String password, OnAccountLinkedListener onAccountLinkedListener)
    {
        linkDeviceWithUser(userMail, password, null, onAccountLinkedListener);
    }

    /**
     * An empty password is left out, which suits FacebookType links. The credentials are saved
     * only when the link succeeds.
     */
    public final void linkDeviceWithUser(final String userMail, final String password, final AccountConnectionType accountConnectionType, final OnAccountLinkedListener onAccountLinkedListener) {
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("email", userMail);
        postDataMap.put("connectionType", accountConnectionType != null ? accountConnectionType.getConnectionTypeKey() : AccountConnectionType.AvePublishingType.getConnectionTypeKey());

        if (!TextUtils.isEmpty(password)) {
            postDataMap.put("password", password);
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestLink, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                // Metadata is taken from any reply that carries it as a string, before the error
                // is checked.
                HashMap<?,?> metadataMap = response.getDataMap();
                if (metadataMap != null && metadataMap.get("metadata")!=null && metadataMap.get("metadata") instanceof String)
                {
                    String metaData = (String)metadataMap.get("metadata");
                    getUserData().setMetadatas(metaData);
                }

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError)
                    saveUser(userMail, password, accountConnectionType);

                if (onAccountLinkedListener != null)
                    onAccountLinkedListener.onAccountLinked(response.getConnectionError());
            }
        }));
    }

    public final void unlinkDeviceWithUser(String userMail, String password, OnAccountUnlinkedListener onAccountUnlinkedListener)
    {
        unlinkDeviceWithUser(userMail, password, null, onAccountUnlinkedListener);
    }

    /**
     * The account type here only shapes the request. On success the stored login is reset, so the
     * account type is not saved again.
     */
    public final void unlinkDeviceWithUser(final String userMail, final String password, AccountConnectionType accountConnectionType, final OnAccountUnlinkedListener onAccountUnlinkedListener) {
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("email", userMail);
        postDataMap.put("connectionType", accountConnectionType != null ? accountConnectionType.getConnectionTypeKey() : AccountConnectionType.AvePublishingType.getConnectionTypeKey());

        if (!TextUtils.isEmpty(password)) {
            postDataMap.put("password", password);
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestUnlink, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                // After a successful unlink the reply may carry a fresh token, which is adopted so
                // that the device keeps a session without reconnecting.
                if (response.getConnectionError().getType().equals(ConnectionErrorType.NoError)) {
                    resetUserData();
                    HashMap<?,?> metadataMap = response.getDataMap();
                    if (metadataMap != null && metadataMap.get("token")!=null && metadataMap.get("token") instanceof String)
                    {
                        String sessionToken = (String)metadataMap.get("token");
                        _userData.setUserSessionToken(sessionToken);
                    }
                    // Saves whatever mail and password UserData holds after its reset, keeping the
                    // stored account type.
                    saveUser(_userData.getUserMail(), _userData.getPassword());
                }

                if (onAccountUnlinkedListener != null)
                    onAccountUnlinkedListener.onAccountUnlinked(response.getConnectionError());
            }
        }));
    }

    /**
     * Stores the newsstand-compatibility flag before the request is sent, so it reflects the
     * arguments whatever the server answers.
     */
    public final void subscribeToNotifications(String deviceToken, List<String> titles, final OnNotificationSubscribedListener onNotificationSubscribedListener) {
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        String titleFilter;
        // Builds a JSON-style array by hand. Example: titles a and b become ["a", "b"], with a
        // comma and a space between the entries.
        if (titles != null && !titles.isEmpty())
        {
            titleFilter = "[";
            for (int idx = 0; idx < titles.size(); idx++)
            {
                titleFilter += "\"" + titles.get(idx) + "\"";
                if (idx < titles.size() - 1)
                    titleFilter += ", ";
            }
            titleFilter += "]";

            saveToSharedPreference(NEWSSTAND_COMPATIBLE_PREF_KEY, "true");
        } 
        else 
        {
            // With no titles, a single sentinel entry is sent instead of an empty array, and the
            // device is marked as not newsstand compatible.
            titleFilter = "[\"_title_filter_!NONE!\"]";
            saveToSharedPreference(NEWSSTAND_COMPATIBLE_PREF_KEY, "false");
        }
        
        // The titles go out as one string. The push token and the device information map travel
        // alongside it.
        postDataMap.put("titles", titleFilter);
        postDataMap.put("notificationToken", deviceToken);
        postDataMap.put("deviceInformation", getDeviceInformations());

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestNotificationSubscribe, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (onNotificationSubscribedListener != null)
                    onNotificationSubscribedListener.onNotificationSubscribed(response.getConnectionError());
            }
        }));
    }

    /**
     * A null location sends empty strings for both coordinates, not zeros.
     */
    @SuppressWarnings("unchecked")
    public final void updateNotificationsLocation(Location location, final OnNotificationUpdateListener onNotificationUpdateListener) {
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        if (location != null) {
            postDataMap.put("long", location.getLongitude());
            postDataMap.put("lat", location.getLatitude());
        } else {
            postDataMap.put("long", "");
            postDataMap.put("lat", "");
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestUpdateNotificationLocation, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (onNotificationUpdateListener != null)
                    onNotificationUpdateListener.onNotificationUpdate(response.getConnectionError());
            }
        }));
    }

    /**
     * Registers the device on the given notification channels.
     * @param channels List of channels to register
     * @param onNotificationSubscribedListener notification callback
     */
    public final void updateNotificationsChannels(List<String> channels, final OnNotificationSubscribedListener onNotificationSubscribedListener)
    {
        // The channel list is sent as given. The server reply reaches the listener as a
        // subscription result.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        
        postDataMap.put("channels", channels);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestUpdateNotificationChannels, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (onNotificationSubscribedListener != null)
                    onNotificationSubscribedListener.onNotificationSubscribed(response.getConnectionError());
            }
        }));
    }
    
    public final void unsubscribeToNotifications(final OnNotificationUnsubscribedListener onNotificationUnsubscribedListener) {
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        // The request carries no fields of its own. It relies entirely on the uid, pattern,
        // service and token added by doInBackground.
        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestNotificationUnsubscribe, postDataMap, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (onNotificationUnsubscribedListener != null)
                    onNotificationUnsubscribedListener.onNotificationUnsubscribed(response.getConnectionError());
            }
        }));
    }

    /**
     * Récupère toutes les catégories. Le présent callback (listener) retourne une
     * liste de catégories (List of CategoryInfo).
     *
     * @param allCategoriesListener
     *            Un callback à utiliser lorsque la requête de catégories s'est
     *            terminée.
     */
    public final void getAllCategories(final AllCategoriesListener allCategoriesListener) {
        // On success it expects a "categories" list whose entries each hold a "category" map. On
        // any error the listener receives an empty list.
        checkIntegrety();

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestCategories, null, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<CategoryInfo> categories = new ArrayList<CategoryInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    ArrayList<?> categoryArray = (ArrayList<?>) response.getDataMap().get("categories");

                    for (Object category : categoryArray) {
                        HashMap categoryMap = (HashMap) ((HashMap<?, ?>) category).get("category");
                        CategoryInfo categoryInfo = new CategoryInfo(categoryMap);
                        categories.add(categoryInfo);
                    }
                }

                if (allCategoriesListener != null)
                    allCategoriesListener.onAllCategoriesFinished(categories, response.getConnectionError());
            }
        }));
    }

    /**
     * Récupère la liste des issues contenues dans la catégorie donnée.
     *
     * @param categoryId
     *            L'identifiant de catégorie qui servira pour récupérer la liste
     *            correspondante.
     * @param offset
     *            Offset to start returning issues from.
     * @param limit
     *            Maximum number of issues to get. Ignored if not positive.
     * @param hasSubcategories
     *            Demande aussi les sous-catégories.
     * @param issueAvailability
     *            Filter of the request
     * @param onAllIssuesInfoRetrievedListener
     *            Un callback à utiliser lorsque la requête s'est terminée.
     */
    public final void getIssuesForCategoryWithId(String categoryId, int offset, int limit, boolean hasSubcategories, final IssueAvailability issueAvailability, final IssuesForCategoryListener onAllIssuesInfoRetrievedListener) {
        // Subcategories are requested only when hasSubcategories is true. issueAvailability must
        // not be null, because its filter code is read here.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("categoryId", categoryId);
        postDataMap.put("offset", offset);
        postDataMap.put("getCategories", hasSubcategories);
        postDataMap.put("filter", issueAvailability.getFilterCode());

        // A non-positive limit sends no limit at all, leaving the server's default in effect.
        if (limit > 0) {
            postDataMap.put("limit", limit);
        }

        // The POST map is also the tag, so the listener gets back the offset and filter it asked
        // for, which helps when several pages are in flight.
        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssuesForCategory, postDataMap, postDataMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<IssueInfo> issues = new ArrayList<IssueInfo>();
                List<CategoryInfo> categories = new ArrayList<CategoryInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    HashMap<String, Object> dataMap = response.getDataMap();

                    HashMap<String, Object> contentMap;
                    // The optHashMap helpers return null instead of throwing, so a reply with a
                    // missing content, categories or issues key yields empty lists rather than an
                    // exception.
                    if (dataMap.containsKey("content")){
                        contentMap = CollectionsUtils.optHashMapFromMap(dataMap, "content", null);
                        if(contentMap != null)
                        {
                            List<HashMap<String, Object>> categoriesData = CollectionsUtils.optHashMapListFromMap(contentMap,"categories", null);
                            if(categoriesData != null){
                                for (HashMap<String, Object> categoryData : categoriesData) {
                                    HashMap<String, Object> category = CollectionsUtils.optHashMapFromMap(categoryData, "category", null);
                                    CategoryInfo currentCategory = new CategoryInfo(category);
                                    categories.add(currentCategory);
                                }
                            }

                            List<HashMap<String, Object>> issuesData = CollectionsUtils.optHashMapListFromMap(contentMap,"issues", null);
                            if(issuesData != null){
                                for (HashMap<String, Object> issueData : issuesData) {
                                    HashMap<String, Object> issue = CollectionsUtils.optHashMapFromMap(issueData, "issue", null);
                                    IssueInfo currentIssue = new IssueInfo(issue,_context.getPackageName());
                                    issues.add(currentIssue);
                                }
                            }
                        }
                    }
                }

                if (onAllIssuesInfoRetrievedListener != null)
                    onAllIssuesInfoRetrievedListener.onIssuesForCategoriesFinished(issues, categories, tag, response.getConnectionError());
            }
        }));
    }

    /**
     * Récupère une liste d'Issue pour un titre donné.
     *
     * @param titleId
     *            L'identifiant du titre (décrit par un UUID).
     * @param dateFrom
     *            The date from which issues have been added. If null, the current date is used.
     * @param filter
     *            Filter of the request
     * @param onAllIssuesInfoRetrievedListener
     *            Un callback à utiliser lorsque la requête d'issues s'est
     *            terminée.
     */
    public final void getIssuesForTitle(String titleId, Date dateFrom, IssueAvailability filter, final AllIssuesListener onAllIssuesInfoRetrievedListener) {
        // Both the filter and the cutoff are sent; the filter must not be null because its code is
        // read here. With no dateFrom, the cutoff is the current time.
        checkIntegrety();

        if(dateFrom == null){
            dateFrom = new Date();
        }

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);

        // The server expects seconds. Example: 1234567 milliseconds is sent as 1234.
        postDataMap.put("timestamp", dateFrom.getTime()/1000);
        postDataMap.put("filter", filter.getFilterCode());

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssues, postDataMap, postDataMap, new RequestCallback() {

            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                // The title id is read from the tag, which is the POST map itself, so the listener
                // always gets the id that was requested.
                final String titleId = (String) tag.get("titleId");
                List<IssueInfo> issuesList = new ArrayList<IssueInfo>();
                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    HashMap<String, Object> dataMap = response.getDataMap();
                    List<HashMap<String, Object>> issues = CollectionsUtils.optHashMapListFromMap(dataMap, "issues", new ArrayList<HashMap<String, Object>>());
                    
                    for (HashMap<String, Object> issue : issues){
                        IssueInfo currentIssue = new IssueInfo(CollectionsUtils.optHashMapFromMap(issue, "issue", null),  _context.getPackageName());
                        issuesList.add(currentIssue);
                    }
                }

                if (onAllIssuesInfoRetrievedListener != null) {
                    onAllIssuesInfoRetrievedListener.onAllIssuesFinished(titleId, issuesList, response.getConnectionError());
                }
            }
        }));
    }

    /**
     * Get issues based on <b>key/value</b> data.
     *
     * @param titleQueryList
     *            List of <b>titleQuery</b> object
     * @param onAllIssuesWithSimpleQueryListener
     *            callback of your choice. IssuesFinished return the issue list.
     */
    public final void getIssuesWithSimpleQuery(final List<TitleQuery> titleQueryList, final AllIssuesWithSimpleQueryListener onAllIssuesWithSimpleQueryListener){
        // Each TitleQuery becomes a JSON object, and a query whose map is null is skipped. If
        // nothing remains, MalformedDataError is reported at once and nothing is sent.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        JSONArray jsonArray = new JSONArray();

        for( TitleQuery issueQuery : titleQueryList ){

            HashMap<String, Object> issueQueryHashMap = issueQuery.toHashMap();
            if(issueQueryHashMap != null){
                JSONObject itemJson = new JSONObject(issueQueryHashMap);
                jsonArray.put(itemJson);
            }
        }

        String dataSendRequest = jsonArray.toString();

        if(TextUtils.isEmpty(dataSendRequest) || titleQueryList.size() == 0 || jsonArray.length() == 0){
            if( onAllIssuesWithSimpleQueryListener != null)
                onAllIssuesWithSimpleQueryListener.onAllIssuesWithSimpleQueryFinished(null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.MalformedDataError));
            return;
        }

        postDataMap.put("query", dataSendRequest);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssueWithSimpleQuery, postDataMap, null, new RequestCallback() {

            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response){

                HashMap<String, ArrayList<IssueInfo>> titleIssuesMap = new HashMap<String, ArrayList<IssueInfo>>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                    HashMap<String, Object> dataMap = response.getDataMap();
                    // Each reply entry groups one title's issues under its "titleIdentifier". An
                    // entry without one is filed under the empty string.
                    List<HashMap<String, Object>> titleIssuesList = CollectionsUtils.optHashMapListFromMap(dataMap, "issues", new ArrayList<HashMap<String, Object>>());

                    for (HashMap<String, Object> titleXIssues : titleIssuesList){

                        String titleId = CollectionsUtils.optStringFromMap(titleXIssues,"titleIdentifier", "");
                        // A repeated title identifier starts a new list, so only the issues of the
                        // last group with that identifier remain.
                        titleIssuesMap.put(titleId, new ArrayList<IssueInfo>());

                        List<HashMap<String, Object>> issuesList = CollectionsUtils.optHashMapListFromMap(titleXIssues, "issues", new ArrayList<HashMap<String, Object>>());

                        for(HashMap<String, Object> issue : issuesList){
                            IssueInfo currentIssue = new IssueInfo(CollectionsUtils.optHashMapFromMap(issue, "issue", new HashMap<String, Object>()), _context.getPackageName());
                            titleIssuesMap.get(titleId).add(currentIssue);
                        }
                    }
                }

                if(onAllIssuesWithSimpleQueryListener != null)
                    onAllIssuesWithSimpleQueryListener.onAllIssuesWithSimpleQueryFinished(titleIssuesMap, response.getConnectionError());
            }
        }));

    }

    /**
     * Récupère une liste d'Issues pour un ou plusieurs issueIds donnés.
     *
     * @param issueIds
     *            id des issues que l'on veut récuperer.
     * @param onIssuesByIdListener
     *            Un callback à utiliser lorsque la requête d'issues s'est
     *            terminée.
     */
    public final void getIssuesById(final List<String> issueIds, final IssuesByIdListener onIssuesByIdListener) {
        // Ids are joined with a trailing separator. Example: a and b become "a;b;".
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        String ids = "";
        for (String id : issueIds){
            ids += id + ";";
        }
        postDataMap.put("issueIds", ids);

        // An empty id list is answered at once with an empty result and NoError, without touching
        // the network.
        if (TextUtils.isEmpty(ids)){
            if (onIssuesByIdListener != null){
                List<IssueInfo> issuesList = new ArrayList<IssueInfo>();
                onIssuesByIdListener.onIssuesByIdFinished(issuesList, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoError));
            }
        }
        else {
            executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssuesById, postDataMap, postDataMap, new RequestCallback() {

                public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                    List<IssueInfo> issuesList = new ArrayList<IssueInfo>();
                    if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                        HashMap<String, Object> dataMap = response.getDataMap();
                        // A reply without an "issues" list gives an empty result rather than an
                        // error.
                        List<HashMap<String, Object>> issues = CollectionsUtils.optHashMapListFromMap(dataMap, "issues", null);

                        if(issues != null){
                            for (HashMap<String, Object> issue : issues) {
                                IssueInfo currentIssue = new IssueInfo(CollectionsUtils.optHashMapFromMap(issue, "issue", null), _context.getPackageName());
                                issuesList.add(currentIssue);
                            }
                        }
                    }

                    if (onIssuesByIdListener != null)
                        onIssuesByIdListener.onIssuesByIdFinished(issuesList, response.getConnectionError());
                }
            }));
        }
    }

    /**
     * Récupère tous les titres d'un portal. Le callback déclenché avec
     * AllTitlesListener retourne une liste de titres (List of TitleInfo).
     *
     * @param allTitlesListener
     *            Un callback à utiliser lorsque la requête de titres s'est
     *            terminée.
     */
    public final void getAllTitles(final AllTitlesListener allTitlesListener) {
        // Expects a "titles" list whose entries each wrap a "title" map. Each title is built with
        // the package name.
        checkIntegrety();

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestTitles, null, null, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                ArrayList<TitleInfo> titlesList = new ArrayList<TitleInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    ArrayList<?> titlesArray = (ArrayList<?>) response.getDataMap().get("titles");
                    for (int idx = 0; idx < titlesArray.size(); idx++) {
                        HashMap<?, ?> tempTitleMap = (HashMap<?, ?>) titlesArray.get(idx);
                        HashMap titleMap = (HashMap) tempTitleMap.get("title");
                        TitleInfo currentTitle = new TitleInfo(titleMap,_context.getPackageName());
                        titlesList.add(currentTitle);
                    }
                }

                if (allTitlesListener != null)
                    allTitlesListener.onAllTitlesFinished(titlesList, response.getConnectionError());
            }
        }));
    }

    public final void getIssueAndSource(final String issueId, String userMail, String password, AccountConnectionType accountConnectionType, final IssueAndSourceListener issueAndSourceListener)
    {
        // Credentials are optional and are sent only when non-empty. An empty issue id is answered
        // with MalformedDataError before any request is made.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId);

        if(!TextUtils.isEmpty(userMail))
            postDataMap.put("email", userMail);

        if(!TextUtils.isEmpty(password))
            postDataMap.put("password", password);

        postDataMap.put("connectionType", accountConnectionType != null ? accountConnectionType.getConnectionTypeKey() : AccountConnectionType.AvePublishingType.getConnectionTypeKey());

        if( TextUtils.isEmpty(issueId) ){
            if( issueAndSourceListener != null ){
                issueAndSourceListener.onIssueAndSourceFinished(null, null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.MalformedDataError));
            }
            return;
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssueAndSource, postDataMap , null, new RequestCallback(){

            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                IssueInfo currentIssue = null;
                SourceInfo source = null;
                if( response.getConnectionError().getType() == ConnectionErrorType.NoError ){
                    HashMap<String, Object> results = response.getDataMap();
                    HashMap<String, Object> rawIssue = CollectionsUtils.optHashMapFromMap(results,"issue",null);

                    if( rawIssue != null ){
                        currentIssue = new IssueInfo(rawIssue, _context.getPackageName());

                        // The source is read from the issue's "source" map. Its application id
                        // defaults to the package name when the map has none.
                        HashMap<String, Object> rawSources = CollectionsUtils.optHashMapFromMap(rawIssue, "source", new HashMap<String, Object>());
                        String applicationId = CollectionsUtils.optStringFromMap(rawSources, "applicationId", _context.getPackageName());
                        source = new SourceInfo(rawSources, applicationId, issueId);

                        // Remplace la source de même id dans la liste de l'issue
                        final String sourceTypeId = source.getId();
                        // Removes every existing source with the same id from the issue, then
                        // appends the fetched one, so the issue holds exactly one source with that
                        // id.
                        List<SourceInfo> sourcesList = currentIssue.getSourceInfos();
                        Iterator<SourceInfo> sourceInfoIterator = sourcesList.iterator();
                        while(sourceInfoIterator.hasNext()){
                            final SourceInfo curSource = sourceInfoIterator.next();
                            if( curSource.getId().contentEquals(sourceTypeId) ){
                                sourceInfoIterator.remove();
                            }
                        }

                        currentIssue.getSourceInfos().add(source);

                    }
                }

                if( issueAndSourceListener != null ){
                    issueAndSourceListener.onIssueAndSourceFinished(currentIssue, source, response.getConnectionError());
                }

            }
        }));
    }

    public final void getIssueAndSourceForTitle(String titleId, String userMail, final String password, final IssueAndSourceListener issueAndSourceListener)
    {
        getIssueAndSourceForTitle(titleId, userMail, null, password, issueAndSourceListener);
    }

    public final void getIssueAndSourceForTitle(String titleId, String userMail, final AccountConnectionType accountConnectionType, final String password, final IssueAndSourceListener issueAndSourceListener)
    {
        // Unlike getIssueAndSource, the reply's "sources" map is used directly, and the package
        // name always serves as the application id.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);

        if(!TextUtils.isEmpty(userMail))
            postDataMap.put("email", userMail);

        if(!TextUtils.isEmpty(password))
            postDataMap.put("password", password);

        postDataMap.put("connectionType", accountConnectionType != null ? accountConnectionType.getConnectionTypeKey() : AccountConnectionType.AvePublishingType.getConnectionTypeKey());

        if( TextUtils.isEmpty(titleId) ){
            if( issueAndSourceListener != null ){
                issueAndSourceListener.onIssueAndSourceFinished(null, null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.MalformedDataError));
            }
            return;
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestIssueAndSourceForTitle, postDataMap , null, new RequestCallback(){

            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                IssueInfo currentIssue = null;
                SourceInfo sourceInfo = null;
                if( response.getConnectionError().getType() == ConnectionErrorType.NoError ){
                    HashMap<String, Object> results = response.getDataMap();
                    Map rawIssue = (Map)results.get("issue");

                    currentIssue = new IssueInfo(rawIssue, _context.getPackageName());

                    Map rawSources = (Map)rawIssue.get("sources");
                    sourceInfo = new SourceInfo(rawSources, _context.getPackageName(), currentIssue.getId());
                }

                if( issueAndSourceListener != null ){
                    issueAndSourceListener.onIssueAndSourceFinished(currentIssue, sourceInfo, response.getConnectionError());
                }
            }
        }));
    }


    public final void getSourceFromZaveId(final String issueId, String zaveId, final SourceListener sourceListener){

        // An empty issue id is answered with MalformedDataError without sending. The whole reply
        // map is then read as one source.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueId", issueId);
        postDataMap.put("zaveId", zaveId);

        if( TextUtils.isEmpty(issueId) ){
            if( sourceListener != null ){
                sourceListener.onSourceInfoRetrieved(issueId, null, ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.MalformedDataError));
            }
            return;
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestSourceByZaveId, postDataMap, null, new RequestCallback(){

            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                SourceInfo source = null;
                if(response.getConnectionError().getType() == ConnectionErrorType.NoError){
                    HashMap<String, Object> results = response.getDataMap();
                    String applicationId = _context.getPackageName();

                    source = new SourceInfo(results, applicationId, issueId);
                }

                if( sourceListener != null ){
                    sourceListener.onSourceInfoRetrieved(issueId, source, response.getConnectionError());
                }
            }
        }));
    }

    /**
     * Demande la liste des issues achetées par l'utilisateur courant.
     *
     * @param purchasedIssuesListener
     *            Un callback à utiliser lorsque la requête des issues s'est
     *            terminée.
     */
    @Deprecated
    public final void getPurchasedIssues(final PurchasedIssuesListener purchasedIssuesListener)
    {
         // Passes no limit and no offset, so every purchased issue is requested. The listener must
         // not be null here, because it is called without a check.
         getPurchasedIssues(-1, 0, new OnIssuesInfoRetrievedListener() {

            @Override
            public void onIssuesInfoRetrieved(List<IssueInfo> issues, HashMap<String, Object> metadataMap, ConnectionError error) {
                purchasedIssuesListener.onPurchasedIssuesFinished(issues, error);

            }
        });
    }

    /**
     * Demande la liste des issues achetées par l'utilisateur courant.
     *
     * @param limit
     *            Limit the number of issues to be returned. If not positive, no limit is sent.
     * @param offset
     *            The offset to start get the issues from.
     * @param onIssuesInfoRetrievedListener
     *            Un callback à utiliser lorsque la requête des issues s'est
     *            terminée.
     */
    public final void getPurchasedIssues(final int limit, final int offset, final OnIssuesInfoRetrievedListener onIssuesInfoRetrievedListener) {
        // Decides which paging fields to send. Examples: (10, 0) sends limit 10 and offset 0; (-1,
        // 5) sends only offset 5; (0, 0) sends neither.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        if (limit>0){
            postDataMap.put("limit", limit);
        }
        
        if (offset>0){
            postDataMap.put("offset", offset);
        }
        
        if (limit>0 && offset<=0){
            postDataMap.put("offset", 0);
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestPurchasedIssues, postDataMap, postDataMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                ArrayList<IssueInfo> issues = new ArrayList<IssueInfo>();

                HashMap<String, Object> dataMap = response.getDataMap();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    // Entries without an "issue" map are skipped. The remaining keys of the reply
                    // are then passed to the listener as metadata.
                    List<HashMap<String, Object>> issuesArray = CollectionsUtils.optHashMapListFromMap(dataMap, "issues", new ArrayList<HashMap<String, Object>>()); 

                    for (HashMap<String, Object> issueData : issuesArray) {
                        HashMap<String, Object> issueMap = CollectionsUtils.optHashMapFromMap(issueData, "issue", null);

                        if(issueMap != null){
                            IssueInfo currentIssue = new IssueInfo(issueMap, _context.getPackageName());
                            issues.add(currentIssue);
                        }
                    }
                    
                    //On ne garde que les metas dans la map en supprimant les issues
                    dataMap.remove("issues");
                }

                // On error the data map is passed as the reply left it, possibly null, together
                // with an empty issue list.
                if (onIssuesInfoRetrievedListener != null)
                    onIssuesInfoRetrievedListener.onIssuesInfoRetrieved(issues,dataMap, response.getConnectionError());
            }
        }));
    }

    /**
     * Demande la bibliothèque de l'utilisateur courant.
     *
     * @param limit
     *            Limit the number of issues to be returned. If not positive, no limit is sent.
     * @param offset
     *            The offset to start get the issues from. Ignored if negative.
     * @param displayInLibraryIssuesListener
     *            Un callback à utiliser lorsque le chargement des issues s'est
     *            terminée.
     */
    public final void getUserLibrary(final int limit, final int offset, final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        // Unlike getPurchasedIssues, an offset of 0 is sent here, and any negative offset is left
        // out.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        if (offset>=0){
            postDataMap.put("offset", offset);
        }

        if (limit>0){
            postDataMap.put("limit", limit);
        }

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestUserLibraryIssues, postDataMap, postDataMap,  new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                ArrayList<IssueInfo> issues = new ArrayList<IssueInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {

                    HashMap<String, Object> dataMap = response.getDataMap();
                    ArrayList<?> issuesArray = (ArrayList<?>)dataMap.get("issues");

                    for (Object issueMapData : issuesArray) {
                        HashMap issueMap = (HashMap) ((HashMap<?, ?>) issueMapData).get("issue");

                        IssueInfo currentIssue = new IssueInfo(issueMap, _context.getPackageName());
                        issues.add(currentIssue);
                    }
                }

                if (displayInLibraryIssuesListener != null)
                    displayInLibraryIssuesListener.onGetUserLibraryIssuesFinished(issues, response.getConnectionError());
            }
        }));
    }

    public final void getAccountMetadatas(final AccountMetadatasListener accountMetadataListener) {
        // Refreshes the stored user metadata. It does so only when the reply's "data" is a string,
        // which is also the value passed to the listener.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestAccountMetadatas, postDataMap, postDataMap, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                String metaData = null;
                if (response.getConnectionError().getType() == ConnectionErrorType.NoError)
                {
                    if (response.getDataMap() != null && response.getDataMap().containsKey("data") && response.getDataMap().get("data") != null && response.getDataMap().get("data") instanceof String)
                    {
                        metaData = (String) response.getDataMap().get("data");
                        _userData.setMetadatas(metaData);
                    }
                }
                if (accountMetadataListener != null)
                    accountMetadataListener.onAccountMetadatasRetrieved(response.getConnectionError(), metaData);
            }
        }));
    }

    private void requestSetupMetadata(final OnConnectionEstablishedListener onConnectionEstablishedListener)
    {
        // Used instead of a fresh login when a token already exists. It refreshes the tester flag
        // and the user metadata, and reports to the connection listeners in the same way connect
        // does.
        checkIntegrety();
        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();

        postDataMap.put("deviceInformation", getDeviceInformations());

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestSetupData, postDataMap, null, new RequestCallback() {

            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError && response.getDataMap() != null && response.getDataMap().containsKey("user") && response.getDataMap().get("user") != null)
                {
                    Map<String, Object> userMap = (Map<String, Object>) response.getDataMap().get("user");
                    // The setup reply uses the key "isTester", while the connect reply uses
                    // "tester"; both feed the same field.
                    _isTester = (Boolean) userMap.get("isTester");

                    if (userMap != null && userMap.containsKey("metadata") && userMap.get("metadata") != null && userMap.get("metadata") instanceof String)
                    {
                        String metaData = (String) userMap.get("metadata");
                        _userData.setMetadatas(metaData);
                    }
                }

                if (onConnectionEstablishedListener != null)
                    onConnectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
                else if (_connectionEstablishedListener!=null)
                    _connectionEstablishedListener.onConnectionEtablished(response.getConnectionError());
            }
        }));
    }

    /**
     * Removes the issues from the user library.
     *
     * @param issueIds The identifiers of the issues to remove
     * @param displayInLibraryIssuesListener A callback for the result, ids of the issues to remove
     *                                       will be passed to this callback.
     */
    public final void removeIssuesFromUserLibrary(final List<String> issueIds, final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        // The listener gets back the id list that was passed in, not anything from the server.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueIds", issueIds);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestRemoveFromUserLibraryIssues, postDataMap, postDataMap, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (displayInLibraryIssuesListener != null)
                    displayInLibraryIssuesListener.onRemoveFromUserLibraryIssuesFinished(issueIds, response.getConnectionError());
            }
        }));
    }

    /**
     * Adds the issues to the user library.
     *
     * @param issueIds The identifiers of the issues to add
     * @param displayInLibraryIssuesListener A callback for the result, ids of the issues to add
     *                                       will be passed to this callback.
     */
    public final void addIssuesToUserLibrary(final List<String> issueIds, final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        // The listener gets back the id list that was passed in, not anything from the server.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("issueIds", issueIds);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestAddInUserLibraryIssues, postDataMap, postDataMap, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (displayInLibraryIssuesListener != null)
                    displayInLibraryIssuesListener.onAddInUserLibraryIssuesFinished(issueIds, response.getConnectionError());
            }
        }));
    }
    
    /**
     * Sends a purchases reset request for the current account.
     *
     * @param resetPurchasesListener A callback for the result.
     */
    public final void resetPurchases(final ResetPurchasesListener resetPurchasesListener){
        // The request carries only the session fields. The listener receives just the error.
        checkIntegrety();

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestResetPurchases, postDataMap, postDataMap, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                if (resetPurchasesListener != null)
                    resetPurchasesListener.onResetPurchasesWithError(response.getConnectionError());
            }
        }));
    }

    /**
     * @param searchIssuesListener A callback for the result, issues list corresponding to your search will be passed to this callback.
     */
    public final void searchIssuesWithTerm(final String searchValue, final SearchIssuesListener searchIssuesListener)
    {
        // Splits the search text on spaces and joins the words with semicolons. Example: "  foo
        // bar " becomes "foo;bar". With no words, the tokens key is omitted.
        checkIntegrety();

        String tokens = "";

        StringTokenizer st = new StringTokenizer(searchValue, " ");
        int idx = 0;
        while (st.hasMoreElements()){
            String token = st.nextElement().toString();
            
            if (!TextUtils.isEmpty(token)){
                if (idx != 0)
                    tokens += ";" + token;
                else
                    tokens += token;
                
                idx++;
            }
        }

        final HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(tokens))
            postDataMap.put("tokens", tokens);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestSearch, postDataMap, postDataMap, new RequestCallback() {

            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<IssueInfo> issueList = new ArrayList<IssueInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    HashMap<?, ?> dataMap = response.getDataMap();

                    // Entries without an "issue" map are skipped, so malformed results shrink the
                    // list instead of failing.
                    if (dataMap != null && dataMap.containsKey("issues")) {
                        ArrayList<?> issuesArray = (ArrayList<?>)dataMap.get("issues");

                        if (issuesArray != null){
                            for (Object issueObject : issuesArray){
                                HashMap<?,?> issueMapFromObject = (HashMap<?, ?>) issueObject;

                                if (issueMapFromObject.containsKey("issue")){
                                    HashMap issueMap = (HashMap) issueMapFromObject.get("issue");

                                    IssueInfo currentIssue = new IssueInfo(issueMap, _context.getPackageName());
                                    issueList.add(currentIssue);
                                }
                            }
                        }                        
                    }
                }

                if (searchIssuesListener != null)
                    searchIssuesListener.onSearchIssuesFinished(issueList, response.getConnectionError());
            }
        }));
    }

    /**
     * Récupère l'url d'une image d'un issue donné. L'issue
     * concerné est décrit par son id. Le type d'image souhaité est décrit par
     * le premier paramètre.
     *
     * @param type
     *            Type d'image.
     * @param issueId
     *            L'identifiant de l'Issue (décrit par un UUID).
     * @return the image URL.
     */
    @Deprecated
    public final String getImageUrlForIssue(IssueImageType type, String issueId) {
        // An empty Point has x and y of 0, so no size parameters are added.
        return getImageUrlForIssue(type, issueId, new Point());
    }

    /**
     *
     * @deprecated use the getImageUrl() method.
     * Récupère l'url d'une image d'un issue donné. L'issue
     * concerné est décrit par son id. Le type d'image souhaité est décrit par
     * le premier paramètre.
     *
     * @param type
     *            Type d'image.
     * @param issueId
     *            L'identifiant de l'Issue (décrit par un UUID).
     * @param sizeToFit
     *            La taille (width/height) de l'image retournée.
     *            Ignorée si x ou y n'est pas positif.
     * @return l'URL sous forme de chaine de caractères correspondant à
     *         l'image.
     */
    @Deprecated
    public final String getImageUrlForIssue(IssueImageType type, String issueId,
            Point sizeToFit) {
        // Unknown image types fall back to the thumbnail path. The mini thumbnail uses the
        // "thumbnail/low" path.
        String typeString = "thumbnail";

        switch (type) {
            case AFDPConnectionIssueImageThumb:
                typeString = "thumbnail";
                break;
            case AFDPConnectionIssueImagePreview:
                typeString = "preview";
                break;
            case AFDPConnectionIssueImageSummary:
                typeString = "summary";
                break;
            case AFDPConnectionIssueImageMiniThumb:
                typeString = "thumbnail/low";
                break;
            default:
                typeString = "thumbnail";
                break;
        }

        String sizeQuery = "";
        // Size parameters are added only when both dimensions are positive, and they always
        // request upscaling.
        if ((sizeToFit.x > 0) && (sizeToFit.y > 0)) {
            sizeQuery = "&width=" + sizeToFit.x + "&height=" + sizeToFit.y + "&upscale=true";
        }

        // Adds the missing trailing slash to the field itself, so every later call sees the URL
        // already fixed.
        if (_avePublishingMediaUrl != null
                && !_avePublishingMediaUrl.endsWith("/")) {
            _avePublishingMediaUrl += "/";
        }
        // Example with media base B, issue 42, preview and a 100 by 200 size:
        // "B/42/preview?format=png&width=100&height=200&upscale=true".
        String imageUrl = _avePublishingMediaUrl + issueId + "/" + typeString + "?format=png" + sizeQuery;

        return imageUrl;
    }

    /**
     * Get the URL for an image. The image must be hosted by the kyashu service.
     *
     * @param imageId
     *              The id of the image
     * @return
     *          The url of the image
     */
    public final String getImageUrl(String imageId){
        // Builds the URL with no size, so the width and height parameters are omitted.
        return getImageUrl(imageId, new Point());
    }

    /**
     * Get the URL for an image. The image must be hosted by the kyashu service.
     *
     * @param imageId
     *               The id of the image
     * @param sizeToFit
     *               The size of the image that you want
     * @return
     *          The url of the image
     */
    public final String getImageUrl(String imageId, Point sizeToFit){
        // Parameters are joined straight onto the base with "&", never with "?". Example: id abc
        // at 300 by 400 ends in "&id=abc&ratio_filter=0&width=300&height=400".
        StringBuilder imageUrlBuilder = new StringBuilder();
        imageUrlBuilder.append("");
        imageUrlBuilder.append(_avePublishingKyashuUrl);
        imageUrlBuilder.append("&error=404&keepaspect=1&format=jpg&uselength=1&upscale=0");
        imageUrlBuilder.append("&id=");
        imageUrlBuilder.append(imageId);
        imageUrlBuilder.append("&ratio_filter=0");

        if ((sizeToFit.x > 0) && (sizeToFit.y > 0)) {
            imageUrlBuilder.append("&width=");
            imageUrlBuilder.append(sizeToFit.x);
            imageUrlBuilder.append("&height=");
            imageUrlBuilder.append(sizeToFit.y);
        }

        return imageUrlBuilder.toString();
    }

    /** 
     * Récupère l'url de l'image d'un titre donné.
     *
     * @param titleId
     *            L'identifiant du titre.
     * @return l'URL sous forme de chaine de caractères correspondant à
     *         l'image.
     */
    public final String getImageUrlForTitle(String titleId) {
        // Builds the URL with no size, so the width and height parameters are omitted.
        return getImageUrlForTitle(titleId, new Point());
    }

    /**
     * Récupère l'url de l'image d'un titre donné.
     *
     * @param titleId
     *            L'identifiant du titre.
     * @param sizeToFit
     *            La taille (width/height) de l'image retournée.
     *            Ignorée si x ou y n'est pas positif.
     * @return l'URL sous forme de chaine de caractères correspondant à
     *         l'image.
     */
    public final String getImageUrlForTitle(String titleId, Point sizeToFit) {
        // Same size rule and slash fix as the issue image URL, but the path is "title/" followed
        // by the id.
        String sizeQuery = "";
        if ((sizeToFit.x > 0) && (sizeToFit.y > 0)) {
            sizeQuery = "&width=" + sizeToFit.x + "&height=" + sizeToFit.y + "&upscale=true";
        }

        if (!_avePublishingMediaUrl.endsWith("/"))
            _avePublishingMediaUrl += "/";
        String imageUrl = _avePublishingMediaUrl + "title/" + titleId + "?format=png" + sizeQuery;

        return imageUrl;
    }

    /**
     * Reads _avePublishingCoreUrl, so initWithPath must set the core URL before calling this. A
     * null portal counts as AVE, and the Quark portal takes precedence over the pre-production
     * check.
     */
    private String getDefaultMediaUrl() {
        final AFDPPortalType portalType = _sharedDataHelper.getPortal() != null ? _sharedDataHelper.getPortal() : AFDPPortalType.AFDPPortalTypeAVE;
        return portalType == AFDPPortalType.AFDPPortalTypeQuark ? AVEPUBLISHING_QUARK_MEDIA_DEFAULT_URL : _avePublishingCoreUrl.equals(AVEPUBLISHING_PREPROD_CORE_DEFAULT_URL) ? AVEPUBLISHING_PREPROD_MEDIA_DEFAULT_URL : AVEPUBLISHING_MEDIA_DEFAULT_URL;
    }

    /**
     * Récupère une liste de produits correspondant à une souscription
     * associée au titre donné. Le callback (listener) utilisé par UserSubscriptionsListener
     * retourne le titleId et une liste de produit (List of ProductInfo).
     *
     * @param titleId Non null. L'identifiant du titre.
     * @param userSubscriptionsListener
     *            Un callback à utiliser lorsque la requête s'est
     *            terminée.
     */
    public final void getUserSubscriptionsForTitle(String titleId, final UserSubscriptionsListener userSubscriptionsListener) {
        // Fetches the subscription products for a title. The title id travels in the POST map,
        // which is also the tag.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestSubscriptions, postDataMap, postDataMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<ProductInfo> products = new ArrayList<ProductInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError) {
                    // Each entry of the "products" list wraps a "product" map, which ProductInfo
                    // reads.
                    @SuppressWarnings("unchecked")
                    ArrayList<HashMap<?, ?>> productsArray = ((ArrayList <HashMap<?, ?>>)response.getDataMap().get("products"));

                    for (HashMap<?, ?> tempProductMap : productsArray) {
                        HashMap productMap = (HashMap) tempProductMap.get("product");
                        ProductInfo product = new ProductInfo(productMap);
                        products.add(product);
                    }
                }

                if (userSubscriptionsListener != null) {
                    // The title id comes back from the tag. optStringFromMap gives an empty string
                    // if it is missing.
                    String titleId = CollectionsUtils.optStringFromMap(tag, "titleId", "");
                    userSubscriptionsListener.onUserSubscriptionsFinished(titleId, products, response.getConnectionError());
                }
            }
        }));
    }

    /**
     * Get the subscriptions of the current user for the application.
     *
     * @param onApplicationUserSubscriptionsFinishedListener
     *          Un callback à utiliser lorsque la requête s'est
     *          terminée.
     */
    public final void getApplicationUserSubscriptions (final OnApplicationUserSubscriptionsFinishedListener onApplicationUserSubscriptionsFinishedListener){
        // Entries whose "product" map is missing become products built from an empty map rather
        // than being skipped.
        checkIntegrety();

        HashMap<String,Object> postDataMap = new HashMap<String, Object>();

        executeSessionTask(new  AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestApplicationUserSubscriptions, postDataMap ,null, new RequestCallback(){

            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<ProductInfo> productsList = new ArrayList<ProductInfo>();

                if(response.getConnectionError().getType() == ConnectionErrorType.NoError){
                    HashMap<String, Object> results = response.getDataMap();
                    List<HashMap<String, Object>> productsData = CollectionsUtils.optHashMapListFromMap(results, "products", new ArrayList<HashMap<String, Object>>());

                    ProductInfo product;
                    for (HashMap<String, Object> productData : productsData){
                        HashMap<String, Object> productDataMap = CollectionsUtils.optHashMapFromMap(productData, "product", new HashMap<String, Object>());
                        product = new ProductInfo(productDataMap);
                        productsList.add(product);

                    }
                }

                if (onApplicationUserSubscriptionsFinishedListener != null) {
                    onApplicationUserSubscriptionsFinishedListener.onApplicationUserSubscriptionsFinished(productsList, response.getConnectionError());
                }
            }

        }));

    }

    /**
     * Ajoute une souscription au compte courant.<br>
     * Return in listener, titleId who represents the title purchased
     * and the productId who identifies the product (subscription) bought.
     *
     * @param productId ID du produit à ajouter au compte de l'utilisateur courant.
     * @param titleId ID du titre lié à la souscription.
     */
    public final void addSubscriptionToCurrentAccount(String productId, String titleId, String receipt, String signedData, String receiptVersion, boolean isSandbox, final OnSubscriptionAddedListener onSubscriptionAddedListener)
    {
        // The receipt is wrapped by buildFinalReceipt. Title and product ids are kept in the tag
        // so the callback can name what was bought.
        checkIntegrety();

        String finalreceiptJSONString = _sharedDataHelper.buildFinalReceipt(receipt, signedData, receiptVersion, isSandbox);

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("titleId", titleId);
        postDataMap.put("receipt", finalreceiptJSONString);
        postDataMap.put("productId", productId);

        HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        tagInfoMap.put("titleId", titleId);
        tagInfoMap.put("productId", productId);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestAddSubscription, postDataMap, tagInfoMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {

                // On error the listener receives empty ids, so a caller cannot tell which
                // subscription failed except from its own context.
                String id = "";
                String productId = "";
                if( response.getConnectionError().getType() == ConnectionErrorType.NoError){
                    id = (String)tag.get("titleId");
                    productId = (String)tag.get("productId");
                }

                if (onSubscriptionAddedListener != null)
                    onSubscriptionAddedListener.onSubscriptionAdded(id, productId, response.getConnectionError(), null);
            }
        }));
    }

    /**
     * Restore a transaction on the server. The given signature is returned as payload in the listener.
     * @param receipt
     * @param signedData
     * @param signature
     * @param receiptVersion
     * @param isSandbox
     * @param transactionRestoredListener
     */
    public final void restoreTransaction(String receipt, String signedData, String signature, String receiptVersion, boolean isSandbox, final OnTransactionRestoredListener transactionRestoredListener)
    {
        // The signature is never sent to the server. It only travels in the tag and comes back to
        // the listener as the payload.
        checkIntegrety();

        String finalreceiptJSONString = _sharedDataHelper.buildFinalReceipt(receipt, signedData, receiptVersion, isSandbox);

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("receipt", finalreceiptJSONString);

        HashMap<String, Object> tagInfoMap = new HashMap<String, Object>();
        tagInfoMap.put("payload", signature);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestRestoreAccount, postDataMap, tagInfoMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {

                String payload = (String)tag.get("payload");
                if (transactionRestoredListener != null)
                    transactionRestoredListener.onTransactionRestored(response.getConnectionError(), payload);
            }
        }));
    }

    /**
     * Send a voucher code to the server.
     * @param code
     * @param userVoucherListener
     */
    public final void useVouncherCode(final String code, final VoucherListener userVoucherListener)
    {
        // The code is echoed to the listener from the captured argument together with the error.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("code", code);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestUseVouncher, postDataMap, postDataMap, new RequestCallback() {
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response)
            {
                if (userVoucherListener != null)
                    userVoucherListener.onVoucherFinished(code, response.getConnectionError());
            }
        }));
    }

    /**
     * Give the model of the store.
     */
    public final void getStoreModel(String key, String locale, final OnStoreModelInfoRetrievedListener onStoreElementInfoListRetrievedListener)
    {
        // With no locale given, the device's language code is used. The whole reply map is read as
        // the store model.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("deviceInformation", getDeviceInformations());
        postDataMap.put("locale", TextUtils.isEmpty(locale) ? Locale.getDefault().getLanguage() : locale);
        postDataMap.put("key", key);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestStoreModel, postDataMap, postDataMap, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                StoreModelInfo storeElement = null;
                if (response.getConnectionError().getType() == ConnectionErrorType.NoError)
                {
                    HashMap<String, Object> storeElements = response.getDataMap();

                    storeElement = new StoreModelInfo(storeElements);
                }

                // The middle argument is always null here. The listener gets the model and the
                // error only.
                if (onStoreElementInfoListRetrievedListener != null)
                    onStoreElementInfoListRetrievedListener.onStoreModelInfoRetrieved(storeElement, null, response.getConnectionError());
            }
        }));
    }

    /**
     * Get an array of featured item which can be highlighted in a view pager
     * @param key The key for the list of featured it<br>
     * If the key is empty, a default key will be used: "phone" or "tablet" according
     * to your device type
     * @param forcedLocale the locale you want to use<br>
     * If the forcedLocale is empty, the default locale on your device will be used
     * @param onConnectionHelperFeatureritemsListener
     *            A callback that returns the results.
     */
    @Deprecated
    public final void getFeaturedItemsWithKey(String key, String forcedLocale, final OnConnectionHelperFeaturedItemsListener onConnectionHelperFeatureritemsListener)
    {
        // Defaults are filled in before checkIntegrety. An empty key becomes "phone" or "tablet"
        // depending on DeviceUtils' device type.
        if (TextUtils.isEmpty(key))
        {
            DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(_context);
            if (deviceType == DeviceUtils.DeviceType.PHONE)
                key = "phone";
            else
                key = "tablet";
        }
        if (TextUtils.isEmpty(forcedLocale))
            forcedLocale = Locale.getDefault().getLanguage();

        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("key", key);
        postDataMap.put("forcedLocale", forcedLocale);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestFeaturedItems, postDataMap, null, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<FeaturedItem> featuredItems = new ArrayList<FeaturedItem>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError)
                {
                    @SuppressWarnings("unchecked")
                    List<HashMap<String, Object>> entries = (List<HashMap<String, Object>>)response.getDataMap().get("entries");

                    if (entries != null && entries.size() > 0)
                    {
                        for (HashMap<String, Object> entry : entries)
                        {
                            FeaturedItem featuredItem = new FeaturedItem(_context, entry);
                            featuredItems.add(featuredItem);
                        }
                    }
                }

                if (onConnectionHelperFeatureritemsListener != null)
                    onConnectionHelperFeatureritemsListener.onGetFeaturedItems(featuredItems, response.getConnectionError());
            }
        }));
    }

    /**
     * Get an array of featured item which can be highlighted in a view pager
     * @param key The key for the list of featured items
     * @param forcedLocale the locale you want to use
     * @param featuredItemInfoListRetrievedListener
     *            A callback that returns the results.
     */
    public final void getFeaturedItems(final String key, final String forcedLocale, final FeaturedItemInfoListener featuredItemInfoListRetrievedListener)
    {
        // Unlike the deprecated variant, the key and locale are sent exactly as given. Both are
        // handed back to the listener with the items.
        checkIntegrety();

        HashMap<String, Object> postDataMap = new HashMap<String, Object>();
        postDataMap.put("key", key);
        postDataMap.put("forcedLocale", forcedLocale);

        executeSessionTask(new AsyncDPRequestTask(AFDPConnectionRequest.AFDPConnectionRequestFeaturedItems, postDataMap, null, new RequestCallback() {
            @Override
            public void processResponse(HashMap<String, Object> tag, ConnectionResponse response) {
                List<FeaturedItemInfo> featuredItems = new ArrayList<FeaturedItemInfo>();

                if (response.getConnectionError().getType() == ConnectionErrorType.NoError)
                {
                    HashMap<String, Object> responseDataMap = response.getDataMap();
                    List<HashMap<String, Object>> entries = CollectionsUtils.optHashMapListFromMap(responseDataMap, "entries", new ArrayList<HashMap<String, Object>>());

                    for (HashMap<String, Object> entry : entries)
                    {
                        // Each entry is turned into an item that also keeps the requested key.
                        featuredItems.add(new FeaturedItemInfo(_context, key, entry));
                    }
                }

                if (featuredItemInfoListRetrievedListener != null)
                    featuredItemInfoListRetrievedListener.onFeaturedItemsRetrieved(key, forcedLocale, featuredItems, response.getConnectionError());
            }
        }));
    }

    /**
     * Blocking call, used only from background threads: task work and the ping thread. With no
     * parameters the request carries only the core URL; otherwise the parameters are POSTed.
     */
    private ConnectionResponse sendHTTPRequest(HashMap<String, String> parameters, HashMap<String, Object> tagInfoMap) {
        HTTPRequest hTTPRequest;

        if (parameters == null || parameters.isEmpty())
        {
            hTTPRequest = new HTTPRequest(_avePublishingCoreUrl);
        }
        else
        {
            hTTPRequest = new HTTPRequest(_avePublishingCoreUrl, AsyncHTTPRequest.HTTPRequestMethodType.POST, parameters);
        }

        hTTPRequest.connect();
        ConnectionResponse response = parseResponse(hTTPRequest);

        // Reported after parsing, so the listener sees both the raw exchange and the decoded
        // response.
        performRequestSent(hTTPRequest, response, tagInfoMap, "DPconnection", "Unknow");

        return response;
    }

    private ConnectionResponse sendHTTPRequest(HashMap<String, String> parameters) {
        return sendHTTPRequest(parameters, null);
    }

    private void performRequestSent(HTTPRequest hTTPRequest, ConnectionResponse response, Map<String, Object> tagInfoMap, String category, String action)
    {
        if (_onRequestSentListener != null)
            _onRequestSentListener.onRequestSent(hTTPRequest, response, tagInfoMap, category, action);
    }

    /**
     * Turns the HTTP outcome into a ConnectionResponse. A successful transport maps the server
     * status to an error type and decrypts the data. Transport failures map to TimeOutError,
     * BadParameterError, ServerError503 or ServerError.
     */
    public final ConnectionResponse parseResponse(HTTPRequest hTTPRequest) {
        ConnectionResponse response = new ConnectionResponse();

        if (hTTPRequest.isSuccess()) {
            HashMap<String, Object> result = parseJsonServerResponse(hTTPRequest.getResponseResult());

            String message = (String) result.get("message");
            Object data = result.get("data");
            int status = -1;

            try {
                // parseJsonServerResponse stores the status as a string, and -1 when it is
                // missing. The catch keeps -1 if the text is not a number.
                status = Integer.parseInt((String) result.get("status"));
            }
            catch (Exception e) {
            }

            // The server's message is attached to whatever error type the status maps to,
            // including the no-error type.
            ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.getConnectionErrorType(status));
            error.setAditionalMessage(message);
            
            try {
                HashMap<String, Object> encryptedDataTmp = null;
                HashMap<String, Object> decryptedDataMap = null;

                // Data is decrypted only when the status is the no-error code and data exists. The
                // data must be a map holding "crypt" and "seal". It is decrypted by native code,
                // and the resulting JSON is parsed again into a map.
                if(status == ConnectionErrorType.NoError.getConnectionError() && data != null) 
                {
                    // récupère les données cryptées
                    encryptedDataTmp = _sharedDataHelper.dictionaryWithJSONString(data.toString());
                    
                    // décrypte les données
                    String responseDecryptedJson = _sharedDataHelper.stringWithDataDictionary(encryptedDataTmp);
                
                    // met sous forme de map les données décryptées
                    decryptedDataMap = _sharedDataHelper.dictionaryWithJSONString(responseDecryptedJson);
                }

                // On a non-success status both maps are set to null. Callbacks then see a null
                // data map next to the server's error.
                response.setEncryptedDataMap(encryptedDataTmp);
                response.setDecryptedDataMap(decryptedDataMap);
                response.setConnectionError(error);
            }
            catch (Exception e) {
                // Any failure while parsing or decrypting replaces the server status with
                // DecodedResponseError.
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.DecodedResponseError));
            }
        }
        else if (hTTPRequest.getError() == HTTPRequest.ERROR_TIMEOUT) {
            // délai dépassé
            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.TimeOutError));
        }
        else if (hTTPRequest.getError() == HTTPRequest.ERROR_MALFORMED_URL || hTTPRequest.getError() == HTTPRequest.ERROR_PARAMETER_POST) {
            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.BadParameterError));
        }
        else if (hTTPRequest.getError() == HTTPRequest.ERROR_UNKNOW) {
            // Only an unknown error with HTTP status 503 yields ServerError503, which is the case
            // that triggers the availability broadcast and the ping loop.
            if (hTTPRequest.getHttpResponseCode() == 503){
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError503));
            }
            else
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError));
        }
        else {
            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError));
        }

        return response;
    }

    /**
     * Implemented by every request method. It runs from onPostExecute with the tag map and the
     * response, and only when the session has not changed since the task started.
     */
    abstract class RequestCallback {
        public abstract void processResponse(HashMap<String, Object> tag, ConnectionResponse response);
    }

    /**
     * One request from start to finish. The background step adds session fields, encrypts and
     * sends. onPostExecute retries once on session errors, drops stale results and updates the
     * server-availability state.
     */
    private class AsyncDPRequestTask extends BaseAsyncTask<Void, Void, ConnectionResponse>
    {
        private AFDPConnectionRequest _request;
        private HashMap<String, Object> _postDataMap;
        private HashMap<String, Object> _tagInfoMap;
        private RequestCallback _callback;

        private boolean _onlyBuildURL;
        /**
         * Zero for a first send. The retry copy made in onPostExecute gets 1, and only a task at
         * zero may retry, so a request is resent at most once.
         */
        private int _numberAttemptsToSend;

        /**
         * Null maps are replaced with empty ones, so later code can add the session entries
         * without null checks. Non-null maps are stored as given, not copied.
         */
        public AsyncDPRequestTask(AFDPConnectionRequest request, HashMap<String, Object> postDataMap, HashMap<String, Object> tagInfoMap, RequestCallback callback) {
            _request = request;
            _postDataMap = postDataMap;
            _tagInfoMap = tagInfoMap;
            _callback = callback;

            _onlyBuildURL = false;
            _numberAttemptsToSend = 0;

            if (_postDataMap == null)
                _postDataMap = new HashMap<String, Object>();
            if (_tagInfoMap == null)
                _tagInfoMap = new HashMap<String, Object>();
        }

        public void setOnlyBuildURL(boolean onlyBuildURL) {
            _onlyBuildURL = onlyBuildURL;
        }

        public void setNumberAttemptsToSend(int numberAttemptsToSend) {
            _numberAttemptsToSend = numberAttemptsToSend;
        }

        public int getNumberAttemptsToSend() {
            return _numberAttemptsToSend;
        }

        @Override
        protected ConnectionResponse doInBackground(Void... params) {
            // The token at start time is recorded first, so onPostExecute can tell whether a
            // reconnect happened while the request was in flight.
            _tagInfoMap.put(TAG_INFO_MAP_SESSION_ID, getSessionId());

            ConnectionResponse response = new ConnectionResponse();
            // Default result, kept if no branch below replaces it.
            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ActionFailedError));

            boolean continueSend = false;
            // Without a decoded certificate nothing can be encrypted, so the task stops with
            // MissingInitializationError.
            if (_sharedDataHelper.isready())
            {
                continueSend = true;

                // Check la mise à jour du token
                if (hasSessionOpen())
                {
                    // Session fields are added only when a token exists and the request has a
                    // pattern and service entry.
                    RequestType reqType = mapRequest.get(_request);

                    if (reqType != null) {
                        HashMap<String, Object> acessMap = new HashMap<String, Object>();

                        // Recuperation de la patern, service et le token
                        acessMap.put("uid", getOpenUDID(_context));
                        if (!TextUtils.isEmpty(reqType.pattern)) {
                            acessMap.put("pattern", reqType.pattern);
                        }
                        if (!TextUtils.isEmpty(reqType.service)) {
                            acessMap.put("service", reqType.service);
                        }
                        // Recuperation du token
                        if (hasSessionOpen()) {
                            // The token is added next to the uid, pattern and service. putAll
                            // below overwrites any caller values under the same keys.
                            acessMap.put("token", getSessionId());
                        }

                        if (_postDataMap != null)
                            _postDataMap.putAll(acessMap);
                    }
                    else if (isSessionRequest(_request))
                    {
                        // A request that needs a session but has no mapRequest entry cannot be
                        // addressed, so it fails here with BadParameterError.
                        response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.BadParameterError));
                        continueSend = false;
                    }
                }
                else if (isSessionRequest(_request))
                {
                    // No token for a request that needs one. onPostExecute turns this into a
                    // single retry after reconnecting.
                    response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoSessionError));
                    continueSend = false;
                }
            }
            else
            {
                response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.MissingInitializationError));
            }

            if (continueSend)
            {
                // Encrypt request parameters
                String encryptedDataStr = _sharedDataHelper.encodeStringWithInfo(_postDataMap);

                // Get cerificate bundle id
                String certificate = _sharedDataHelper.getAppCertificate();
                // The certificate's first application bundle id must equal the package name
                // exactly. Otherwise both values are added to the error message and nothing is
                // sent.
                String bundleId = _context.getPackageName();

                if (!TextUtils.isEmpty(PACKAGE_DEBUG)) {
                    bundleId = PACKAGE_DEBUG;
                }

                if (certificate == null || !bundleId.contentEquals(certificate)) {
                    ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.BadApplicationError);
                    error.setAditionalMessage("\n" + bundleId + " \n" + certificate);

                    response.setConnectionError(error);
                    continueSend = false;
                }

                if (continueSend)
                {
                    // Ajout des parametres reseau pour l'envoie de la requete
                    HashMap<String, String> parameters = new HashMap<String, String>();

                    // The certificate bundle id, market id, language, country and library version
                    // travel in clear. Only "data" carries the encrypted fields.
                    parameters.put("appCertificate", certificate); // donnée validant l'application
                    parameters.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID); // Id du market
                    parameters.put("locale", Locale.getDefault().getLanguage());
                    parameters.put("country", Locale.getDefault().getCountry());

                    parameters.put("data", encryptedDataStr);
                    parameters.put("version", ConnectionGlobals.DPCONNECTION_VERSION);

                    // In URL-only mode nothing is sent, but the URL below is still built.
                    if (!_onlyBuildURL)
                    {
                        // Send request
                        if (!Internet.checkInternetConnection(_context)){
                            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.NoConnectionError));
                        }
                        else if (!isServerAvailable())
                        {
                            // While the server is flagged unavailable, requests fail locally with
                            // ServerError503 instead of reaching the network. onPostExecute then
                            // re-plans the ping.
                            response.setConnectionError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.ServerError503));
                        }
                        else {
                            // Replaces the default response entirely with the parsed reply of the
                            // blocking HTTP call.
                            response = sendHTTPRequest(parameters);
                        }
                    }

                    // Built after every send as well. The query order follows HashMap iteration,
                    // so it is not fixed.
                    response.setURLRequest(getURLRequest(_avePublishingCoreUrl, parameters));
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(ConnectionResponse response)
        {
            RequestType reqType = mapRequest.get(_request);

            if (reqType == null)
                reqType = new RequestType("Unknow", "Unknow");

            // A first attempt of a session request that failed with NoServerConnectionError or
            // NoSessionError drops the token and resubmits a copy through executeSessionTask. That
            // call then reconnects before sending. The original callback is skipped in this
            // branch.
            if (ConnectionHelper.isSessionRequest(_request) &&
                    (response.getConnectionError().getType() == ConnectionErrorType.NoServerConnectionError || response.getConnectionError().getType() == ConnectionErrorType.NoSessionError) &&
                    _numberAttemptsToSend == 0)
            {
                // Erreur d'envoi de la requete.
                // Fermeture de la session
                ConnectionHelper.this.closeSession();

                // Nouvel appel de cette demande de requête
                AsyncDPRequestTask requestTask = new AsyncDPRequestTask(_request, _postDataMap, _tagInfoMap, _callback);
                // The copy reuses the same post and tag maps, so the old session fields it still
                // holds are overwritten when it runs with the new token.
                requestTask.setNumberAttemptsToSend(getNumberAttemptsToSend() + 1);
                ConnectionHelper.this.executeSessionTask(requestTask);
            }
            else
            {
                super.onPostExecute(response);

                // String.valueOf turns a null token into "null", so a task started and finished
                // without a session still matches. Example: start token A and current token B
                // means the callback is never called.
                String previousSessionId = String.valueOf(_tagInfoMap.get(TAG_INFO_MAP_SESSION_ID));
                String sessionId = String.valueOf(getSessionId());

                // Le résultat est ignoré si la session a changé pendant la requête
                if (previousSessionId.contentEquals(sessionId))
                {
                    if (_callback != null)
                        _callback.processResponse(_tagInfoMap, response);
                }
            }

            // Runs after every task, including retries. A 503 marks the server unavailable and
            // schedules the ping; any other result marks it available again.
            if (response.getConnectionError().getType() == ConnectionErrorType.ServerError503){
                notifyServerAvailable(false);
                postPingServerRunnable();
            }
            else{
                notifyServerAvailable(true);
            }
            
        }
    }

    /**
     * Appends the parameters as a query string without encoding them. Example: base U with a=1 and
     * b=2 gives "U?a=1&b=2", in HashMap iteration order.
     */
    private String getURLRequest(String urlString, HashMap<String, String> acessMap)
    {
        if (acessMap != null && !acessMap.isEmpty())
        {
            urlString += "?";

            int i = 0;
            for (String key : acessMap.keySet())
            {
                if (i != 0)
                    urlString += "&";
                urlString += key + "=" + acessMap.get(key);

                i++;
            }
        }
        
        return urlString;
    }

    /**
     * The same identifier is used for the hello payload and for the uid field of every request.
     */
    private static String getOpenUDID(Context context)
    {
        return DeviceUtils.getOpenUDID(context);
    }

    /**
     * Return true if we can find a certificate file
     *
     * @param certificateLocation
     *            If null try to find the defaut certificat from resource
     *            package, if not null try to find certificate from it
     * @return true if the certificate exists
     */
    protected static final boolean canFindCertificate(String certificateLocation)
    {
        // An empty path is treated like null and checks the classpath resource. A non-empty path
        // is checked only for existence on the file system.
        boolean canfindCertificate = false;

        if (certificateLocation != null && !certificateLocation.equals(""))
        {
            canfindCertificate = new File(certificateLocation).exists();
        }
        else
        {
            // Acces direct à la ressource
            canfindCertificate = ConnectionHelper.class.getClassLoader().getResource(CERTIFICATE_DEFAULT_LOCATION) != null;
        }

        return canfindCertificate;
    }

    /**
     * Returns null when the given file is missing or cannot be opened. A null location reads the
     * default classpath resource through ResourceUtils.
     */
    private static InputStream getCertificateInputStream(Context context, String certificateLocation)
    {
        InputStream certificateInputStream = null;

        if (certificateLocation != null)
        {
            File certificateFile = new File(certificateLocation);

            if (certificateFile.exists())
            {
                try
                {
                    certificateInputStream = new FileInputStream(certificateFile);
                }
                catch (FileNotFoundException e)
                {
                    certificateInputStream = null;
                }
            }
            else
            {
                certificateInputStream = null;
            }
        }
        else
        {
            // Acces direct à la ressource
            certificateInputStream = ResourceUtils.getInputStream(context, ConnectionHelper.class, CERTIFICATE_DEFAULT_LOCATION);
        }

        return certificateInputStream;
    }

    /**
     * AES in ECB mode without padding, so the input length must be a multiple of 16 bytes. Any
     * failure, such as a bad length or a bad key, is swallowed and null is returned.
     */
    private static byte[] chiffrement_sym(int mode, byte[] bytes, SecretKey key)
    {
        byte[] chiffre = null;

        try
        {
            Cipher instance = Cipher.getInstance("AES/ECB/NoPadding");
            instance.init(mode, key);
            chiffre = instance.doFinal(bytes);
        }
        catch (Exception e)
        {
        }
        return chiffre;
    }

    /**
     * Reads the envelope {"result": {"status", "message"}, "data"}. It returns status as a string,
     * -1 when missing, the message, and data as a JSONObject or JSONArray. Data of any other form
     * becomes null.
     */
    protected static HashMap<String, Object> parseJsonServerResponse(String jsonString)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject(jsonString);
        }
        catch (JSONException e)
        {
        }

        JSONObject resultMap = null;
        try
        {
            // Malformed JSON or a missing "result" leaves the status at -1, which parseResponse
            // then maps through getConnectionErrorType.
            resultMap = json != null ? json.getJSONObject("result") : null;
        }
        catch (JSONException e)
        {
        }

        Object data = null;
        if (json != null && json.has("data"))
        {
            data = json.optJSONObject("data");
            if (data == null)
                data = json.optJSONArray("data");
        }

        int status = -1;
        String message = null;

        if (resultMap != null)
        {
            try
            {
                // If "message" is missing, the status read just before it is kept and the message
                // stays null.
                status = resultMap.getInt("status");
                message = resultMap.getString("message");
            }
            catch (JSONException e)
            {
            }
        }

        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("status", String.valueOf(status));
        result.put("message", message);
        result.put("data", data);

        return result;
    }

    /**
     * Each element keeps its JSON text form, so a string element x is added with its quotes as "x"
     * rather than as x.
     */
    private static ArrayList<String> arrayFromJsonArray(JsonArray jsArray)
    {
        ArrayList<String> array = new ArrayList<String>();
        if (jsArray != null)
        {
            int count = jsArray.size();
            for (int i = 0; i < count; i++)
            {
                JsonElement jsElement = jsArray.get(i);
                array.add(jsElement.toString());
            }
        }
        return array;
    }

    /**
     * Copies only the top-level keys. JSONUtils.getValueFromJsonElement converts each nested
     * value.
     */
    protected static HashMap<String, Object> createMapFromJsonObject(JsonObject jsonObject)
    {
        HashMap<String, Object> returnValue = new HashMap<String, Object>();
        Iterator<Map.Entry<String, JsonElement>> keysIterator = jsonObject.entrySet().iterator();
        while (keysIterator.hasNext())
        {
            Map.Entry<String, JsonElement> mapEntry = keysIterator.next();
            String key = mapEntry.getKey();
            JsonElement jso = mapEntry.getValue();

            returnValue.put(key, JSONUtils.getValueFromJsonElement(jso));
        }
        return returnValue;
    }

    /**
     * A top-level array is filed under "issues", so issue-list parsers find it under their usual
     * key.
     */
    protected static HashMap<String, Object> createMapFromJsonArray(JsonArray jsonArray)
    {
        HashMap<String, Object> contentMap = new HashMap<String, Object>();
        contentMap.put("issues", JSONUtils.getValueFromJsonElement(jsonArray));
        return contentMap;
    }

    /**
     * Any other JSON, such as a bare string or number, is kept as its original text under "data".
     */
    protected static HashMap<String, Object> createMapFromNotJsonObject(String responseString)
    {
        HashMap<String, Object> contentMap = new HashMap<String, Object>();
        contentMap.put("data", responseString);
        return contentMap;
    }

    /**
     * Thresholds in dots per inch: below 141 is ldpi, 141 to 180 mdpi, 181 to 270 hdpi, and 271 or
     * more xhdpi. Examples: 160 gives mdpi and 320 gives xhdpi. Every int falls into one branch.
     */
    public static String getDeviceDensity(Context context)
    {
        String density = "hdpi";
        int dpi = DeviceUtils.getDensity(context);
        if (dpi < 141)
            density = "ldpi";
        else if (dpi >= 141 && dpi < 181)
            density = "mdpi";
        else if (dpi >= 181 && dpi < 271)
            density = "hdpi";
        else if (dpi >= 271)
            density = "xhdpi";
        return density;
    }

    public static String getDeviceSizeType(Context context)
    {
        String sizeType = "normal";
        Point displaySize = DeviceUtils.getDisplaySize(context);
        // The pixel diagonal divided by the density gives inches. Example: 1080 by 1920 at 480 dpi
        // gives the square root of 4852800, about 2202.9, divided by 480, about 4.59 inches, so
        // "normal".
        double density = DeviceUtils.getDensity(context);
        // Diagonale de l'écran en pouces
        double diagonal = Math.sqrt(displaySize.y * displaySize.y + displaySize.x * displaySize.x) / density;
        // Classes: below 3 inches small, then normal up to 5, large up to 7, xlarge up to 11, and
        // 2xlarge from there. A density of 0 gives an infinite diagonal and so "2xlarge".
        if (diagonal < 3.0)
            sizeType = "small";
        else if (diagonal >= 3.0 && diagonal < 5.0)
            sizeType = "normal";
        else if (diagonal >= 5.0 && diagonal < 7.0)
            sizeType = "large";
        else if (diagonal >= 7.0 && diagonal < 11.0)
            sizeType = "xlarge";
        else if (diagonal >= 11.0)
            sizeType = "2xlarge";
        return sizeType;
    }

    /**
     * Holds the decoded certificate, the portal type and a Gson instance. It wraps the native
     * encryption calls that turn parameter maps into the "data" field and server replies back into
     * maps.
     */
    private class DataHelper {

        /** Taille de la cle AES 256 bits */
        private final static int KEYSIZE_AES256 = 32;

        // Valeurs du portail lues dans le certificat
        private static final String AVE_SERVER_KEY = "avepublishing.com";
        /**
         * The decoded portal name is compared only with this value. Any other name, or an empty
         * field, selects the AVE portal type.
         */
        private static final String QUARK_SERVER_KEY = "Quark App Studio";

        /**
         * The bytes of this string, copied into a 32-byte buffer by stringWithData, form the AES
         * key used to decrypt every certificate field.
         */
        private static final String COMMON = "REPLACE_WITH_CERTIFICATE_DECRYPTION_KEY";

        private AFDPPortalType _portalType;
        private Gson _jsonParser;
        private CertificateParser.CertificateInfo _certificateInfo;

        private DataHelper() {
            this._jsonParser = new GsonBuilder().disableHtmlEscaping().create();

            this._certificateInfo = null;
        }

        /**
         * True once initWithPath has assigned the decoded certificate. Every request checks it
         * first.
         */
        private boolean isready() {
            return (_certificateInfo != null);
        }

        /**
         * Returns an empty string when both receipt and signature are empty. Example: receipt "r",
         * version "2", sandbox true gives {"receipt":"cg==","version":"2","sandbox":"true"}, with
         * keys in HashMap order.
         */
        private String buildFinalReceipt(String receipt, String signedData, String receiptVersion, boolean isSandbox)
        {
            String finalreceiptJSONString = "";
            if (!TextUtils.isEmpty(receipt) || !TextUtils.isEmpty(signedData))
            {
                Map<String, String> objectToConvert = new HashMap<String, String>();
                if (!TextUtils.isEmpty(receipt))
                    objectToConvert.put("receipt", android.util.Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP));
                if (!TextUtils.isEmpty(signedData))
                    objectToConvert.put("signature", android.util.Base64.encodeToString(signedData.getBytes(), Base64.NO_WRAP));
                if (!TextUtils.isEmpty(receiptVersion))
                    objectToConvert.put("version", receiptVersion);
                // The sandbox key is added only when true, so a production receipt carries no
                // sandbox field at all.
                if (isSandbox)
                    objectToConvert.put("sandbox", String.valueOf(isSandbox));

                finalreceiptJSONString = _jsonParser.toJson(objectToConvert);
            }

            return finalreceiptJSONString;
        }

        private void init(Context context) throws CertificateNotFoundException {
            this.initWithPath(context, null);
        }
        /**
         * Parses the certificate and decrypts every Base64 field into a new certificate info. It
         * then chooses the core, media and Kyashu URLs. Parsing that yields no info raises
         * CertificateNotFoundException, whose message depends on whether a path was given.
         */
        private void initWithPath(Context context, String certificateLocation) throws CertificateNotFoundException {
            InputStream certificateStream = ConnectionHelper.getCertificateInputStream(context, certificateLocation);
            CertificateParser parser = new CertificateParser(null);
            parser.parseDocument(certificateStream);
            CertificateParser.CertificateInfo certifInfo = parser.getCertificateInfo();

            if (certifInfo != null) {
                CertificateParser.CertificateInfo decodeCertificateInfo = parser.createEmptyCertificateInfo();

                final String portalB64 = certifInfo.getPortal();
                if (!TextUtils.isEmpty(portalB64)) {
                    // Decoded in two steps: the field is Base64-decoded, then AES-decrypted by
                    // stringWithData and trimmed.
                    final String decodedPortal = stringWithData(Base64.decode(portalB64, Base64.NO_WRAP));
                    decodeCertificateInfo.setPortal(decodedPortal);
                    if (decodedPortal != null && decodedPortal.contentEquals(QUARK_SERVER_KEY)) {
                        _portalType = AFDPPortalType.AFDPPortalTypeQuark;
                    } else {
                        // Portail par défaut : AVE
                        _portalType = AFDPPortalType.AFDPPortalTypeAVE;
                    }
                } else {
                    _portalType = AFDPPortalType.AFDPPortalTypeAVE;
                }

                // A decrypt failure yields null for that field instead of an exception, so a bad
                // field surfaces later, for example as a missing URL.
                decodeCertificateInfo.setAccessCoreUrl(stringWithData(Base64.decode(certifInfo.getAccessCoreUrl(), Base64.NO_WRAP)));
                decodeCertificateInfo.setAccessMediaUrl(stringWithData(Base64.decode(certifInfo.getAccessMediaUrl(), Base64.NO_WRAP)));
                decodeCertificateInfo.setKyashuMediaUrl(stringWithData(Base64.decode(certifInfo.getKyashuMediaUrl(), Base64.NO_WRAP)));
                decodeCertificateInfo.setAccessMode(stringWithData(Base64.decode(certifInfo.getAccessMode(), Base64.NO_WRAP)));
                decodeCertificateInfo.setAccessPortalUrl(stringWithData(Base64.decode(certifInfo.getAccessPortalUrl(), Base64.NO_WRAP)));
                decodeCertificateInfo.setApplicationKey(stringWithData(Base64.decode(certifInfo.getApplicationKey(), Base64.NO_WRAP)));
                decodeCertificateInfo.setServerKey(stringWithData(Base64.decode(certifInfo.getServerKey(), Base64.NO_WRAP)));

                // Each application's bundle id, icon URL and name are decoded, together with every
                // licence's SKU and start date, keeping the original order.
                for (CertificateParser.ApplicationDetailsInfo applicationDetailsInfo : certifInfo.getApplicationDetailInfo()) {
                    CertificateParser.ApplicationDetailsInfo decodeApplicationDetailsInfo = parser.createEmptyApplicationDetailsInfo();

                    decodeApplicationDetailsInfo.setBundleId(stringWithData(Base64.decode(applicationDetailsInfo.getBundleId(), Base64.NO_WRAP)));
                    decodeApplicationDetailsInfo.setIconUrl(stringWithData(Base64.decode(applicationDetailsInfo.getIconUrl(), Base64.NO_WRAP)));
                    decodeApplicationDetailsInfo.setName(stringWithData(Base64.decode(applicationDetailsInfo.getName(), Base64.NO_WRAP)));

                    for (CertificateParser.ApplicationLicenceInfo applicationLicenceInfo : applicationDetailsInfo.getApplicationLicencesInfo()) {
                        CertificateParser.ApplicationLicenceInfo decodeApplicationLicenceInfo = parser.createEmptyApplicationLicenceInfo();

                        decodeApplicationLicenceInfo.setSku(stringWithData(Base64.decode(applicationLicenceInfo.getSku(), Base64.NO_WRAP)));
                        decodeApplicationLicenceInfo.setStartDate(stringWithData(Base64.decode(applicationLicenceInfo.getStartDate(), Base64.NO_WRAP)));

                        decodeApplicationDetailsInfo.addApplicationLicencesInfo(decodeApplicationLicenceInfo);
                    }

                    decodeCertificateInfo.addApplicationDetailInfo(decodeApplicationDetailsInfo);
                }

                // The info is assigned only after every field is decoded, so isready stays false
                // if decoding throws midway. The core URL must be chosen before the media URL,
                // because getDefaultMediaUrl compares against it.
                this._certificateInfo = decodeCertificateInfo;

                // Mise à jour des chemins par defaut ou dévérouillage du core
                // si cela est demandé
                // Access core
                _avePublishingCoreUrl = StringUtils.firstNonNullOrEmpty(AVEPUBLISHING_URL_DEBUG, _certificateInfo.getAccessCoreUrl(), AVEPUBLISHING_CORE_DEFAULT_URL);

                // Access media
                _avePublishingMediaUrl = StringUtils.firstNonNullOrEmpty(AVEPUBLISHING_MEDIA_URL_DEBUG, _certificateInfo.getAccessMediaUrl(), getDefaultMediaUrl());

                // Access kyashu
                _avePublishingKyashuUrl = StringUtils.firstNonNullOrEmpty(_certificateInfo.getKyashuMediaUrl(), AVEPUBLISHING_KYASHU_DEFAULT_URL);
            } else {
                // A null path means the default classpath resource, and the message names it.
                if (certificateLocation != null)
                    throw new CertificateNotFoundException("Can't find file : " + certificateLocation
                            + ", please download the certificate file from www.portal.example");
                else
                    throw new CertificateNotFoundException("Can't find file : certificat.aveapp in package \"com/ralvavan/dp/connection/resources/certificat.aveapp\", please download the certificate file from www.portal.example");
            }
        }

        /**
         * Decrypts a certificate field. The key is built from COMMON, and the result is trimmed,
         * which removes the trailing spaces or NUL bytes left in the last block because the cipher
         * uses no padding.
         */
        private String stringWithData(byte[] envData) {
            // 32 bytes gives an AES-256 key, copied into this buffer from the string bytes by
            // StringUtils.strcpy.
            byte[] serverKeyHex = new byte[KEYSIZE_AES256];
            StringUtils.strcpy(serverKeyHex, COMMON.getBytes(), KEYSIZE_AES256);

            byte[] envkey = chiffrement_sym(Cipher.DECRYPT_MODE, envData, new SecretKeySpec(serverKeyHex, 0, KEYSIZE_AES256, "AES"));
            String result = envkey != null ? new String(envkey) : null;

            return result != null ? result.trim() : null;
        }

        /**
         * Expects {"crypt": Base64, "seal": {"crypted": Base64, "envKey": Base64}} and hands the
         * decoded bytes to native code with the server and application keys. Returns null when
         * there is no input or no server key.
         */
        private String stringWithDataDictionary(Map<String, Object> encryptedData) {
            String responseDecryptedJson = null;

            if (encryptedData != null && _certificateInfo != null && !TextUtils.isEmpty(_certificateInfo.getServerKey())) {
                byte[] crypt = Base64.decode((String) encryptedData.get("crypt"), Base64.NO_WRAP);

                Map<?, ?> seal = (Map<?, ?>) encryptedData.get("seal");
                byte[] crypted = Base64.decode((String) seal.get("crypted"), Base64.NO_WRAP);
                byte[] envKey = Base64.decode((String) seal.get("envKey"), Base64.NO_WRAP);

                // decryptage des param
                responseDecryptedJson = ConnectionHelper.stringWithDataDictionary(_certificateInfo.getServerKey(), _certificateInfo.getApplicationKey(), crypt, crypted, envKey);
            }

            return responseDecryptedJson;
        }

        /**
         * The native call returns three byte arrays in the order crypt, crypted, envKey. Each is
         * Base64-encoded into a flat map, unlike the reply, which nests two of them under "seal".
         */
        private Map<String, String> dataDictionaryWithString(String json) {
            Object[] result = ConnectionHelper.dataDictionaryWithString(_certificateInfo.getServerKey(), _certificateInfo.getApplicationKey(), json);

            byte[] crypt = (byte[]) result[0];
            byte[] crypted = (byte[]) result[1];
            byte[] envKey = (byte[]) result[2];

            String envKeyBase64 = Base64.encodeToString(envKey, Base64.NO_WRAP);
            String cryptedBase64 = Base64.encodeToString(crypted, Base64.NO_WRAP);
            String cryptBase64 = Base64.encodeToString(crypt, Base64.NO_WRAP);

            Map<String, String> encryptedParameters = new HashMap<String, String>();
            encryptedParameters.put("crypt", cryptBase64);
            encryptedParameters.put("crypted", cryptedBase64);
            encryptedParameters.put("envKey", envKeyBase64);

            return encryptedParameters;
        }

        /**
         * The bundle id of the certificate's first application. Requests compare it with the
         * package name, and it is "" when there is no certificate or no application.
         */
        private String getAppCertificate() {
            return (_certificateInfo != null && !_certificateInfo.getApplicationDetailInfo().isEmpty()) ? _certificateInfo.getApplicationDetailInfo().get(0).getBundleId() : "";
        }
        
        /**
         * SKUs come only from the first application in the certificate. startDemoChecker compares
         * them with the paid licence types.
         */
        private List<String> getApplicationLicences() {
            List<String> result = new ArrayList<String>();
            
            if(_certificateInfo != null && !_certificateInfo.getApplicationDetailInfo().isEmpty()) {
                for(final CertificateParser.ApplicationLicenceInfo info : _certificateInfo.getApplicationDetailInfo().get(0).getApplicationLicencesInfo()){
                    result.add(info.getSku());
                }
            }
            
            return result;
        }

        /**
         * Set only by initWithPath, so it is null before a certificate has been decoded.
         */
        private AFDPPortalType getPortal() {
            return _portalType;
        }

        /**
         * Dispatches on the kind of JSON: an object gives its keys, an array is filed under
         * "issues", and anything else keeps the raw text under "data". Malformed JSON throws from
         * Gson, which parseResponse turns into DecodedResponseError.
         */
        private HashMap<String, Object> dictionaryWithJSONString(String json) {
            HashMap<String, Object> returnValue = null;

            JsonParser jsonParser = new JsonParser();
            JsonElement jso = jsonParser.parse(json);

            if (jso instanceof JsonObject)
                returnValue = createMapFromJsonObject(jso.getAsJsonObject());
            else if (jso instanceof JsonArray)
                returnValue = createMapFromJsonArray(jso.getAsJsonArray());
            else
                returnValue = createMapFromNotJsonObject(json);

            return returnValue;
        }

        /**
         * Serializes the parameters to JSON, encrypts them natively into the three-field map and
         * serializes that map too. The result is sent Base64-encoded as the "data" request
         * parameter.
         */
        private String encodeStringWithInfo(Map<String, Object> map) {
            // Encrypt request parameters
            Map<String, String> encryptedParameters = dataDictionaryWithString(_jsonParser.toJson(map));
            String encodedString = _jsonParser.toJson(encryptedParameters);
            String response = android.util.Base64.encodeToString(encodedString.getBytes(), Base64.NO_WRAP);

            return response;
        }
    }

    /**
     * Pattern and service pair merged into a request's POST data. Empty strings are left out of
     * the request.
     */
    private class RequestType {
        public final String pattern;
        public final String service;

        public RequestType(String pattern, String service) {
            this.pattern = pattern;
            this.service = service;
        }
    }

    /**
     * The key of the chosen type is sent as "connectionType". AvePublishingType is the default
     * whenever a caller passes null.
     */
    public enum AccountConnectionType {
        AvePublishingType("avepublishing"),
        FacebookType("facebook");

        private String _connectionTypeKey;

        private AccountConnectionType(String connectionTypeKey){
            _connectionTypeKey = connectionTypeKey;
        }

        public final String getConnectionTypeKey(){
            return _connectionTypeKey;
        }

        /**
         * Matches keys case-insensitively, so "FACEBOOK" gives FacebookType. An unknown value
         * returns null, and the value itself must not be null.
         */
        public static AccountConnectionType createAccountConnectionType(final String value){
            AccountConnectionType accountConnectionType = null;
            if( value.equalsIgnoreCase(AccountConnectionType.FacebookType.getConnectionTypeKey()) )
                accountConnectionType = AccountConnectionType.FacebookType;
            else if( value.equalsIgnoreCase(AccountConnectionType.AvePublishingType.getConnectionTypeKey()) )
                accountConnectionType =  AccountConnectionType.AvePublishingType;
            return accountConnectionType;
        }
    }

    /**
     * Ordinals are what getConnectionRequest maps codes to, so new values must go before
     * AFDPDefaultRequest and existing ones must keep their order. Only values with a mapRequest
     * entry get a pattern and service.
     */
    public enum AFDPConnectionRequest {
        AFDPConnectionRequestConnect,

        AFDPConnectionRequestCreateAccount,
        AFDPConnectionRequestLink,
        AFDPConnectionRequestUnlink,
        AFDPConnectionRequestTitles,
        AFDPConnectionRequestIssues,
        AFDPConnectionRequestAddIssue,
        AFDPConnectionRequestSubscriptions,
        AFDPConnectionRequestAddSubscription,
        AFDPConnectionRequestIssueThumb,
        AFDPConnectionRequestIssueMiniThumb,
        AFDPConnectionRequestIssuePreview,
        AFDPConnectionRequestIssueSummary,
        AFDPConnectionRequestIssueSource,
        AFDPConnectionRequestNotificationSubscribe,
        AFDPConnectionRequestNotificationUnsubscribe,
        AFDPConnectionRequestLookUp,
        AFDPConnectionRequestForgotPassword,
        AFDPConnectionRequestChangeInfo,
        AFDPConnectionRequestGetInfo,
        AFDPConnectionRequestTestAdvantageNumber,
        AFDPConnectionRequestCategories,
        AFDPConnectionRequestIssuesForCategory,
        AFDPConnectionRequestMetadataValue,
        AFDPConnectionRequestIssueFromMetadata,
        AFDPConnectionRequestStats,
        AFDPConnectionRequestRestoreAccount,
        AFDPConnectionRequestPurchasedIssues,
        AFDPConnectionRequestUserLibraryIssues,
        AFDPConnectionRequestAddInUserLibraryIssues,
        AFDPConnectionRequestRemoveFromUserLibraryIssues,
        AFDPConnectionRequestApplicationUserSubscriptions,
        AFDPConnectionRequestSelectIssueWithSubscription,
        AFDPConnectionRequestIssueWithSimpleQuery,
        AFDPConnectionRequestSearch,
        AFDPConnectionRequestFeaturedItems,
        AFDPConnectionRequestResetPurchases,
        AFDPConnectionRequestUpdateNotificationChannels,
        AFDPConnectionRequestUpdateNotificationLocation,
        AFDPConnectionRequestIssueAndSource,
        AFDPConnectionRequestIssueAndSourceForTitle,
        AFDPConnectionRequestAccountMetadatas,
        AFDPConnectionRequestIssuesById,
        AFDPConnectionRequestSourceByZaveId,
        AFDPConnectionRequestUseVouncher,
        AFDPConnectionRequestSetupData,
        AFDPConnectionRequestStoreModel,
        /**
         * Fallback returned by getConnectionRequest for any code outside the ordinal range.
         */
        AFDPDefaultRequest
    }
    
    /**
     * Sent through LocalBroadcastManager, so only receivers inside this process get the
     * connectivity change.
     */
    private static final void sendConnectivityBroadcast(Bundle infoBundle)
    {
        Intent intent = new Intent(ACTION_DPCONNECTION_SERVER_CONNECTIVITY);
        intent.putExtras(infoBundle);

        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    /**
     * Picks a source in five passes: multi-part content with a URL, any content with a URL,
     * multi-part content, any content, and finally the first entry. Within a pass the last match
     * wins, because the loops do not stop early. Empty or null input gives null.
     */
    private SourceInfo getBestSourceInfo(List<SourceInfo> sourceInfos) {
        SourceInfo sourceInfo = null;
        if (sourceInfos != null && !sourceInfos.isEmpty())
        {
            // First, search for content source of multi-part kind
            for (SourceInfo curSourceInfo : sourceInfos)
            {
                // Example: with a multi-part content source without a URL and a default content
                // source with one, this pass finds nothing and the next pass picks the second.
                if (curSourceInfo.getType() == SourceInfo.SourceType.CONTENT && curSourceInfo.getKind() == SourceInfo.SourceKind.MULTI_PART && !TextUtils.isEmpty(curSourceInfo.getUrl()))
                    sourceInfo = curSourceInfo;
            }

            // Second, search for content source of other kind
            if (sourceInfo == null)
            {
                // Any content source with a non-empty URL, of any kind.
                for (SourceInfo curSourceInfo : sourceInfos)
                {
                    if (curSourceInfo.getType() == SourceInfo.SourceType.CONTENT && !TextUtils.isEmpty(curSourceInfo.getUrl()))
                        sourceInfo = curSourceInfo;
                }
            }

            // Third, search for content source of multi-part kind, even without url
            if (sourceInfo == null)
            {
                // Multi-part content is preferred even when its URL is empty.
                for (SourceInfo curSourceInfo : sourceInfos)
                {
                    if (curSourceInfo.getType() == SourceInfo.SourceType.CONTENT && curSourceInfo.getKind() == SourceInfo.SourceKind.MULTI_PART)
                        sourceInfo = curSourceInfo;
                }
            }

            // Fourth, search for any source of content type
            if (sourceInfo == null)
            {
                // Any content source, whatever its kind or URL.
                for (SourceInfo curSourceInfo : sourceInfos)
                {
                    if (curSourceInfo.getType() == SourceInfo.SourceType.CONTENT)
                        sourceInfo = curSourceInfo;
                }
            }

            // Fifth, get the first source no matter the type
            if (sourceInfo == null)
                sourceInfo = sourceInfos.get(0);
        }

        return sourceInfo;
    }

    /**
     * Writes with commit(), which writes synchronously, so the value is on disk before the next
     * request reads it.
     */
    public final void saveToSharedPreference(String key, String value)
    {
        SharedPreferences mPrefs = _context.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();

        mEditor.putString(key, value);

        mEditor.commit();
    }

    /**
     * Returns defaultValue when the key has never been written to the private preference file.
     */
    public final String loadFromSharedPreferences(String key, String defaultValue)
    {
        SharedPreferences mPrefs = _context.getSharedPreferences(SHARED_PREFERENCES_NAME,Context.MODE_PRIVATE);
        return mPrefs.getString(key, defaultValue);
    }

    /**
     * Native encryption that returns three byte arrays: crypt, crypted and envKey. DataHelper
     * Base64-encodes them for the request.
     */
    private static native Object[] dataDictionaryWithString(String serverKey, String applicationKey, String s);

    /**
     * Native decryption of a reply's three decoded parts with the server and application keys. It
     * yields the JSON text of the response data.
     */
    private static native String stringWithDataDictionary(String serverKey, String applicationKey, byte[] crypt, byte[] crypted, byte[] envKey);
}
