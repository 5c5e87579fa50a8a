/*
 * Keeps the kiosk's list of issues and the download, delete and read state of each issue's
 * sources, linking the kiosk-kit controller, the zave download manager and the UI listeners.
 * initialize stores the application context and listeners and loads the issues in the background.
 * onResume registers SD card and connectivity receivers and subscribes to kiosk-kit, memory and
 * download events; onPause removes the download and memory listeners and the receivers. Download,
 * cancel, delete and read requests change flags on SourceKiosk objects. Download-manager callbacks
 * carry the issue and source ids in their metadata, so they can find the issue in _issuesList and
 * update the same flags. Most changes end with performIssueUpdated and performIssuesUpdated so
 * observers and IssueControllerListeners redraw, while subclasses supply the issue list, the
 * download task info and the reader launch.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager.RestoreListener;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DialogUtils.SimpleQuestionListener;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <b>IssueController</b> is an abstract object that is designed to manage Issue and their states as well as make the link between ZaveDownloadManager and the kiosk. 
 */
public abstract class IssueController extends KioskController implements KioskKitControllerListener, MemoryUpdateListener, ZaveDownloadManager.ZaveDownloadManagerListener {

    /**
     * LOG_TAG composed of the {@link IssueController} class name
     */
    protected static final String LOG_TAG = "IssueController";

    /**
     * Key for storage of Issue ID into the download metadata <BR />
     */
    public static final String METADATAS_KEY_ISSUE_ID = "IssueId";

	/**
	 * Key for storage of Source ID into the download metadata <BR />
	 */
	public static final String METADATAS_KEY_SOURCE_ID = "SourceId";

    /**
     * When true, startReader, deleteZave, bindIssue and getZavePath also look at the legacy path
     * that KioskConstants.buildLegacyIssueFilePath builds from the bare issue id, with "-preview"
     * appended for preview sources. It is static and mutable, so a change applies to every
     * instance.
     */
    protected static boolean CHECK_LEGACY_FOLDER = true;

    /**
     * Wall-clock time of the last progress-driven refresh in onProgressChanged. It is static, so
     * one throttle is shared by all instances and all running downloads. Its start value of 0
     * makes the first progress callback always refresh.
     */
    private static long lastProgressRefreshTime = 0;

    /**
     * When receiving onProgressChanged callback, this is the minimum duration to trigger refresh, in ms.
     */
    public static long REFRESH_MIN_DELAY = 2000;

    /**
     * Set to true by onLoginFailed on the first NoConnectionError. It is static, and nothing in
     * this class sets it back to false.
     */
    protected static boolean IKNOW_IM_OFFLINE = false;

	/**
	 * Key for extra data in reader Intent 
     */
    public static final String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";

    /**
     * <b>IssueControllerListener</b> Interface that define {@link IssueController} needed event. <br />
     * Listeners will be notified when Issue is updates (boughted, downloaded...), data are updated or issues error occurred.
     */
    public interface IssueControllerListener {
        /**
         * Called when the issue list is updated or when an issue is updated (boughted, downloaded...)
         * 
         * @param issuesKiosk : the issues' list contained in Kiosk.
         */
        public void onIssuesUpdated(List<IssueKiosk> issuesKiosk);

        /**
         * Called when an error occur for example on issues retrieving
         * 
         * @param error : an {@link ConnectionError}
         */
        public void onIssuesErrorOccurred(ConnectionError error);

        /**
         * Called to lock or unlock the user interface.
         * 
         * @param isLock true to lock, false to unlock
         */
        public void onLockUserInterface(boolean isLock);
    }

    /**
     * 
     * @param context
     */
    public IssueController(Context context) {
        // initialize must still be called after construction: it replaces _context with the
        // application context, registers the listeners and starts the first load.
        super(context);
    }

