/*
 * Handles incoming push messages, shows them as stacked notifications, and can fetch the pushed
 * issue in the background. onPushNotificationReceived decides the path: it notifies, then either
 * downloads straight away or first adds the issue to the account as free. The downloads go through
 * the shared KioskKitController, which is fetched and stored in _kioskKitController before any
 * request, and then through downloadIssueData and downloadZave. Pushes that arrive while the kiosk
 * is not connected wait in _pendingDownloads until onLoginCompleted. Each finished issue is
 * dropped from that list, and this receiver stops listening once the list is empty.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.issues.IssuesController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.PushNotificationListener;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.notifications.NotificationStackWrapper;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Utility class that handle push receive
 */
public class PushReceiver implements KioskKitControllerListener, PushNotificationListener {
    private static final String LOG_TAG = PushReceiver.class.getSimpleName();
    public static boolean USE_LEGACY_ZAVE_ID = true;

    // User preference
    private static final String PUSH_PREF = "PushNotificationPreferences";
    /**
     * Read with a default of true, so background download stays on until
     * allowDownloadInBackground(context, false) is stored.
     */
    private static final String KEY_ALLOW_DOWNLOAD_IN_BACKGROUND = "AllowDownloadInBackground";

    //Push extra
    public static final String EXTRA_PUSH_RECEIVED = "extra_push_received";
    /**
     * Filled with a fresh random UUID for each notification, so two launches from pushes never
     * carry the same id.
     */
    public static final String EXTRA_PUSH_ID = "extra_push_id";

    /**
     * These two extras are only put when the push carries both a title id and an issue id.
     */
    public static final String EXTRA_PUSH_TITLE = "extra_push_title";
    public static final String EXTRA_PUSH_ISSUE = "extra_push_issue";
    
    // configurable fields
    public static int NOTIFICATION_ICON_SMALL;
    /**
     * Resource id decoded as the large icon. It is also passed to the stack wrapper and used as
     * the small icon of the download task.
     */
    public static int NOTIFICATION_ICON;
    /**
     * When null, notifications get an empty Intent with no push extras. The default task builder
     * in getTaskInfoDownloader still uses this class in its Intent.
     */
    public static Class<?> NOTIFICATION_ACTIVITY_LAUNCHER_CLASS;
    public static String NOTIFICATION_APP_NAME;

    // task preview creator
    public static TaskInfoPushFactory sTaskInfoFactory;

    // issue controller
    public static IssuesController sIssueController;

    private Context _context;
    private KioskKitController _kioskKitController;

    /**
     * Pushes waiting for the kiosk login. Entries are removed by issue id in
     * removePendingDownload.
     */
    private List<PushData> _pendingDownloads;

    /**
     * Default constructor
     */
    public PushReceiver(Context context) {
        // Only the context is set here, and the kiosk controller stays null until a background
        // path fetches it.
        _context = context;
        _pendingDownloads = new ArrayList<>();
    }

    /**
     * A push with content, while background download is allowed, is shown unless silent and then
     * fetched. Testers and non-subscribers first get the issue added to their account as free.
     * Subscribers who are not testers download directly.
     */
    @Override
    public void onPushNotificationReceived(final PushData pushData) {
        if(pushData.isContentAvailable() && isDownloadInBackgroundAllowed(_context)) {
            new StringBuilder("PushController is Content available (is subscribed : ").append(pushData.isSubscriber()).append(", isTester : ").append(ConnectionHelper.getInstance(_context).isTester()).append(")");
            if(!isSilentPush(pushData)) {
                startNotification(pushData);
            }

            if (ConnectionHelper.getInstance(_context).isTester()) {
                // user is tester, so we dont really care if its subscriber
                addFreeIssueToAccount(pushData);
            } else {
                // user is not tester, so we look at subscriber info
                if(pushData.isSubscriber()) {
                    startDownloadInBackground(pushData);
                } else {
                    addFreeIssueToAccount(pushData);
                }
            }
        } else {
            pushData.isContentAvailable();
            // Reached when the push has no content or the user turned background download off, so
            // only the notification is shown.
            startNotification(pushData);
        }
    }

    /**
     * Builds a notification from the static icon, name and launcher settings and posts it into one
     * of two stacks. One stack holds pushes with content and the other holds plain alerts, each
     * with its own fixed stack id.
     */
    public void startNotification(PushData pushData) {
        // build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context);

        // decodeResource returns null if the id is not a bitmap resource, so the large icon is
        // optional.
        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), NOTIFICATION_ICON);
        if (largeIcon != null)
            notificationBuilder.setLargeIcon(largeIcon);

        notificationBuilder.setSmallIcon(NOTIFICATION_ICON_SMALL);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentTitle(NOTIFICATION_APP_NAME);
        notificationBuilder.setContentText(pushData.getMessage());
        notificationBuilder.setTicker(pushData.getMessage());

        // configure vibration if permission is allowed
        if (_context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED)
            notificationBuilder.setVibrate(new long[]{0, 500, 250, 500});

        // start intent (activity to launch when notification is clicked)
        Intent intent = NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null ? new Intent(_context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS) : new Intent();

        // The push extras let the launched activity tell that it was opened from a notification
        // and which issue to show.
        if (NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null) {

            // put push info as extra to determine push has been used to start app
            intent.putExtra(PushReceiver.EXTRA_PUSH_RECEIVED, true);
            intent.putExtra(PushReceiver.EXTRA_PUSH_ID, UUID.randomUUID().toString());

            // reuse the existing activity instance and clear the activities above it
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String titleId = pushData.getTitleId();
            String issueId = pushData.getIssueId();

            // Both ids must be non-empty, otherwise the activity would receive half a target.
            if (!TextUtils.isEmpty(titleId) && !TextUtils.isEmpty(issueId)) {
                intent.putExtra(PushReceiver.EXTRA_PUSH_TITLE, titleId);
                intent.putExtra(PushReceiver.EXTRA_PUSH_ISSUE, issueId);
            }
        }

        // The subtitle is today's date in the default locale's short format followed by " - ", the
        // same for every stacked entry.
        String subtitle = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + " - ";

        // The issue name is preferred, and the message is used when the name is null or empty.
        String title = StringUtils.firstNonNullOrEmpty(pushData.getIssueName(), pushData.getMessage());

        if (pushData.isContentAvailable()) {
            // The new notification is counted on top of those already shown. For example, 2
            // displayed makes 3, "-number-" becomes "3", and because 3 > 1 the stack title
            // replaces the app name as the content title.
            int pushCountWithData = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721612).size();
            ++ pushCountWithData;
            String stackTitle = _context.getString(R.string.push_new_issues).replace("-number-", String.valueOf(pushCountWithData));
            if( pushCountWithData > 1)
                notificationBuilder.setContentTitle(stackTitle);

            NotificationStackWrapper.postStackedNotification(_context, 11721612, notificationBuilder, NOTIFICATION_ICON, stackTitle, subtitle, title, NOTIFICATION_APP_NAME, intent, null);
        } else {
            // Same counting as above, but on the alert stack and with the alert string.
            int pushCount = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721611).size();
            ++ pushCount;
            String stackTitle = _context.getString(R.string.push_new_alerts).replace("-number-", String.valueOf(pushCount));
            if(pushCount > 1)
                notificationBuilder.setContentTitle(stackTitle);

            NotificationStackWrapper.postStackedNotification(_context, 11721611, notificationBuilder, NOTIFICATION_ICON, stackTitle, subtitle, title, NOTIFICATION_APP_NAME, intent, null);
        }
    }
	
	/**
	 * Gets the kiosk singleton, then waits for its initialisation. If it is initialised and
	 * connected, the issue is fetched now. Otherwise the push is queued and a connection is
	 * started. Nothing happens if initialisation reports false.
	 */
	public void startDownloadInBackground(final PushData pushData) {
        // init the kioskkit
        _kioskKitController = KioskKitController.getInstance(_context);
        _kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
                if(isInitialized) {
                    if(_kioskKitController.isConnected()) {
                        downloadIssueData(pushData);
                    } else {
                        // The push is queued before connect() so that onLoginCompleted finds it
                        // when the login finishes.
                        _pendingDownloads.add(pushData);

                        initControllers();
                        _kioskKitController.addKioskKitControllerListener(PushReceiver.this);
                        _kioskKitController.connect();
                    }
                }
            }
        });
    }

    /**
     * Allow or not the download in background
     * @param allow whether the download in background is allowed
     */
    public static void allowDownloadInBackground(Context context, boolean allow) {
        // apply() writes the preference asynchronously, so a read right after this call already
        // sees the value held in memory.
        SharedPreferences.Editor editor = context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, allow);
        editor.apply();
    }

    public static boolean isDownloadInBackgroundAllowed(Context context) {
        return context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE).getBoolean(KEY_ALLOW_DOWNLOAD_IN_BACKGROUND, true);
    }

    /**
     * Drains the queue filled while disconnected. Each downloadIssueData call ends in
     * removePendingDownload once its issue is handled.
     */
    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {
        for(PushData pushData : _pendingDownloads) {
            downloadIssueData(pushData);
        }
    }

    /**
     * Other controller events need no action. A failed login leaves queued pushes in place and the
     * listener registered.
     */
    @Override
    public void onLoginFailed(KioskKitController kioskKitController, ConnectionError connectionError) {
        // nothing to do
    }

    @Override
    public void onIssueListUpdated(KioskKitController kioskKitController) {
        // nothing to do
    }

    @Override
    public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {
        // nothing to do
    }

    @Override
    public void onError(KioskKitController kioskKitController, ConnectionError connectionError) {
        // nothing to do
    }

    @Override
    public void canRemoveDataForIssue(List<Issue> list) {
        // nothing to do
    }

    /**
     * Helper for init controllers
     */
    private void initControllers() {
        // init handler if necessary
        KioskKitController.initHandler();

        // set multipart access
        KioskKitController.MULTI_PART_ACCESS = true;

        // cover setting
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.buildCoverFilePath(_context, "");
    }

    /**
     * Helper for add free issue to current connected account
     * @param pushData the push data
     */
    private void addFreeIssueToAccount(final PushData pushData) {
        // init the kioskkit
        _kioskKitController = KioskKitController.getInstance(_context);
        // The free issue is added whatever isInitialized reports.
        _kioskKitController.isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
                ConnectionHelper helper = ConnectionHelper.getInstance(_context);
                // The issue is fetched once the add call answers, whatever the returned error is,
                // so a user who already owns it still gets the download.
                helper.addFreeIssueToCurrentAccount(pushData.getIssueId(), new OnIssueAddedListener() {
                    @Override
                    public void onIssueAdded(String issueId, ConnectionError connectionError, String userId) {
                        downloadIssueData(pushData);
                    }
                });
            }
        });
    }
    
    /**
     * Asks the kiosk for the issue and its source by the push's issue and title ids. On success it
     * caches the cover and then downloads the content. Any error stops here and leaves a queued
     * push in _pendingDownloads.
     */
    private void downloadIssueData(final PushData pushData) {
        // ask issue to kiosk kit
        _kioskKitController.requestIssueAndSource(pushData.getIssueId(), pushData.getTitleId(), new KioskKitIssueAndSourceListener() {
            @Override
            public void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError connectionError) {
                // The content download needs both the issue and the source, so either being null
                // skips it while the cover is still requested.
                if(connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    // download cover
                    downloadIssueCoverThumbnail(issue);
                    // download content
                    if (issue != null && sourceInfo != null) {
                        downloadZave(pushData, issue, sourceInfo);
                    }
                } else {
                    new StringBuilder("requestIssueAndSource error : ").append(connectionError.getMessage());
                }
            }
        });
    }

    /**
     * Download the preview thumbnail
     * @param issue the issue
     */
    private void downloadIssueCoverThumbnail(Issue issue) {
        // Requests a 50dp square cover through an off-screen AsyncImageView so the image is loaded
        // into the cache for later display.
        int size = Pixels.convertDipsToPixels(_context, 50);
        Point coverResize = new Point(size, size);
        String cover_url = CoverManager.getInstance(_context).getCoverURL(issue, coverResize);
        AsyncImageView asyncImageView = new AsyncImageView(_context);
        asyncImageView.setUrl(cover_url);
        asyncImageView.reload();
    }

    /**
     * Starts a zave download only when neither the issue id nor the computed zave id is already
     * downloaded. The pending entry for the issue is removed either way.
     */
    private void downloadZave(final PushData pushData, final Issue issue, final SourceInfo sourceInfo) {
        ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);

        // download zave if necessary
        if (!zaveDownloadManager.isDownloaded(issue.getId())) {
            // The source hash is stored only when present, keyed by issue and source id.
            if (!TextUtils.isEmpty(sourceInfo.getHash())) {
                SettingsManager.addIssueHash(_context, issue.getId(), sourceInfo.getId(), sourceInfo.getHash());
            }

            // compute zave id
            String zave_id = com.ralvavan.dp.kioskwidgets.issues.IssueController.getZaveId(issue, sourceInfo.getId());

            // The last version number is saved before the download starts, as soon as the issue is
            // not yet downloaded.
            IssueController.saveLastVersionNumber(_context, issue, sourceInfo);

            if (!zaveDownloadManager.isDownloaded(zave_id)) {
                // compute zave type
                ZaveDownloadManager.ZaveType zaveType = (sourceInfo.getKind() == SourceInfo.SourceKind.MULTI_PART) ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;

                // init task info
                TaskInfo taskInfoDownloader = getTaskInfoDownloader(_context, issue, sourceInfo.getType() == SourceInfo.SourceType.PREVIEW);

                // pass a simulate success value to compute issue position
                if(!isSilentPush(pushData)) {
                    taskInfoDownloader.setSuccess("", "", null, "", "", "");
                }

                // compute data metadata
                HashMap<String, Object> metadata = new HashMap<>();
                // Issue and source ids travel with the download so whoever handles its completion
                // can find which issue it belongs to.
                metadata.put("IssueId", issue.getId());
                metadata.put("SourceId", sourceInfo.getId());

                // download zave
                zaveDownloadManager.getZave(_context, zave_id, sourceInfo.getUrl(), taskInfoDownloader, zaveType, null, null, sourceInfo.getParts(), metadata);
            }
        }
        // Runs even when nothing was downloaded, so an issue already on disk still clears its
        // queued push.
        removePendingDownload(issue.getId());
    }

    /**
     * Return the issue preview task info
     * @param context
     * @return the task info
     */
    private static TaskInfo getTaskInfoDownloader(Context context, Issue issue, boolean isPersistent) {
        // A configured factory fully replaces the default task description built below.
        if (sTaskInfoFactory != null) {
            return sTaskInfoFactory.getTaskInfo(new IssueKiosk(issue), context);
        }
        else {
            // The issue id doubles as the task's notification id, so one issue maps to one
            // progress notification.
            String notificationId = issue.getId();
            int smallIcon = PushReceiver.NOTIFICATION_ICON;

            // compute the identifier of the small cover bitmap
            int dim = Pixels.convertDipsToPixels(context, 50);
            Point thumbnailSize = new Point(dim, dim);
            AsyncImageView.getBitmapIdentifier(CoverManager.getInstance(context).getCoverURL(issue, thumbnailSize), CoverManager.getInstance(context).getCoverID(issue, thumbnailSize), CoverManager.buildRightBottomShadowImageProcessor(context, Pixels.convertDipsToPixels(context, 6)));

            // Unlike startNotification, this Intent always names the launcher class and always
            // carries the title and issue extras.
            Intent openIssueIntent = new Intent(context, PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS);
            openIssueIntent.putExtra(PushReceiver.EXTRA_PUSH_RECEIVED, true);
            openIssueIntent.putExtra(PushReceiver.EXTRA_PUSH_ID, UUID.randomUUID().toString());

            // reuse the existing activity instance and clear the activities above it
            openIssueIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openIssueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String titleId = issue.getTitle().getId();
            String issueId = issue.getId();

            openIssueIntent.putExtra(PushReceiver.EXTRA_PUSH_TITLE, titleId);
            openIssueIntent.putExtra(PushReceiver.EXTRA_PUSH_ISSUE, issueId);

            String title = context.getString(R.string.afdpkw_notif_persistent_title);
            String issueName = issue.getName();
            String intentText = issue.getName();
            String successText = context.getString(R.string.afdpkw_notif_success_txt);
            String successTitle = issue.getName();
            String failedText = context.getString(R.string.afdpkw_notif_failed_txt);
            String failedTitle = issue.getName();
            String failedSubjectText = context.getString(R.string.afdpkw_notif_failed_txt);

            // The same Intent is passed twice, and the success, failure and progress texts use the
            // issue name plus fixed string resources.
            return new TaskInfo(notificationId, smallIcon, null, null, openIssueIntent, openIssueIntent, null, title, issueName, intentText, successText, successTitle, failedText, failedTitle, failedSubjectText);
        }
    }

    /**
     * Removes every queued push for the given issue, including duplicates. When the queue becomes
     * empty it unregisters from the kiosk controller, which was set by the path that started the
     * download.
     */
    private void removePendingDownload(String issueId) {
        Iterator<PushData> itr = _pendingDownloads.iterator();
        while(itr.hasNext()) {
            PushData next = itr.next();
            // Null entries are skipped, and contentEquals is called on the argument, so a push
            // with a null issue id simply does not match.
            if(next != null && issueId.contentEquals(next.getIssueId())) {
                itr.remove();
            }
        }

        if(_pendingDownloads.isEmpty()) {
            _kioskKitController.removeKioskKitControllerListener(this);
        }
    }

    /**
     * A push counts as silent only when both the message and the issue name are null or empty. It
     * then shows no notification and no simulated task success.
     */
    private boolean isSilentPush(PushData pushData) {
        return TextUtils.isEmpty(pushData.getMessage()) && TextUtils.isEmpty(pushData.getIssueName());
    }

    /**
     * Gives the task that downloads an issue in the background.
     */
    public interface TaskInfoPushFactory {
        /**
         * Called with the issue wrapped in an IssueKiosk. The returned TaskInfo drives the
         * notification of the background download.
         */
        TaskInfo getTaskInfo(IssueKiosk issue, Context context);
    }
}