    /**
     * Registers the listeners and loads the issues in background.
     * 
     * @param context
     */
    public void initialize(Context context, IssueControllerListener issuesControllerListener, KioskDialogListener kioskDialogListener) {
        // The application context is kept rather than the caller's context, so the receivers
        // registered in onResume and the singletons fetched with getInstance are tied to the
        // application, not to one Activity.
        _context = context.getApplicationContext();
        _isInitialized = false;
        // Null and already-registered listeners are ignored, so calling initialize again with the
        // same listener does not notify it twice.
        setIssuesControllerListener(issuesControllerListener);
        setKioskDialogListener(kioskDialogListener);
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // updateIssuesKioskFromDB starts its own AsyncTask, so this call returns once the
                // load is scheduled. updateIssues, supplied by the subclass, then runs here on the
                // worker thread without waiting for that load.
                updateIssuesKioskFromDB();
                updateIssues();
                return null;
            }
        }).execute();

        // onResume relies on these flags being false and these fields being null, so that it
        // creates and registers fresh receivers.
        _registerSDCard = false;
        _registerConnectivity = false;
                
        _connectivityReceiver = null;
        _sdCardReceiver = null;
    }

    /**
     * Removes the given listener if it is registered.
     * @param issuesControllerListener
     */
    public void removeListeners(IssueControllerListener issuesControllerListener) {
        // Removing a listener that was never added leaves the list unchanged.
        if (_issuesControllerListener.contains(issuesControllerListener))
            _issuesControllerListener.remove(issuesControllerListener);
    }

    /**
     * Nothing happens on start or stop: registration is done in onResume and undone in onPause.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        // Each receiver is created lazily and registered only while its flag is false.
        // unregisterBroadcastReceivers clears both the flag and the field, so every pause/resume
        // cycle builds and registers a new receiver.
        if (!_registerSDCard) {
            if (_sdCardReceiver == null) {
                _sdCardReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();

                        if (action != null) {
                            // A mount reports the card as available, and an eject or an unmount
                            // reports it as unavailable, which makes onSDCardAvailable show the
                            // error dialog. Any other action is ignored.
                            if (action.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0) {
                                onSDCardAvailable(true, true);
                            } else if (action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0 || action.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
                                onSDCardAvailable(false, true);
                            }
                        }
                    }
                };
            }

            if (!_registerSDCard) {
                _registerSDCard = true;

                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                // Media broadcasts carry a file: data URI, so the filter only matches them once
                // this data scheme is added.
                filter.addDataScheme("file");

                // The flag was set before this call, so it stays true even if registration throws
                // IllegalArgumentException.
                try {
                    _context.registerReceiver(_sdCardReceiver, filter);
                } catch (IllegalArgumentException e) {
                    e.toString();
                }
            }
        }

        if (!_registerConnectivity) {
            if (_connectivityReceiver == null) {
                _connectivityReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean hasConnectivity;
                        String action = intent.getAction();
                        if (action != null) {
                            // The broadcast's extras are not read. Connectivity is checked again
                            // through Internet.checkInternetConnection, so every connectivity
                            // change, including a regained connection, reaches
                            // onConnectivityAvailable, which reacts only when the device is
                            // offline.
                            hasConnectivity = Internet.checkInternetConnection(context);
                            onConnectivityAvailable(hasConnectivity, true);
                        }
                    }
                };
            }

            if (!_registerConnectivity) {
                _registerConnectivity = true;

                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

                try {
                    _context.registerReceiver(_connectivityReceiver, filter);
                } catch (IllegalArgumentException e) {
                    e.toString();
                }
            }
        }

        // Each resume subscribes this controller to kiosk-kit events and memory updates.
        // bindResources then adds the download-manager listener, which subclasses may extend.
        _kkController.addKioskKitControllerListener(this);
        MemoryController.getInstance(_context).addMemoryUpdateListener(this);
        bindResources();
    }

    @Override
    public void onPause() {
        // Pausing stops download and memory callbacks and unregisters both receivers. The next
        // onResume registers them all again.
        removeListeners();
        unregisterBroadcastReceivers();
    }
    

    /**
     * Remove current {@link IssueController} from all listeners possible.
     */
    public void removeListeners() {
        // Both managers are fetched through getInstance with the same application context, so the
        // listeners are removed from the instances that bindResources and onResume added them to.
        ZaveDownloadManager.getInstance(_context).removeListener(this);
        MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
    }

    /**
     * Unregisters the SD card and connectivity receivers if they are registered.
     */
    protected void unregisterBroadcastReceivers() {
        // Only a receiver that exists and is registered gets unregistered. On success the flag and
        // the field are cleared, so onResume creates a new receiver. If unregistering throws
        // IllegalArgumentException, both are left as they were.
        if (_sdCardReceiver != null && _registerSDCard) {
            try {
                _context.unregisterReceiver(_sdCardReceiver);
                _registerSDCard = false;
                _sdCardReceiver = null;
            } catch (IllegalArgumentException e) {
                e.toString();
            }
        }
        if (_connectivityReceiver != null && _registerConnectivity) {
            try {
                _context.unregisterReceiver(_connectivityReceiver);
                _registerConnectivity = false;
                _connectivityReceiver = null;
            } catch (IllegalArgumentException e) {
                e.toString();
            }
        }
    }
    
    /**
     * Callback for updateIssuesKioskFromDB(listener). It runs in onPostExecute, after _issuesList
     * has been refilled with the freshly bound issues.
     */
    public interface OnIssuesUpdated {
        void onIssuesUpdated(List<IssueKiosk> _issuesList);
    }

    /**
     * Load issues from DB, doing all slow operations in background
     */
    public void updateIssuesKioskFromDB() {
        // With a null listener, only the IssueControllerListeners hear about the reload, through
        // performIssuesUpdated.
        updateIssuesKioskFromDB(null);
    }

    /**
     * Builds an IssueKiosk wrapper for each issue from getIssues and binds its download state from
     * the download manager, both in the background. It then swaps the wrappers into _issuesList in
     * onPostExecute, so _issuesList is changed only on the thread that AsyncTask posts results to.
     */
    protected void updateIssuesKioskFromDB(final OnIssuesUpdated listener) {
        (new AsyncTask<Void, Void, Boolean>() {

            // kiosks belongs to the task: doInBackground fills it and onPostExecute reads it.
            // AsyncTask runs onPostExecute only after doInBackground has returned.
            List<IssueKiosk> kiosks = new ArrayList<IssueKiosk>();

            @Override
            protected Boolean doInBackground(Void... arg0) {
                List<IssueKiosk> issueKiosks = new ArrayList<IssueKiosk>();
                long time1 = SystemClock.uptimeMillis();
                List<Issue> issues = getIssues();
                long time2 = SystemClock.uptimeMillis();
                // getIssues is abstract. An empty result leaves kiosks empty, and onPostExecute
                // then empties _issuesList.
                for (Issue issue : issues) {
                    issueKiosks.add(new IssueKiosk(issue));
                }
                if (!(issueKiosks == null) && (issueKiosks.size() != 0))
                    kiosks.addAll(issueKiosks);
                long time3 = SystemClock.uptimeMillis();
                // Binding happens before the list is published, so listeners never receive
                // wrappers whose download, readable and progress flags have not yet been read from
                // the download manager.
                bindIssues(kiosks);
                long time4 = SystemClock.uptimeMillis();
                String.format("updateIssuesKioskFromDB %dms (retreiving took %dms, creation took %dms, binding took %dms)", (time4 - time1), (time2 - time1), (time3 - time2), (time4 - time3));
                return null;
            }

            protected void onPostExecute(Boolean pResult) {
                super.onPostExecute(pResult);
                
                // The same list object is cleared and refilled rather than replaced, so a
                // reference returned earlier by getIssueKioskList shows the new contents.
                _issuesList.clear();
                _issuesList.addAll(kiosks);
                // The one-off listener runs before the general listeners are notified.
                if (listener != null){
                    listener.onIssuesUpdated(_issuesList);
                }
                performIssuesUpdated();
            };
        }).execute();
    }

    /**
     * If you override this method, you must call this superclass implementation.
     */
    public void bindResources() {
        // Called from onResume. performDownload adds the same listener again before each download
        // request.
        ZaveDownloadManager.getInstance(_context).addListener(this);
    }

    /**
     * Try to download an issue, asking or not user whereas file is deleted or not.
     * @param issue The issue to download
     * @param sourceId the id of the source to download.
     */
    protected void downloadShouldStart(final IssueKiosk issue, final String sourceId) {
        // An empty URL means the source must be requested again: old files are deleted first, then
        // the source is fetched and the download starts. The interface stays locked until the reply
        // arrives, whatever its error.
        if (issue == null || issue.getSourceKiosk(sourceId) == null)
            return;
        final IssueKiosk kiosk = issue;
        if (TextUtils.isEmpty(kiosk.getSourceKiosk(sourceId).getUrl())) {
            performLockUserInterface(true);
            deleteZave(issue, sourceId, new OnDeletedListener() {
                @Override
                public void onDeleted() {
                    _kkController.requestSourceForIssue(kiosk, sourceId, new KioskKitSourceListener() {
                        @Override
                        public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                            // On success, the issue's sources are rebuilt from the retrieved data
                            // and bound again before the download starts. The download uses the id
                            // of the returned source, not the id that was requested.
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                kiosk.updateSourcesKiosk();
                                bindIssue(kiosk);
                                performLockUserInterface(false);
                                performDownload(kiosk, source.getId());
                            } else {
                                performLockUserInterface(false);
                            }
                        }
                    });
                }
            });
        } else {
            performDownload(kiosk, sourceId);
        }
    }

    /**
     * Perform download of a Source for an Issue with all details
     * @param issue The issue to download
     * @param sourceId the id of the source to download.
     */
    protected void performDownload(final IssueKiosk issue, final String sourceId) {
        // A source id that the issue does not have makes this call do nothing, not even a listener
        // update.
        if (issue.getSourceKiosk(sourceId) != null) {
            SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);
            
            // A non-empty source hash is stored through SettingsManager before the download
            // starts. onCanceled later stores an empty hash for multipart sources, and
            // onExceptionOccurred stores null.
            if(!TextUtils.isEmpty(sourceKiosk.getHash())) {
                SettingsManager.addIssueHash(_context, issue.getId(), sourceId, sourceKiosk.getHash());
            }
            
            ZaveDownloadManager downManager = ZaveDownloadManager.getInstance(_context);

            // For example, issue "42" with source "7" gives the zave id "_42_7" (see getZaveId).
            String zaveId = getZaveId(issue, sourceId);

            // The version is saved before the download, whether or not it finishes. read compares
            // later source versions against this value: a higher version starts the update flow.
            saveLastVersionNumber(_context, issue, sourceKiosk);

            // Content that is already downloaded is only marked complete. Otherwise the flags show
            // a running download, seeded with any progress the manager already has for this zave
            // id, and listeners are told before the request is made.
            if (!downManager.isDownloaded(zaveId)) {
                sourceKiosk.setDownloadStarted(false);
                sourceKiosk.setDownloading(true);
                sourceKiosk.setGlobalDownloadProgress(downManager.getGlobalProgress(zaveId));
                sourceKiosk.setFirstPartDownloadProgress(downManager.getFirstPartProgress(zaveId));

                performIssueUpdated(issue);
                performIssuesUpdated();

                // The subclass builds the task info, told whether this source is a preview.
                TaskInfo taskInfo = getTaskInfoDownloader(issue, issue.getSourceKiosk(sourceId).getType() == SourceType.PREVIEW);
                final HashMap<String, Object> metadatas = new HashMap<String, Object>();
                // The issue and source ids travel in the metadata. Every download callback below
                // reads them back to find the matching SourceKiosk in _issuesList.
                metadatas.put(METADATAS_KEY_ISSUE_ID, issue.getId());
                metadatas.put(METADATAS_KEY_SOURCE_ID, sourceId);

                // Multipart sources are requested as MULTIPART zaves and every other kind as
                // SINGLEPART. The source's parts are passed along with its URL.
                ZaveType zaveType = sourceKiosk.getKind() == SourceKind.MULTI_PART ? ZaveType.MULTIPART : ZaveType.SINGLEPART;
                downManager.addListener(this);
                downManager.getZave(_context, zaveId, sourceKiosk.getUrl(), taskInfo, zaveType, null, null, sourceKiosk.getParts(), metadatas);
            } else {
                /*
                 * We are here if content is already downloaded
                 */
                sourceKiosk.setGlobalDownloadProgress(100);
                sourceKiosk.setFirstPartDownloadProgress(100);
                sourceKiosk.setReadable(true);
                sourceKiosk.setDownloadStarted(false);
                sourceKiosk.setDownloaded(true);

                performIssueUpdated(issue);
                performIssuesUpdated();
            }
        }
    }
    
    /**
     * Cancel the download task with the given id and mark the source as cancelling.
     * @param issue the issue
     * @param sourceId the id of the source being downloaded
     * @param taskId the id of the task to cancel
     */
    protected void performShowCancelDownloadDialog(final IssueKiosk issue, final String sourceId, long taskId) {
        // The task is looked up asynchronously by id, and nothing changes if no task is found.
        // When one is found, its head is cancelled and the source is marked as cancelling. That
        // flag stays until bindIssue, resetDownloadState or onCompleted clears it.
        TasksManagerProxy.getInstance(_context).find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {
            @Override
            public void onTaskRequestReturned(final Task<?, ?, ?> task) {
                if (task != null) {
                    task.head().cancel(false);
                    issue.getSourceKiosk(sourceId).setDownloadCancelling(true);
                    performIssueUpdated(issue);
                    performIssuesUpdated();
                }
            }
        });
    }
    
    /**
     * Open the reader on the given source of an issue.
     */
    private void startReader(Activity activity, IssueKiosk issue, final String sourceId, Map<String, Object> customExtras) {
        // A source id that the issue does not have opens nothing and changes nothing.
        SourceKiosk kioskSource = issue.getSourceKiosk(sourceId);
        if (kioskSource == null)
            return;

        // Only opening a CONTENT source marks the issue as read with the current date and saves it
        // in the background. Previews leave the read state alone.
        if(kioskSource.getType() == SourceType.CONTENT) {
            issue.setReadDate(new Date());
            issue.setRead(true);

            saveIssue(issue, false);
        }
        
        String zipPath = null;
        boolean legacyIssueFound = false;
        // The legacy id is the bare issue id, with "-preview" for previews, for example
        // "42-preview", unlike the "_42_7" form used by getZaveId.
        if (CHECK_LEGACY_FOLDER) {
            String zaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceType.PREVIEW ? "-preview" : "");
            zipPath = KioskConstants.buildLegacyIssueFilePath(activity, zaveId);
            legacyIssueFound = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId, zipPath);
        }

        String zaveId = getZaveId(issue, sourceId);
        String finalPath = ZaveDownloadManager.getInstance(activity).getFinalDestPath(zaveId);
        boolean isDownloaded = ZaveDownloadManager.getInstance(activity).isDownloaded(zaveId);
        // A source counts as downloading while the manager still holds a task for its zave id.
        boolean isDownloading = ZaveDownloadManager.getInstance(activity).getTaskFromZaveId(zaveId) != null;
        boolean isMultiparts = issue.getSourceKiosk(sourceId).getKind() == SourceKind.MULTI_PART;

        // A multipart source that is neither downloaded nor downloading gets its download started
        if (!legacyIssueFound && isMultiparts && !isDownloaded && !isDownloading) {
            download(issue, sourceId);
        }

        // Education data from the kiosk-kit controller is added to the extras under
        // READER_EXTRA_EDUCATION_DATA. The map is created when the caller passed null.
        if (_kkController.getEducationData() != null) {
            if (customExtras == null)
                customExtras = new HashMap<String, Object>();
            customExtras.put(READER_EXTRA_EDUCATION_DATA, _kkController.getEducationData());
        }
        
        // The reader is skipped if the activity is finishing. The path given is the legacy one
        // when a legacy download was found, otherwise the manager's final destination path, even
        // when a multipart download has only just been started above.
        if (!activity.isFinishing()) {
            onReaderCalled(activity, issue, sourceId, legacyIssueFound? zipPath : finalPath, customExtras);
        }
    }

    /**
     * Perform update on issue
     * @param kiosk the kiosk
     */
    protected void performIssueUpdated(IssueKiosk kiosk) {
        // Null is allowed so that download callbacks can pass an issue they did not find. Only the
        // issue's observers are told here; the list-wide listeners are told separately.
        if (kiosk != null) {
            kiosk.notifyObservers();
        }
    }

    /**
     * Chooses between opening the reader and the update flow by comparing the source's version
     * with the one saved for its zave id in private preferences. -1 means no version was saved,
     * and the reader opens directly. For example, a saved version 3 and a source version 4 start
     * the update flow, while 4 and 4 open the reader.
     */
    public void read(final Activity pActivity, final IssueKiosk pKiosk, final String pSourceId, Map<String, Object> customExtras) {

        final SourceKiosk sourceKiosk = pKiosk.getSourceKiosk(pSourceId);
        if (sourceKiosk == null)
            return;

        SharedPreferences preferences = pActivity.getSharedPreferences("issue_controller_last_issue_version_number", pActivity.MODE_PRIVATE);
        int lastKnownVersion = preferences.getInt(getZaveId(pKiosk, sourceKiosk.getId()), -1);

        if (lastKnownVersion != -1 && sourceKiosk.getVersion() > lastKnownVersion) {
            // A multipart source that is not fully downloaded is deleted and downloaded again
            // without asking. A downloaded one asks the user only when online; offline, the
            // existing files are read.
            if (sourceKiosk.getKind() == SourceKind.MULTI_PART) {
                if (!sourceKiosk.isDownloaded()) {
                    deleteZave(pKiosk, pSourceId, new OnDeletedListener() {
                        public void onDeleted() {
                            download(pKiosk, pSourceId);
                        }
                    });
                } else if (Internet.checkInternetConnection(pActivity)) {
                    showUpdateVersionDialog(pActivity, pKiosk, pSourceId, customExtras);
                } else {
                    startReader(pActivity, pKiosk, pSourceId, customExtras);
                }
            } else {
                // Other kinds follow the same rule: the update dialog when online, the existing
                // files when offline.
                if (Internet.checkInternetConnection(pActivity)) {
                    showUpdateVersionDialog(pActivity, pKiosk, pSourceId, customExtras);
                } else {
                    startReader(pActivity, pKiosk, pSourceId, customExtras);
                }
            }
        } else {
            startReader(pActivity, pKiosk, pSourceId, customExtras);
        }
    }

    /**
     * Interrupt the download of the given source of an issue.
     * @param issue the issue where download has been sent.
     */
    public void cancelDownload(IssueKiosk issue, String sourceId) {
        Source source = null;
        // With no source id, the best content source is chosen, and the zave id below is built
        // from the chosen source.
        if (TextUtils.isEmpty(sourceId)) {
            source = getBestSource(_context, issue, SourceType.CONTENT);
        } else {
            source = issue.getSourceKiosk(sourceId);
        }

        // If no source is found, for example when the issue has no CONTENT source, nothing is
        // cancelled.
        if (source != null) {

            String zaveId = getZaveId(issue, source.getId());

            ZaveDownloadManager manager = ZaveDownloadManager.getInstance(_context);

            // The task id comes from the manager. performShowCancelDownloadDialog changes nothing
            // if the lookup finds no task for it.
            long taskId = manager.getDownloadTaskIdForZaveId(zaveId);

            performShowCancelDownloadDialog(issue, source.getId(), taskId);
        }
    }

    /**
     * Download the zipped files from selected issue (if previously downloaded, filter is applied to avoid re-downloading resources).
     * <br /> When no source id is given, the best content source is selected.
     * @param issue the issue to download
     * @param sourceId the id of the source to download. Ignored if empty
     */
    public void download(IssueKiosk issue, String sourceId) {
        Source source = null;

        if (!TextUtils.isEmpty(sourceId)) {
            source = issue.getSourceKiosk(sourceId);
        } else {
            source = getBestSource(_context, issue, SourceType.CONTENT);
        }

        boolean hasConnection = Internet.checkInternetConnection(_context);
        // Only the MEDIA_MOUNTED state counts, so read-only or absent external storage reports the
        // card as unavailable.
        boolean isSdCardAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        // With no matching source the call does nothing. Storage is checked before the connection,
        // so without storage the SD card dialog appears even when the device is offline.
        if (source != null) {
            if (isSdCardAvailable) {
                if (hasConnection) {
                    downloadShouldStart(issue, source.getId());
                } else {
                    // When offline, this is called with false, so onConnectivityAvailable in this
                    // class shows the no network dialog.
                    onConnectivityAvailable(false, true);
                }
            } else {
                onSDCardAvailable(false, true);
            }
        }
    }

    /**
     * Buy the selected issue through the kiosk controller.
     * <br>
     * The user interface is locked while the purchase is running. 
     * @param kiosk the kiosk
     */
    public void buy(final Activity pActivity, final IssueKiosk kiosk) {
        // The interface stays locked for the whole purchase. onPurchaseSuccess and
        // onPurchaseFailed both unlock it.
        performLockUserInterface(true);
        _kkController.buyIssue(pActivity, kiosk, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String skuIssue, String sourceId) {
                // After a purchase, the files of every PREVIEW source in getForeignSources are
                // deleted without waiting for a callback. The success handling then starts the
                // content download.
                for (Source source : CollectionsUtils.collectionToList(kiosk.getForeignSources())) {
                    if (source.getType() == SourceType.PREVIEW) {
                        deleteZave(kiosk, source.getId(), null);
                    }
                }
                onPurchaseSuccess(skuIssue, sourceId, kiosk);
            }

            @Override
            public void onPurchaseFailed(String skuIssue, ConnectionError connectionError, boolean action) {
                // IssueController.this selects the outer method, since the listener's own method
                // has the same name.
                IssueController.this.onPurchaseFailed(pActivity, skuIssue, connectionError, action, kiosk);
            }
        });
    }

    /**
     * Delete the zipped resources.
     * <br> During delete, a flag is affected to used to check download status.
     * @param issue the issue
     * @param sourceId the source to delete (if previously downloaded, re-download is available)
     * @param listener OnDeletedListener callback interface to fire when complete
     */
    public void deleteZave(final IssueKiosk issue, final String sourceId, final OnDeletedListener listener) {

        // For a source the issue has, the source is marked as deleting and listeners are told. Its
        // final directory is then deleted in the background, and onPostExecute clears the
        // downloaded, readable and progress values before calling the listener. An unknown source
        // id skips all of this, and the listener is never called.
        if (issue.getSourceKiosk(sourceId) != null) {

            SourceKiosk source = issue.getSourceKiosk(sourceId);
            source.setDeleting(true);

            performIssueUpdated(issue);
            performIssuesUpdated();

            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(getZaveId(issue, sourceId)));
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    issue.getSourceKiosk(sourceId).setDownloaded(false);
                    issue.getSourceKiosk(sourceId).setReadable(false);
                    issue.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
                    issue.getSourceKiosk(sourceId).setDeleting(false);

                    performIssueUpdated(issue);
                    performIssuesUpdated();
                    
                    if (listener != null)
                        listener.onDeleted();
                }
            }).execute(null, null, null);
        }
        // Legacy folders for both the content and the preview form of the issue id are deleted on
        // the calling thread, whatever sourceId was given.
        if (CHECK_LEGACY_FOLDER) {
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId()));
            FileUtils.deleteDirectory(KioskConstants.buildLegacyIssueFilePath(_context, issue.getId() + "-preview"));
        }
    }

    /**
     * Delete all zaves of an issue.
     * @param issue the issue
     */
    public void deleteZaves(IssueKiosk issue) {
        // Each foreign source is deleted on its own, with no completion callback.
        for (Source source : CollectionsUtils.collectionToList(issue.getForeignSources())) {
            deleteZave(issue, source.getId(), null);
        }
    }

    /**
     * Stores the version of the given source as the last known version.
     * @param context
     * @param source
     */
    public static void saveLastVersionNumber(Context context, Issue issue, SourceInfo source) {
        // The preferences file and the zave-id key are the same ones read uses, for example
        // "_42_7" mapped to the source's version. apply writes asynchronously.
        SharedPreferences preferences = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putInt(getZaveId(issue, source.getId()), source.getVersion());
        edit.apply();
    }

    /**
     * Stores the version of the given source as the last known version.
     * @param context
     * @param issueKiosk
     * @param source
     */
    public static void saveLastVersionNumber(Context context, Issue issueKiosk, final Source source) {
        // Same as the SourceInfo overload, but for a Source: both write the same key in the same
        // file.
        SharedPreferences preferences = context.getSharedPreferences("issue_controller_last_issue_version_number", Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putInt(getZaveId(issueKiosk, source.getId()), source.getVersion());
        edit.apply();
    }

    /**
     * Answering yes deletes the source's files and starts a new download once the deletion has
     * finished. Answering no opens the existing files. Cancelling the dialog does nothing.
     */
    protected void showUpdateVersionDialog(final Activity pActivity, final IssueKiosk pKiosk, final String pSourceId, final Map<String, Object> customExtras) {
        performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.afdpkw_dialog_title_information),
                _context.getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__), new SimpleQuestionListener() {
                    @Override
                    public void dialogResponse(boolean pAppreciation, Object pData) {
                        if (pAppreciation) {
                            deleteZave(pKiosk, pSourceId, new OnDeletedListener() {
                                public void onDeleted() {
                                    download(pKiosk, pSourceId);
                                }
                            });
                        } else {
                            startReader(pActivity, pKiosk, pSourceId, customExtras);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object pData) {
                    }
                });
    }

    /**
     * Match retrieved data with issues and their download status.<br/>
     * In other words, retrieve issues' data and check for possible download for each issue contained.
     * @param issuesKiosk
     */
    public void bindIssues(List<IssueKiosk> issuesKiosk) {
        // Issues are bound one by one in list order; each binding only reads the download manager.
        for (IssueKiosk kiosk : issuesKiosk) {
            bindIssue(kiosk);
        }
    }

    /**
     * Updates the download state of every source of the issue from the download manager.
     * @param kiosk
     */
    public void bindIssue(IssueKiosk kiosk) {
        // Every flag is first reset, then set again from the download manager in three steps: a
        // finished first part makes the source readable, a full download marks it complete at
        // 100%, and a live task marks it as downloading with its current progress. A later step
        // overrides what an earlier one set.
        if (kiosk != null) {
            for (String sourceId : kiosk.getSourcesKiosk().keySet()) {

                kiosk.getSourceKiosk(sourceId).setDownloadStarted(false);
                kiosk.getSourceKiosk(sourceId).setDownloading(false);

                kiosk.getSourceKiosk(sourceId).setDownloaded(false);
                kiosk.getSourceKiosk(sourceId).setDownloadCancelling(false);
                kiosk.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
                kiosk.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
                kiosk.getSourceKiosk(sourceId).setReadable(false);

                if (ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(getZaveId(kiosk, sourceId))) {
                    kiosk.getSourceKiosk(sourceId).setFirstPartDownloadProgress(100);
                    kiosk.getSourceKiosk(sourceId).setReadable(true);
                }

                if (ZaveDownloadManager.getInstance(_context).isDownloaded(getZaveId(kiosk, sourceId))) {
                    kiosk.getSourceKiosk(sourceId).setDownloaded(true);
                    kiosk.getSourceKiosk(sourceId).setReadable(true);
                    kiosk.getSourceKiosk(sourceId).setFirstPartDownloadProgress(100);
                    kiosk.getSourceKiosk(sourceId).setGlobalDownloadProgress(100);
                }

                if (ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(getZaveId(kiosk, sourceId)) != null) {
                    kiosk.getSourceKiosk(sourceId).setDownloadStarted(true);
                    kiosk.getSourceKiosk(sourceId).setDownloading(true);
                    kiosk.getSourceKiosk(sourceId).setDownloadCancelling(false);
                    int globalProgress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(getZaveId(kiosk, sourceId));
                    // -1 from the manager means it has no progress yet, and it is shown as 0.
                    kiosk.getSourceKiosk(sourceId).setGlobalDownloadProgress(globalProgress == -1 ? 0 : globalProgress);
                    int first = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(getZaveId(kiosk, sourceId));
                    kiosk.getSourceKiosk(sourceId).setFirstPartDownloadProgress(first == -1 ? 0 : first);
                }
            }
            // The legacy check applies only to the CONTENT and PREVIEW sources, and only when
            // global progress is still 0 after the checks above. Any new-style progress therefore
            // takes precedence over legacy files.
            if (CHECK_LEGACY_FOLDER) {
                if (kiosk.getSourceKiosk(SourceType.CONTENT) != null && kiosk.getSourceKiosk(SourceType.CONTENT).getGlobalDownloadProgress() == 0
                        && ZaveDownloadManager.getInstance(_context).isDownloaded(kiosk.getId(), KioskConstants.buildLegacyIssueFilePath(_context, kiosk.getId()))) {
                    kiosk.getSourceKiosk(SourceType.CONTENT).setDownloaded(true);
                    kiosk.getSourceKiosk(SourceType.CONTENT).setReadable(true);
                    kiosk.getSourceKiosk(SourceType.CONTENT).setFirstPartDownloadProgress(100);
                    kiosk.getSourceKiosk(SourceType.CONTENT).setGlobalDownloadProgress(100);
                }
                if (kiosk.getSourceKiosk(SourceType.PREVIEW) != null && kiosk.getSourceKiosk(SourceType.PREVIEW).getGlobalDownloadProgress() == 0
                        && ZaveDownloadManager.getInstance(_context).isDownloaded(kiosk.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(_context, kiosk.getId() + "-preview"))) {
                    kiosk.getSourceKiosk(SourceType.PREVIEW).setDownloaded(true);
                    kiosk.getSourceKiosk(SourceType.PREVIEW).setReadable(true);
                    kiosk.getSourceKiosk(SourceType.PREVIEW).setFirstPartDownloadProgress(100);
                    kiosk.getSourceKiosk(SourceType.PREVIEW).setGlobalDownloadProgress(100);
                }
            }
        }
    }
    
    /**
     * Clears the running-download flags after a cancel or a failure. Multipart sources take their
     * progress, downloaded and readable state from what the manager still reports. Other kinds go
     * back to nothing downloaded. Listeners are told even when the source id is unknown.
     */
    protected void resetDownloadState(IssueKiosk issue, String sourceId) {

        SourceKiosk source = issue.getSourceKiosk(sourceId);
        String zaveId = IssueController.getZaveId(issue, sourceId);

        if (source != null) {

            source.setDownloadStarted(false);
            source.setDownloading(false);
            source.setDownloadCancelling(false);

            if (source.getKind() == SourceKind.MULTI_PART) {
                source.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
                source.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));
                source.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId));
                source.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
            } else {
                source.setGlobalDownloadProgress(0);
                source.setFirstPartDownloadProgress(0);
                source.setDownloaded(false);
                source.setReadable(false);
            }
        }
        performIssueUpdated(issue);
        performIssuesUpdated();
    }

    /**
     * The save runs on a worker thread. updateVersion is passed to the kiosk-kit controller
     * unchanged.
     */
    protected void saveIssue(final Issue issue, final boolean updateVersion) {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                _kkController.saveIssue(issue, updateVersion);
                return null;
            }
        }).execute(null, null, null);
    }

    /**
     * Get the issueKiosk list
     * @return an {@link IssueKiosk} list
     */
    public List<IssueKiosk> getIssueKioskList() {
        // Returns the live list, not a copy. updateIssuesKioskFromDB clears and refills it on
        // reload.
        return _issuesList;
    }

    /**
     * Find a loaded issue by its id.
     * @param id
     * @return the issue, or null if none matches
     */
    public IssueKiosk getIssueKiosk(String id) {
        // Linear search that returns the first issue with an equal id, or null. A null id throws,
        // since contentEquals is called on each issue's id with it.
        IssueKiosk toReturn = null;
        for (IssueKiosk kiosk : _issuesList) {
            if (kiosk.getId().contentEquals(id)) {
                toReturn = kiosk;
                break;
            }
        }
        return toReturn;
    }

    // STATIC ACCESSORS
    public static String getZaveId(Issue issue, String sourceId) {
        // For example, issue "42" with source "7" gives "_42_7". This key names the download, its
        // final path and the saved version.
        return "_" + issue.getId() + "_" + sourceId;
    }
    
    /**
     * Get the uncompressed path for the given issue.<br/>
     * Do not use this method to construct your own paths. One can not assume that
     * a path constructed manually is valid.
     * Do not use this method to check the existence of the issue's files neither.
     * 
     * @param context
     * @param issue the issue
     * @param sourceId the id of the source
     * @return the path to the uncompressed issue files.
     */
    public static String getZavePath(Context context, IssueKiosk issue, String sourceId) {

        // The source id must exist in the issue, because its type is read here. The legacy path is
        // returned when legacy checking is on and the manager reports the legacy id as downloaded;
        // otherwise the path built from the new-style zave id is returned.
        String zaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceType.PREVIEW ? "-preview" : "");
        String legacyIssuePath = KioskConstants.buildLegacyIssueFilePath(context, zaveId);
        String issuePath = KioskConstants.buildIssueFilePath(context, getZaveId(issue, sourceId));

        boolean legacyIssueFound = CHECK_LEGACY_FOLDER ? ZaveDownloadManager.getInstance(context).isDownloaded(zaveId, "") : false;

        return (legacyIssueFound ? legacyIssuePath : issuePath);
    }

    /**
     * Returns the best SourceKiosk for current DPI.
     *
     * @param context
     * @param issue
     * @param sourceType
     * @return
     */
    public static SourceKiosk getBestSource(Context context, IssueKiosk issue, final SourceType sourceType) {

        // Maps the device density and size strings to enums, with unknown strings falling back to
        // XHDPI and XXLARGE. It then sorts all sources by score and returns the top one only if it
        // has the requested type.
        SourceScreenDensity density;

        String densityStr = ConnectionHelper.getDeviceDensity(context);

        if (densityStr.contentEquals("ldpi"))
            density = SourceScreenDensity.LDPI;
        else if (densityStr.contentEquals("mdpi"))
            density = SourceScreenDensity.MDPI;
        else if (densityStr.contentEquals("hdpi"))
            density = SourceScreenDensity.HDPI;
        else
            density = SourceScreenDensity.XHDPI;

        final SourceScreenDensity currentDensity = density;

        SourceScreenSize size;

        String sizeStr = ConnectionHelper.getDeviceSizeType(context);
        if (sizeStr.contentEquals("small"))
            size = SourceScreenSize.SMALL;
        else if (sizeStr.contentEquals("normal"))
            size = SourceScreenSize.NORMAL;
        else if (sizeStr.contentEquals("large"))
            size = SourceScreenSize.LARGE;
        else if (sizeStr.contentEquals("xlarge"))
            size = SourceScreenSize.XLARGE;
        else
            size = SourceScreenSize.XXLARGE;

        final SourceScreenSize currentSize = size;

        // Extracting all sources
        Collection<SourceKiosk> collection = issue.getSourcesKiosk().values();
        List<SourceKiosk> sources = CollectionsUtils.collectionToList(collection);

        // Each side is scored on its own: a type match adds 90000, screen size up to 9000, density
        // up to 900, resolution 40 to 60 and multipart 1. The comparator returns rhs minus lhs, so
        // the highest score sorts first. Collections.sort is stable, so tied sources keep their
        // collection order.
        Collections.sort(sources, new Comparator<SourceKiosk>() {
            @Override
            public int compare(SourceKiosk lhs, SourceKiosk rhs) {
                int lhsPoints = 0;
                int rhsPoints = 0;

                // Type
                if (lhs.getType() == sourceType) {
                    lhsPoints += 90000;
                }

                if (rhs.getType() == sourceType) {
                    rhsPoints += 90000;
                }

                // Screen size
                if (lhs.getScreenSize() == currentSize) {
                    lhsPoints += 9000;
                } else if (currentSize == SourceScreenSize.NORMAL && lhs.getScreenSize() == SourceScreenSize.SMALL) {
                    lhsPoints += 8000;
                } else if (currentSize == SourceScreenSize.SMALL && lhs.getScreenSize() == SourceScreenSize.NORMAL) {
                    lhsPoints += 8000;
                } else {
                    if (currentSize.ordinal() < lhs.getScreenSize().ordinal()) {
                        int diff = (lhs.getScreenSize().ordinal() - currentSize.ordinal());
                        lhsPoints += 8000 - (diff * 1000);
                    } else {
                        int scorePsy = SourceScreenSize.values().length - currentSize.ordinal();
                        int scoreDelta = currentSize.ordinal() - lhs.getScreenSize().ordinal();
                        lhsPoints += 8000 - ((scorePsy + scoreDelta) * 1000);
                    }
                }

                if (rhs.getScreenSize() == currentSize) {
                    rhsPoints += 9000;
                } else if (currentSize == SourceScreenSize.NORMAL && rhs.getScreenSize() == SourceScreenSize.SMALL) {
                    rhsPoints += 8000;
                } else if (currentSize == SourceScreenSize.SMALL && rhs.getScreenSize() == SourceScreenSize.NORMAL) {
                    rhsPoints += 8000;
                } else {
                    if (currentSize.ordinal() < rhs.getScreenSize().ordinal()) {
                        int diff = (rhs.getScreenSize().ordinal() - currentSize.ordinal());
                        rhsPoints += 8000 - (diff * 1000);
                    } else {
                        int scorePsy = SourceScreenSize.values().length - currentSize.ordinal();
                        int scoreDelta = currentSize.ordinal() - rhs.getScreenSize().ordinal();
                        rhsPoints += 8000 - ((scorePsy + scoreDelta) * 1000);
                    }
                }

                // Screen density
                if (currentDensity.ordinal() <= lhs.getScreenDensity().ordinal()) {
                    int scoreDelta = lhs.getScreenDensity().ordinal() - currentDensity.ordinal();
                    lhsPoints += 900 - (scoreDelta * 100);
                } else {
                    int scorePsy = SourceScreenDensity.values().length - currentDensity.ordinal();
                    int scoreDelta = currentDensity.ordinal() - lhs.getScreenDensity().ordinal();
                    lhsPoints += 900 - ((scorePsy + scoreDelta) * 100);
                }

                if (currentDensity.ordinal() <= rhs.getScreenDensity().ordinal()) {
                    int scoreDelta = rhs.getScreenDensity().ordinal() - currentDensity.ordinal();
                    rhsPoints += 900 - (scoreDelta * 100);
                } else {
                    int scorePsy = SourceScreenDensity.values().length - currentDensity.ordinal();
                    int scoreDelta = currentDensity.ordinal() - rhs.getScreenDensity().ordinal();
                    rhsPoints += 900 - ((scorePsy + scoreDelta) * 100);
                }

                // Resolution
                if (TextUtils.isEmpty(lhs.getResolution()) || lhs.getResolution().contentEquals("0x0")) {
                    lhsPoints += 50;
                } else {
                    if (lhs.getResolution().contentEquals("1136x640")) {
                        lhsPoints += 40;
                    } else {
                        lhsPoints += 60;
                    }
                }

                if (TextUtils.isEmpty(rhs.getResolution()) || rhs.getResolution().contentEquals("0x0")) {
                    rhsPoints += 50;
                } else {
                    if (rhs.getResolution().contentEquals("1136x640")) {
                        rhsPoints += 40;
                    } else {
                        rhsPoints += 60;
                    }
                }

                // Kind
                if (lhs.getKind() == SourceKind.MULTI_PART) {
                    lhsPoints++;
                }
                if (rhs.getKind() == SourceKind.MULTI_PART) {
                    rhsPoints++;
                }

                return rhsPoints - lhsPoints;
            }
        });

        // An empty source map gives null. A top-scored source of another type also gives null,
        // which keeps callers from downloading a preview when content was asked for.
        SourceKiosk sourceKiosk = sources.isEmpty() ? null : sources.get(0);
        if (sourceKiosk == null) {
            return null;
        } else {
            if (sourceKiosk.getType() != sourceType) {
                return null;
            }
        }
        return sourceKiosk;
    }

    /**
     * Called when connectivity state changed.
     *
     * @param isConnected true if the device is connected
     */
    protected void onConnectivityAvailable(boolean isConnected, boolean doDelete) {
        // Only a lost connection shows the no-network dialog; a regained one does nothing here.
        // Subclasses can override this to react differently.
        if (!isConnected) {
            performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.no_connection),
                    _context.getResources().getString(R.string.no_network__please_try_again), null);
        }
    }

    /**
     * Called when the SD card state changed.
     *
     * @param isAvailable the state
     */
    protected void onSDCardAvailable(boolean isAvailable, boolean doDelete) {
        // An unavailable card shows an error dialog; a card becoming available does nothing here.
        // Subclasses can override this.
        if (!isAvailable) {
            performShowInfoDialog(android.R.drawable.ic_dialog_alert, _context.getString(R.string.error),
                    _context.getResources().getString(android.R.string.no), null);
        }
    }

    /**
     * Launch the reader
     * @param activity
     * @param issueKiosk
     * @param sourceId
     * @param zaveFileOrFolderPath
     * @param customExtras
     */
    protected abstract void onReaderCalled(Activity activity, IssueKiosk issueKiosk, String sourceId, String zaveFileOrFolderPath, Map<String, Object> customExtras);

    /**
     * Called when an issue is buyed succesfully.
     * 
     * @param sourceName
     * @param receipt
     * @param kiosk 
     */
    protected void onPurchaseSuccess(final String sourceName, String receipt, IssueKiosk kiosk) {
        // Looks up the loaded instance by id, since the purchased kiosk may be a different object
        // from the one in _issuesList. If it is found, it is marked acquired, saved with a version
        // update, and its content download starts. Otherwise a copy is made, the list is reloaded,
        // and the download starts on that copy once the reload finishes.
        final IssueKiosk finalKiosk = getIssueKiosk(kiosk.getId());
        performLockUserInterface(false);
        if (finalKiosk != null) {
            finalKiosk.setBuying(false);
            finalKiosk.setAcquired(true);
            saveIssue(finalKiosk, true);
            if (finalKiosk.getSourceKiosk(SourceType.CONTENT) != null) {
                downloadShouldStart(finalKiosk, finalKiosk.getSourceKiosk(SourceType.CONTENT).getId());
            }
        } else {
            final IssueKiosk newKiosk = new IssueKiosk(kiosk);
            updateIssuesKioskFromDB( new OnIssuesUpdated() {
                @Override
                public void onIssuesUpdated(List<IssueKiosk> _issuesList) {
                    if (newKiosk.getSourceKiosk(SourceType.CONTENT) != null) {
                        downloadShouldStart(newKiosk, newKiosk.getSourceKiosk(SourceType.CONTENT).getId());
                    }
                }
            });
        }
    }

    /**
     *
     * @param activity Activity to launch dialog on.
     * @param skuIssue
     * @param connectionError
     * @param action
     * @param kiosk
     */
    protected void onPurchaseFailed(final Activity activity, String skuIssue, ConnectionError connectionError, boolean action, final IssueKiosk kiosk) {
        // The interface is unlocked and the loaded instance's buying flag is cleared and saved.
        // The error type then decides what follows: other error types only get the unlock and the
        // reset.
        IssueKiosk finalKiosk = null;
        performLockUserInterface(false);
        if (kiosk != null) {
            finalKiosk = getIssueKiosk(kiosk.getId());
        }
        if (finalKiosk != null) {
            finalKiosk.setBuying(false);
            saveIssue(finalKiosk, true);
        }
        // connectionError must not be null, since its type is read. The retry dialog appears only
        // when action is false and the activity is still alive, and answering yes calls buy again.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError && kiosk != null && !action && !activity.isFinishing()) {
            DialogUtils.showSimpleQuestionDial(activity, 0, activity.getString(R.string.error),
                    activity.getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_), activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
                    new SimpleQuestionListener() {
                        @Override
                        public void dialogResponse(boolean pAppreciation, Object pData) {
                            if (pAppreciation) {
                                buy(activity, kiosk);
                            }
                        }

                        @Override
                        public void dialogCancelled(Object pData) {
                        }
                    });
        } else if (connectionError.getType() == ConnectionErrorType.IssueAlreadyBoughtError) {
            // The interface stays locked during the restore. When it finishes, the interface is
            // unlocked, the user library is requested, and the issue list is reloaded.
            performLockUserInterface(true);
            RestoreManager.getInstance(activity).startRestore(activity, activity.getString(R.string.afdpkw_restore_issue_already_bought, RestoreManager.getInstance(activity).getMarketName()),
                    new RestoreListener() {
                        @Override
                        public void onRestoreFinished() {
                            performLockUserInterface(false);
                            _kkController.requestUserLibrary();
                            updateIssuesKioskFromDB();
                        }
                    });
        }
    }
    
    @Override
    public void onLoginCompleted(KioskKitController controller) {
    }
    
    @Override
    public void onLoginFailed(KioskKitController controller, ConnectionError error) {
        // Listeners are refreshed first, so they redraw with the current list after a failed
        // login.
        performIssuesUpdated();
        if (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError && !IKNOW_IM_OFFLINE) {
            // Remember that the device is offline
            IKNOW_IM_OFFLINE = true;
        } else if (!IKNOW_IM_OFFLINE && error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
            performIssuesErrorOccurred(error);
        }
    }

    @Override
    public void onIssueListUpdated(KioskKitController controller) {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // updateIssuesKioskFromDB starts its own task, so this outer task only schedules
                // the reload.
                updateIssuesKioskFromDB();
                return null;
            }
        }).execute();
    }
    

    @Override
    public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
    }
    

    @Override
    public void onError(KioskKitController controller, ConnectionError connectionError) {
        // The interface is unlocked and listeners are refreshed before the error is forwarded. A
        // null error only unlocks and refreshes.
        performLockUserInterface(false);
        performIssuesUpdated();
        if (connectionError != null) {
            performIssuesErrorOccurred(connectionError);
        }
    }

    /**
     * Deletes the downloaded data of the given issues.
     * @param notAvailableIssueList
     */
    @Override
    public void canRemoveDataForIssue(List<Issue> notAvailableIssueList) {
        // Null entries are skipped. Each issue is wrapped in a new IssueKiosk, so its files are
        // deleted whether or not the issue is in _issuesList.
        for (Issue issue : notAvailableIssueList) {
            if (issue != null) {
                deleteZaves(new IssueKiosk(issue));
            }
        }
    }

    /**
     * 
     * @param zaveId
     * @param metaDatas
     */
    @Override
    public void onFirstPartCompleted(String zaveId, HashMap<String, Object> metaDatas, boolean isArchive) {
        // The ids come from the metadata that performDownload attached. A missing key falls back
        // to the default, and the lookup then normally finds no issue.
        String issueId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk kiosk = getIssueKiosk(issueId);
        if (kiosk != null) {
            SourceKiosk source = kiosk.getSourceKiosk(sourceId);
            if (source != null) {
                source.setReadable(true);
                source.setFirstPartDownloadProgress(100);
            }
        }

        // Listeners are notified even when no issue matched, since performIssueUpdated accepts
        // null.
        performIssueUpdated(kiosk);
        performIssuesUpdated();
    }

    /**
     * @param zaveId
     * @param metaDatas
     * @param globalProgress
     * @param fileProgress
     */
    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> metaDatas, int globalProgress, int fileProgress) {
        // The flags are updated on every callback, but listeners only when more than
        // REFRESH_MIN_DELAY ms have passed since the last refresh. For example, with 2000 and a
        // refresh at 10000 ms, a callback at 11500 is skipped and one at 12001 refreshes.
        // fileProgress feeds the first-part progress.
        String issueId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk kiosk = getIssueKiosk(issueId);
        if (kiosk != null) {
            SourceKiosk source = kiosk.getSourceKiosk(sourceId);
            if (source != null) {
                source.setDownloadStarted(true);
                source.setDownloading(true);
                source.setDownloadStarted(true);
                source.setDownloading(true);
                source.setFirstPartDownloadProgress(fileProgress);
                source.setGlobalDownloadProgress(globalProgress);
            }
        }

        long currentTimeMillis = System.currentTimeMillis();

        if (currentTimeMillis - lastProgressRefreshTime > REFRESH_MIN_DELAY) {
            lastProgressRefreshTime = currentTimeMillis;

            performIssueUpdated(kiosk);
            performIssuesUpdated();
        }
    }

    /**
     * @param zaveId
     * @param metaDatas
     */
    @Override
    public void onCanceled(String zaveId, HashMap<String, Object> metaDatas) {
        // For a multipart source, cancelling stores an empty hash through SettingsManager. The
        // download state is then reset from what the manager still reports.
        String issueId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk kiosk = getIssueKiosk(issueId);
        if(kiosk != null) {
            SourceKiosk sourceKiosk = kiosk.getSourceKiosk(sourceId);

            if (sourceKiosk.getKind() == SourceKind.MULTI_PART){
                SettingsManager.addIssueHash(_context, issueId, sourceId, "");
            }
        }

        if (kiosk != null) {
            resetDownloadState(kiosk, sourceId);
        }
    }

    @Override
    public void onCompleted(String zaveId, final HashMap<String, Object> metaDatas) {
        // A finished download marks its source complete and readable at 100% and clears all
        // running flags. Listeners are notified even when no issue matched.
        String issueId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_SOURCE_ID, "");
        
        IssueKiosk kiosk = getIssueKiosk(issueId);
        if(kiosk != null) {
            SourceKiosk sourceKiosk = kiosk.getSourceKiosk(sourceId);
            if (sourceKiosk != null) {
                sourceKiosk.setDownloadStarted(false);
                sourceKiosk.setDownloading(false);
                sourceKiosk.setDownloadCancelling(false);
                sourceKiosk.setFirstPartDownloadProgress(100);
                sourceKiosk.setGlobalDownloadProgress(100);
                sourceKiosk.setDownloaded(true);
                sourceKiosk.setReadable(true);
            }
        }

        performIssueUpdated(kiosk);
        performIssuesUpdated();
    }

    @Override
    public void onExceptionOccurred(String zaveId, HashMap<String, Object> metaDatas, Exception exception) {
        // A null hash is stored and the download state is reset for a known issue. An error is
        // reported as IssueNotFoundError from the factory unless the exception is null or a
        // CancellationException, so cancelled downloads raise no error.
        String issueId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_ISSUE_ID, "");
        String sourceId = CollectionsUtils.optStringFromMap(metaDatas, METADATAS_KEY_SOURCE_ID, "");

        IssueKiosk kiosk = getIssueKiosk(issueId);

        if(kiosk != null) {
            SettingsManager.addIssueHash(_context, issueId, sourceId, null);
            resetDownloadState(kiosk, sourceId);
        }

        if (exception != null && !(exception instanceof CancellationException)) {
            performIssuesErrorOccurred(ConnectionErrorFactory.getInstance(_context).getError(ConnectionErrorType.IssueNotFoundError));
        }
    }

    @Override
    public void onMemoryUpdateIssue() {
        // A memory update reloads and rebinds the whole issue list.
        updateIssuesKioskFromDB();
    }

    /*
     * LISTENERS
     */
    public void setIssuesControllerListener(IssueControllerListener issuesControllerListener) {
        // Null and duplicate listeners are ignored. The CopyOnWriteArrayList lets the perform
        // methods iterate over a snapshot while listeners are added or removed.
        if (issuesControllerListener != null) {
            if (!_issuesControllerListener.contains(issuesControllerListener))
                _issuesControllerListener.add(issuesControllerListener);
        }
    }

    /**
     * Every listener receives the live _issuesList, not a copy.
     */
    protected void performIssuesUpdated() {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onIssuesUpdated(_issuesList);
        }
    }

    protected void performIssuesErrorOccurred(ConnectionError error) {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onIssuesErrorOccurred(error);
        }
    }

    /**
     * Forwards lock or unlock to every listener. Callers pair a lock with a later unlock on both
     * success and failure paths.
     */
    protected void performLockUserInterface(boolean isLock) {
        for (IssueControllerListener listener : _issuesControllerListener) {
            listener.onLockUserInterface(isLock);
        }
    }

    /**
     * Returns the issues to show in the kiosk.
     * @return
     */
    protected abstract List<Issue> getIssues();

    /**
     * Supplied by the subclass. initialize calls it on a background thread right after scheduling
     * the first load.
     */
    protected abstract void updateIssues();

    /**
     * Build the task info used to download the given issue.
     * @param issue
     * @param isPreview true if the source to download is a preview
     * @return
     */
    protected abstract TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview);

    /**
     * Called in onPostExecute of deleteZave, after the source's flags have been cleared and
     * listeners notified.
     */
    public interface OnDeletedListener {
        void onDeleted();
    };

    // FIELDS
    protected List<IssueKiosk> _issuesList;

    /**
     * Created in onResume and set back to null when unregisterBroadcastReceivers succeeds.
     */
    protected BroadcastReceiver _sdCardReceiver;
    protected BroadcastReceiver _connectivityReceiver;

    protected boolean _isInitialized = false;

    /**
     * True from registration in onResume until a successful unregister, which keeps onResume from
     * registering a receiver twice.
     */
    protected boolean _registerSDCard;
    protected boolean _registerConnectivity;

    /**
     * Copy-on-write, so notifying listeners never fails with a concurrent modification when a
     * listener removes itself during a callback.
     */
    protected CopyOnWriteArrayList<IssueControllerListener> _issuesControllerListener = new CopyOnWriteArrayList<IssueControllerListener>();

    {
        // This instance initializer runs after the superclass constructor and before the
        // constructor body, so the list exists before initialize or any callback uses it.
        _issuesList = new ArrayList<IssueKiosk>();
    }
}
