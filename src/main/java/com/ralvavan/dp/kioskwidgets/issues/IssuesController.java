package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.ComplexReaderActionListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.kiosk.ReaderActionListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class IssuesController extends KioskController implements KioskKitControllerListener, IssuesActionListener, MemoryUpdateListener, ZaveDownloadManagerListener {

    protected static boolean IKNOW_IM_OFFLINE = false;
    protected static final Handler sHandler = SafeHandler.getInstance().createHandler();

    protected boolean _isInitialized = false;
    protected boolean _isIssuesUpdated = false;
    protected boolean _registerSDCard;
    protected boolean _registerConnectivity;

    protected List<IssueKiosk> _issuesList = new ArrayList<IssueKiosk>();

    protected SettingsManager _settings;
    protected BroadcastReceiver _sdCardReceiver;
    protected BroadcastReceiver _connectivityReceiver;

    protected String _currentIssue;

    /**
     * Listeners Zone
     */
    protected CopyOnWriteArrayList<IssuesControllerListener> _issuesLayoutlistener = new CopyOnWriteArrayList<IssuesControllerListener>();
    protected ReaderActionListener _readerActionListener = null;

    public IssuesController(Context context) {
        super(context);
        _settings = SettingsManager.getInstance(_context);
    }

    /**
     * Listeners are set before loading so the async reload and updateIssues can notify them; the
     * receivers are reset so the next onResume registers them again.
     */
    public void initialize(IssuesControllerListener issuesListener, ReaderActionListener readerListener, KioskDialogListener dialogListener) {
        _isInitialized = false;
        setIssuesControllerListener(issuesListener);
        setReaderActionListener(readerListener);
        setKioskDialogListener(dialogListener);
        updateIssuesKioskFromDB();
        updateIssues();
        _isIssuesUpdated = true;
        _registerSDCard = false;
        _registerConnectivity = false;
        _connectivityReceiver = null;
        _sdCardReceiver = null;
    }

    public void removeListeners(IssuesControllerListener issuesActivityListener) {
        issuesActivityListener.removeIssuesActionListener(this);
        if (_issuesLayoutlistener.contains(issuesActivityListener)) {
            _issuesLayoutlistener.remove(issuesActivityListener);
        }
        setReaderActionListener(null);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {

        // Receivers are created once and registered only if not already registered, so repeated
        // onResume calls do not register twice. Registration errors are swallowed.
        if (!_registerSDCard) {
            if (_sdCardReceiver == null) {
                _sdCardReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // The filter is limited to the "file" data scheme, which these media
                        // broadcasts carry.
                        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                            onSDCardAvailable(true, false);
                        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
                            onSDCardAvailable(false, false);
                        }
                    }
                };
            }
            if (!_registerSDCard) {
                _registerSDCard = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                filter.addAction(Intent.ACTION_MEDIA_EJECT);
                filter.addDataScheme("file");
                try {
                    _context.registerReceiver(_sdCardReceiver, filter);
                } catch (IllegalArgumentException exception) {
                    // Ignored
                    exception.toString();
                }
            }
        }

        if (!_registerConnectivity) {
            if (_connectivityReceiver == null) {
                _connectivityReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Any connectivity broadcast re-checks the actual state instead of
                        // trusting the intent extras.
                        boolean isAvailable = Internet.checkInternetConnection(_context);
                        onConnectivityAvailable(isAvailable, false);
                    }
                };
            }
            if (!_registerConnectivity) {
                _registerConnectivity = true;
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                try {
                    _context.registerReceiver(_connectivityReceiver, filter);
                } catch (IllegalArgumentException exception) {
                    // Ignored
                    exception.toString();
                }
            }
        }

        _kkController.addKioskKitControllerListener(this);
        MemoryController.getInstance(_context).addMemoryUpdateListener(this);
        // initialize sets the flag so the first onResume after it skips a second refresh; later
        // resumes rebind and reload the issues.
        if (!_isIssuesUpdated) {
            bindIssues(_issuesList);
            performIssuesUpdated();
            updateIssues();
        }
        // Cleared so every following resume refreshes.
        _isIssuesUpdated = false;

        // Clears buying flags left by a purchase that did not finish before the pause.
        resetBuyingStates();

        bindResources();
    }

    @Override
    public void onPause() {
        removeListeners();
        _settings.save(_context);

        unregisterBroadcastReceivers();
    }

    public void setIssuesControllerListener(IssuesControllerListener listener) {
        listener.addIssuesActionListener(this);
        if (!_issuesLayoutlistener.contains(listener)) {
            _issuesLayoutlistener.add(listener);
        }
    }

    public void setReaderActionListener(ReaderActionListener readerActionListener) {
        _readerActionListener = readerActionListener;
    }

    public void removeListeners() {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
        _kkController.removeKioskKitControllerListener(this);
        MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
    }

    public void unbindResources() {
        // After this, calls that use _context, including the receivers and dialogs, will fail.
        _context = null;
    }

    // Login to kit back-end completed.
    @Override
    public void onLoginCompleted(KioskKitController controller) {

    }

    // Retrieved an error when trying to log in kit back-end.
    @Override
    public void onLoginFailed(KioskKitController controller, ConnectionError error) {
        this.performIssuesUpdated();
        // The static flag records the first no-connection login failure; the error is passed to
        // listeners in all cases.
        if (error.getType() == ConnectionErrorType.NoConnectionError && !IKNOW_IM_OFFLINE) {
            IKNOW_IM_OFFLINE = true;
        } else if (IKNOW_IM_OFFLINE) {
            if (error.getType() == ConnectionErrorType.NoConnectionError) {
                // Already known to be offline, the error is reported anyway.
            }
        }
        performIssuesErrorOccurred(error);
    }

    @Override
    public void onIssueListUpdated(KioskKitController controller) {
        updateIssuesKioskFromDB();
    }

    @Override
    public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
    }

    @Override
    public void onError(KioskKitController controller, ConnectionError error) {
        TouchLocker.getInstance().unlock();
        // Any error while a purchase is pending ends that purchase: the buying flag is cleared and
        // saved. getIssueForID can return null if the issue is not in the current list.
        if (_currentIssue != null) {
            IssueKiosk copy = getIssueForID(_currentIssue);
            if (copy != null) {
                copy.setBuying(false);
                this._kkController.saveIssue(copy);
                performIssueUpdated(copy);
            }
            performIssuesUpdated();
        }
        if (error != null)
            performIssuesErrorOccurred(error);

        // Cleared after every error so a later error does not touch the same issue again.
        _currentIssue = null;
    }

    /**
     * Asynchronously update the issues for this library from the DB.
     *
     * The issues are retrieved from the DB and their download states are bound, then the default issues list is replaced with them.
     *
     * Call performIssuesUpdated once the default issues list is updated.
     */

    protected void updateIssuesKioskFromDB() {
        updateIssuesKioskFromDB(new OnIssuesUpdated() {

            @Override
            public void onIssuesUpdated(List<IssueKiosk> issues) {
                performIssuesUpdated();
            }
        });
    }

    protected void updateIssuesKioskFromDB(final OnIssuesUpdated onIssuesUpdated) {
        // Issues are read and bound off the main thread; _issuesList is replaced only in
        // onPostExecute on the UI thread, so listeners never see a half-built list.
        new BaseAsyncTask<Void, Void, Boolean>() {
            List<IssueKiosk> newIssuesList = new ArrayList<IssueKiosk>();

            @Override
            protected Boolean doInBackground(Void... params) {
                long start = SystemClock.uptimeMillis();

                List<IssueKiosk> issuesKiosk = getIssuesKiosk();
                // An empty result still clears _issuesList in onPostExecute.
                if (issuesKiosk.size() != 0) {
                    newIssuesList.addAll(issuesKiosk);
                }

                long postTime1 = SystemClock.uptimeMillis();
                bindIssues(newIssuesList);
                long postTime2 = SystemClock.uptimeMillis();

                StringBuilder builder = new StringBuilder();

                // The timing text is built but never logged or returned.
                builder.append("updateIssues from DB : ").append(postTime2 - start).append("ms - Binding values took ").append(postTime2 - postTime1).append("ms");

                // The result is always null; callers only use the callback.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                _issuesList.clear();
                _issuesList.addAll(newIssuesList);

                if (onIssuesUpdated != null) {
                    onIssuesUpdated.onIssuesUpdated(newIssuesList);
                }
            }
        }.submit();
    }

    /**
     * Remove the downloaded data of each issue of the supplied list.
     */
    @Override
    public void canRemoveDataForIssue(List<Issue> issues) {
        for (Issue i : issues) {
            if (i != null) {
                removeDataForIssue(new IssueKiosk(i));
            }
        }
    }

    public void removeDataForIssue(String issueId) {
        IssueKiosk copy = getIssueForID(issueId);
        if (copy != null) {
            // set necessary KK data
            copy.setRead(false);
            copy.setReadDate(null);
            this._kkController.saveIssue(copy, false);
            if (copy.getSourceKiosk(SourceType.CONTENT) != null) {
                removeDataForIssue(copy, copy.getSourceKiosk(SourceType.CONTENT).getId());

            }

        }
    }

    public void removeDataForIssue(final IssueKiosk issueKiosk) {

        String sourceId;

        for (Source source : CollectionsUtils.collectionToList(issueKiosk.getForeignSources())) {

            sourceId = source.getId();
            removeDataForIssue(issueKiosk, sourceId);

        }

    }

    /**
     * @param sourceId : the sourceId from issueKiosk object
     */
    public void removeDataForIssue(final IssueKiosk issueKiosk, final String sourceId) {

        removeDataForIssue(issueKiosk, sourceId, null);

    }

    /** @param sourceId : the sourceId from issueKiosk object */
    public void removeDataForIssue(final IssueKiosk issueKiosk, final String sourceId, final IssueController.OnDeletedListener listener) {
        if (issueKiosk != null) {
            if (issueKiosk.getSourceKiosk(sourceId) != null) {
                // The lock is released in onPostExecute once the files are gone.
                TouchLocker.getInstance().lock();
                issueKiosk.getSourceKiosk(sourceId).setDeleting(true);
                performIssueUpdated(issueKiosk);
                performIssuesUpdated();
                AsyncTask<Void, Void, Void> deleteFilesTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // remove downloaded files from storage
                        FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(issueKiosk.getId()));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        TouchLocker.getInstance().unlock();
                        // Source state is reset only after the files are deleted, so the UI never
                        // shows "not downloaded" while files remain.
                        issueKiosk.getSourceKiosk(sourceId).setDownloaded(false);
                        issueKiosk.getSourceKiosk(sourceId).setReadable(false);
                        issueKiosk.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
                        issueKiosk.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
                        issueKiosk.getSourceKiosk(sourceId).setDeleting(false);
                        performIssueUpdated(issueKiosk);
                        performIssuesUpdated();
                        if (listener != null) {
                            listener.onDeleted();
                        }
                    }
                };
                deleteFilesTask.execute(null, null, null);
            }
        }

    }

    public void deleteOldData(final Issue i) {
        if (i != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a plain thread with a lower than normal priority; the issue is saved
                    // afterwards on the shared handler.
                    FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context.getApplicationContext(), i.getId()));

                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _kkController.saveIssue(i, false);
                        }
                    });
                }
            });
            t.setPriority(4);
            t.start();
        }
    }

    public List<IssueKiosk> getIssuesKiosk() {
        List<IssueKiosk> issueKioskList = new ArrayList<IssueKiosk>();
        List<Issue> issueList = getIssues();
        for (Issue i : issueList) {
            issueKioskList.add(new IssueKiosk(i));
        }

        return issueKioskList;
    }

    /**
     * Get an issue object from the default list using the supplied issue id.
     *
     * @param issueId The id to search for.
     * @return The issue, or null if none found.
     */
    public IssueKiosk getIssueForID(String issueId) {
        IssueKiosk issue = null;

        for (IssueKiosk i : _issuesList) {
            // No early exit: with duplicate ids the last match is returned. A null issueId throws.
            if (i.getId().contentEquals(issueId)) {
                issue = i;
            }
        }
        return issue;
    }

    /**
     * Whether the default issues list contains issues.
     *
     * @return True if the default issues list is not empty.
     */
    public boolean isIssuesRetrieved() {
        return (_issuesList.size() != 0);
    }

    public boolean isLinked() {
        return _kkController.isLinked();
    }

    /**
     * Reset the buying state of every issue currently marked as buying, then save those issues.
     */
    public void resetBuyingStates() {
        HashMap<String, Object> meta = new HashMap<String, Object>();
        // Filters on the "buuyingState" metadata key as spelled; the key has to match the one
        // stored by KioskKit.
        meta.put("buuyingState", true);
        List<Issue> issues = _kkController.getIssues(-1, meta);

        if (!issues.isEmpty()) {
            List<Issue> changesToSave = new ArrayList<Issue>();
            for (Issue i : issues) {
                i.setBuying(false);
                changesToSave.add(i);
            }

            if (changesToSave.size() > 0) {
                this._kkController.saveIssues(changesToSave);
            }
        }
    }

    /** Hook for binding tasks once controller launches (like bind listeners to the helper instances). */
    public void bindResources() {
        ZaveDownloadManager.getInstance(_context).addListener(this);
    }

    /**
     * Reset all necessary data of this set of issues
     *
     * <ul>
     * There are many things to check:
     * <li>Check out the download state
     * <li>Check out the download progress
     * <li>Set the readable
     * </ul>
     *
     * @param issues The issues to reset.
     */
    public void bindIssues(List<IssueKiosk> issues) {

        // Every flag is cleared first, then rebuilt from the download manager, so stale in-memory
        // state from an earlier session never survives.
        for (IssueKiosk ik : issues) {

            for (String s : ik.getSourcesKiosk().keySet()) {
                // Reset this source
                ik.getSourceKiosk(s).setDownloadStarted(false);
                ik.getSourceKiosk(s).setDownloading(false);
                ik.getSourceKiosk(s).setDownloaded(false);
                ik.getSourceKiosk(s).setDownloadCancelling(false);

                ik.getSourceKiosk(s).setGlobalDownloadProgress(0);
                ik.getSourceKiosk(s).setFirstPartDownloadProgress(0);

                ik.getSourceKiosk(s).setReadable(false);

                // Simple multiPart logic
                boolean firstPartDownloaded = ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(getDownloadZaveId(ik, s));
                if (firstPartDownloaded) {

                    ik.getSourceKiosk(s).setFirstPartDownloadProgress(100);
                    ik.getSourceKiosk(s).setReadable(firstPartDownloaded);

                }

                // A full download overrides the first-part state set just above.
                boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(getDownloadZaveId(ik, s));
                if (isDownloaded) {

                    ik.getSourceKiosk(s).setDownloaded(true);
                    ik.getSourceKiosk(s).setReadable(true);

                    ik.getSourceKiosk(s).setFirstPartDownloadProgress(100);
                    ik.getSourceKiosk(s).setGlobalDownloadProgress(100);

                }

                // A live task counts as downloading even if earlier checks marked it downloaded.
                boolean isDownloading = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(getDownloadZaveId(ik, s)) != null;
                if (isDownloading) {

                    ik.getSourceKiosk(s).setDownloadStarted(true);
                    ik.getSourceKiosk(s).setDownloading(true);
                    ik.getSourceKiosk(s).setDownloadCancelling(false);

                    int currentGlobalProgress = ZaveDownloadManager.getInstance(_context).getGlobalProgress(getDownloadZaveId(ik, s));
                    // The manager returns -1 when no progress is known, which is shown as 0.
                    ik.getSourceKiosk(s).setGlobalDownloadProgress(currentGlobalProgress == -1 ? 0 : currentGlobalProgress);

                    int currentFirstPartProgress = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(getDownloadZaveId(ik, s));
                    ik.getSourceKiosk(s).setFirstPartDownloadProgress(currentFirstPartProgress == -1 ? 0 : currentFirstPartProgress);

                }

            }

        }

    }

    /**
     * Check if conditions allow for a download (mainly if SDcard and Internet are available).
     *
     * @param i The issue to download.
     */
    private void checkAndStartDownload(final IssueKiosk i, boolean isPreview) {
        boolean netConnected = Internet.checkInternetConnection(_context);
        boolean SdCardConnected = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (SdCardConnected) {
            if (netConnected) {
                downloadShouldStart(i, isPreview);
            } else {
                onConnectivityAvailable(netConnected, true);
            }
        } else {
            onSDCardAvailable(SdCardConnected, true);
        }
    }

    public boolean isIssueDownloaded(Issue issue) {
        return IssuesController.isIssueDownloaded(_context, issue);
    }

    /**
     * Check if an issue is currently downloaded on the SD Card.
     *
     * @param context Context to get the SDCard path.
     * @param issue The issue to check.
     * @return The download state of the issue.
     */
    public static boolean isIssueDownloaded(Context context, Issue issue) {
        File directory = new File(KioskConstants.buildIssueFilePath(context, issue.getId()));
        return directory.exists();
    }

    /**
     * This method check if a source exists in the KK SDK. If it exists, starts the download else request the source before.
     * 
     * @param issue the issue on which is asked the download
     * @param isPreview true if we want to download the preview else false (for download content)
     */
    protected void downloadShouldStart(final IssueKiosk issue, boolean isPreview) {

        // check if we can download the preview or the content
        final SourceKiosk sourceKiosk = issue.getSourceKiosk(isPreview ? SourceType.PREVIEW : SourceType.CONTENT);

        // Every path below unlocks: performDownload unlocks at its end, and the other branches
        // unlock directly.
        TouchLocker.getInstance().lock();

        if (sourceKiosk != null) {

            // A source without a URL must be fetched from the server first; the download starts
            // from the callback once it is known.
            if (TextUtils.isEmpty(issue.getSourceKiosk(sourceKiosk.getId()).getUrl())) {

                this._kkController.requestSourceForIssue(issue, sourceKiosk.getId(), new KioskKitSourceListener() {

                    @Override
                    public void onSourceRetrieved(Issue retrievedIssue, Source source, ConnectionError error) {

                        // A failed source request only unlocks; no error is reported to the
                        // listeners.
                        if (error.getType() == ConnectionErrorType.NoError) {

                            issue.updateSourcesKiosk();

                            performDownload(issue, source.getId());

                        } else {

                            TouchLocker.getInstance().unlock();
                        }
                    }

                });

            } else {

                performDownload(issue, sourceKiosk.getId());

            }

        } else {

            TouchLocker.getInstance().unlock();

        }

    }

    /**
     * Start the download of the source of the issue whose URL matches the supplied cqs.
     * 
     * @param cqs the cqs of this source
     * @param issueId the issue who contains the source
     */
    protected void performDownload(String cqs, String issueId, String hastUBIH, String userId, boolean isPreview) {

        IssueKiosk issue = new IssueKiosk(this._kkController.getIssue(issueId));

        String sourceId = null;
        for (String s : issue.getSourcesKiosk().keySet()) {

            // The last source whose URL equals cqs wins; if none matches, sourceId stays null and
            // performDownload does nothing but unlock.
            sourceId = cqs.equals(issue.getSourceKiosk(s).getUrl()) ? issue.getSourceKiosk(s).getId() : sourceId;

        }

        this.performDownload(issue, sourceId);

    }

    /**
     * This method add an issue in the download queue and notifies listeners to update the views.
     * 
     * @param issue the issue that we want to download
     * @param sourceId the id of the source that we want to download so the content or the preview.
     */
    protected void performDownload(IssueKiosk issue, String sourceId) {

        if (issue != null) {

            // set the source of the issue
            if (issue.getSourceKiosk(sourceId) != null) {

                // Get data for the document
                SourceKiosk source = issue.getSourceKiosk(sourceId);

                // Save hash
                if (!TextUtils.isEmpty(source.getHash())) {
                    // The hash is kept per issue and source so a later read action can compare it
                    // with the server hash to detect a new version.
                    SettingsManager.addIssueHash(_context, issue.getId(), sourceId, source.getHashUBIH());
                }

                // set up those values
                ZaveDownloadManager downloader = ZaveDownloadManager.getInstance(_context);

                String zaveId = getDownloadZaveId(issue, sourceId);

                // the task is already marked as complet
                boolean isDownloaded = downloader.isDownloaded(zaveId);

                // A download already marked complete in the manager is not queued again; only the
                // UI state is set to downloaded and readable.
                if (!isDownloaded) {
                    // Set download started, set downloading
                    source.setDownloadStarted(true);
                    // Downloading stays false until the first progress callback sets it.
                    source.setDownloading(false);

                    source.setGlobalDownloadProgress(downloader.getGlobalProgress(zaveId));
                    source.setFirstPartDownloadProgress(downloader.getFirstPartProgress(zaveId));

                    performIssueUpdated(issue);
                    performIssuesUpdated();

                    TaskInfo ti = getTaskInfoDownloader(issue, ((issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW) ? true : false));

                    // information sent along with the download
                    HashMap<String, Object> information = new HashMap<String, Object>();
                    // These keys are read back in the zave callbacks to find the issue and source;
                    // they must match METADATAS_KEY_ISSUE_ID and METADATAS_KEY_SOURCE_ID.
                    information.put("IssueId", issue.getId());
                    information.put("SourceId", sourceId);

                    ZaveType type = (source.getKind() == SourceKind.MULTI_PART) ? ZaveType.MULTIPART : ZaveType.SINGLEPART;

                    // launch the zave creation
                    downloader.addListener(this);
                    downloader.getZave(_context, zaveId, source.getUrl(), ti, type, null, null, source.getParts(), information);

                } else {

                    source.setGlobalDownloadProgress(100);
                    source.setFirstPartDownloadProgress(100);
                    source.setReadable(true);

                    source.setDownloadStarted(false);
                    source.setDownloaded(true);

                    performIssueUpdated(issue);
                    performIssuesUpdated();

                }

            }

        }

        // Unlocks in all cases, also when the issue or source is missing, matching the lock taken
        // in downloadShouldStart.
        TouchLocker.getInstance().unlock();

    }

    /**
     * Get a thumbnail-sized version of the supplied bitmap, scaled to a 50dp width while keeping its aspect ratio.
     *
     * @param context Context to get the dp to px ratio.
     * @param thumbnail The bitmap to rescale.
     * @return The rescaled bitmap.
     */
    protected Bitmap getThumbBitmap(Context context, Bitmap thumbnail) {
        Bitmap ret = null;

        if (thumbnail != null) {
            int fixedWidth = Pixels.convertDipsToPixels(context, 50);
            int scaledWidth = fixedWidth;
            // The height keeps the aspect ratio. Example: a 200x300 bitmap with 50dp at 100px
            // gives 100x150. A bitmap with width zero would divide by zero.
            int scaledHeight = (thumbnail.getHeight() * scaledWidth / thumbnail.getWidth());

            ret = Bitmap.createScaledBitmap(thumbnail, scaledWidth, scaledHeight, true);
        }

        return ret;
    }

    /**
     * Cancel the download task with the supplied id and mark the content of the issue as cancelling.
     */
    protected void performShowCancelDownloadDialog(final IssueKiosk issue, final long taskId) {

        // look for the downloading task
        TasksManagerProxy.getInstance(_context).find(taskId, new TasksManagerProxy.SearchTaskRequestListener() {

            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task) {

                if (task != null) {
                    // Cancels the head of the task chain, without interrupting it.
                    task.head().cancel(false);
                    // Only the CONTENT source is marked cancelling, even when a preview download
                    // is cancelled.
                    SourceKiosk sourceKiosk = issue.getSourceKiosk(SourceType.CONTENT);
                    if (sourceKiosk != null) {

                        sourceKiosk.setDownloadCancelling(true);
                        sourceKiosk.setDownloading(false);

                    }

                    performIssueUpdated(issue);
                    performIssuesUpdated();

                }
            }

        });

    }

    /**
     * Deletes the local content for the supplied issue.
     *
     * @param issue The issue to clear.
     */
    protected void deleteContentForIssue(final IssueKiosk issue) {
        deleteIssueFromSDCard(issue);
    }

    /**
     * Delete the issue data from the SD Card.
     *
     * @param issue The issue to delete.
     */
    protected void deleteIssueFromSDCard(final IssueKiosk issue) {
        deleteIssueFromSDCard(issue, null);
    }

    /**
     * Delete the issue data from the SD Card, then notify the supplied listener.
     *
     * @param issue The issue to delete.
     */
    protected void deleteIssueFromSDCard(final IssueKiosk issue, final IssueController.OnDeletedListener listener) {

        SourceKiosk sourceKiosk = issue.getSourceKiosk(SourceType.CONTENT);

        if (sourceKiosk != null) {
            sourceKiosk.setDeleting(true);
        }

        performIssueUpdated(issue);
        performIssuesUpdated();

        AsyncTask<Void, Void, Void> deleteFilesTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // remove the issue files from the SDCard
                FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context, issue.getId()));
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Unlocks without a lock taken in this method; the caller's lock must be held.
                TouchLocker.getInstance().unlock();

                SourceKiosk sourceKiosk = issue.getSourceKiosk(SourceType.CONTENT);

                if (sourceKiosk != null) {

                    sourceKiosk.setDeleting(false);

                }

                performIssueUpdated(issue);
                performIssuesUpdated();
                if (listener != null) {
                    listener.onDeleted();
                }
            }
        };

        deleteFilesTask.execute();
    }

    protected void performShowDownloadAVEVersionDialog(String cqs, String issueId, String userId, String sourceId) {

        IssueKiosk issue = getIssueForID(issueId);

        performShowDownloadAVEVersionDialog(issue, (issue != null && issue.getSourceKiosk(SourceType.CONTENT) != null) ? issue.getSourceKiosk(SourceType.CONTENT).getId() : null);

    }

    protected void performShowDownloadAVEVersionDialog(final IssueKiosk issue, final String sourceId) {

        String title = _context.getResources().getString(R.string.afdpkw_dialog_title_information);
        String message = _context.getResources().getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__);

        performShowInfoDialog(android.R.drawable.ic_dialog_alert, title, message, new DialogUtils.SimpleQuestionListener() {

            @Override
            public void dialogResponse(boolean choice, Object data) {

                if (choice) {

                    // On "yes" the old data is deleted first and the download starts only once
                    // deletion finishes; on "no" the current local version is opened.
                    removeDataForIssue(issue, sourceId, new IssueController.OnDeletedListener() {

                        @Override
                        public void onDeleted() {

                            performDownload(issue, sourceId);

                        }

                    });

                } else {

                    performStartReader(issue, false);

                }

            }

            @Override
            public void dialogCancelled(Object data) {
            }

        });

    }

    /**
     * Open the reader for the supplied issue through the reader action listener.
     *
     * @param issue The issue to read.
     */
    public void performStartReader(IssueKiosk issue, boolean isPreview) {
        performStartReader(_readerActionListener, issue, isPreview, null);
    }

    public void performStartReader(ReaderActionListener readerActionListener, IssueKiosk issue, boolean isPreview, Map<String, Object> params) {

        if (readerActionListener != null) {

            // Only full reads are recorded as read and saved; previews leave the issue's read
            // state as it is.
            if (!isPreview) {

                // Save the date and time this issue was read
                issue.setReadDate(new Date());

                // Set issue as read
                issue.setRead(true);

                // Save KioskKit metadata for this issue
                this._kkController.saveIssue(issue, false);

            }
            // Extra params are passed only to a ComplexReaderActionListener; other listeners get
            // the plain call.
            if (readerActionListener instanceof ComplexReaderActionListener && params != null) {
                ((ComplexReaderActionListener) readerActionListener).onStartReader(this, issue, isPreview, params);
            } else {
                readerActionListener.onStartReader(this, issue, isPreview);
            }
        } else if (_readerActionListener != null) {
            // With a null listener this calls itself with _readerActionListener; if that is also
            // null nothing is opened.
            performStartReader(_readerActionListener, issue, isPreview, params);

        }
    }

    /**
     * Notify the listeners that the default issues list was updated.
     */
    protected void performIssuesUpdated() {

        // refresh the layout with the default issues list
        for (IssuesControllerListener listener : _issuesLayoutlistener) {

            listener.onIssuesUpdated(_issuesList);

        }
    }

    /**
     * Update an issue ui
     */
    protected void performIssueUpdated(IssueKiosk issue) {
        if (issue != null)
            issue.notifyObservers();
    }

    protected void performIssuesErrorOccurred(ConnectionError error) {

        // notify the listeners of the error
        for (IssuesControllerListener listener : _issuesLayoutlistener) {
            listener.onIssuesErrorOccurred(error);
        }

    }

    /**
     * Gets the thumb URL of the issue with the supplied id.
     *
     * @param issueId The id of the issue to look into.
     * @return The Thumb URL.
     */

    @Deprecated
    public String getThumbURLFromIssue(String issueId) {
        return _kkController.getThumbUrlForIssue(issueId);
    }

    @Deprecated
    public String getThumbURLFromIssue(String issueId, Point size) {
        return _kkController.getThumbUrlForIssue(issueId, size);
    }

    /**
     * Gets the cover url from an issue.
     *
     * @param issue the issue to look into.
     * @return the Cover URL.
     */
    public String getCoverUrl(Issue issue) {
        return _kkController.getCoverUrl(issue);
    }

    /**
     * Gets the cover URL from an issue by specifying the size wanted.
     *
     * @param issue the issue to look into.
     * @param resize the point containing the width and height for which the cover should be resized.
     * @return the Cover URL.
     */
    public String getCoverUrl(Issue issue, Point resize) {
        return _kkController.getCoverUrl(issue, resize);
    }

    /**
     * Finds and returns the suitable zave id given an issue kiosk object.
     *
     * Handles preview vs. full content logic.
     *
     * @param issue The issue to build the zave id for.
     * @param sourceId The sourceId to search for in the issue.
     * @return The zave ID.
     */
    private static String getDownloadZaveId(IssueKiosk issue, String sourceId) {
        // Example: issue "42" with a PREVIEW source gives "42-preview", any other source type
        // gives "42". Throws if sourceId is not a source of the issue.
        String zaveID = issue.getId();
        zaveID += (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW) ? SUFFIX_PREVIEW_ID : "";
        return zaveID;
    }

    /**
     * Retrieved an read action from the single reader action listener (image button).
     *
     * download/read flow. check if there is an update available if yes the click will perform a force download with the user's consent else the reader will be opened.
     *
     * @param view The view that received the action (button).
     * @param issue The issue the action received from.
     */
    @Override
    public void onReadActionHappened(View view, IssueKiosk issue) {
        onReadActionHappened(_readerActionListener, view, issue, null);
    }

    @Override
    public void onReadActionHappened(final ReaderActionListener readerActionListener, View view, final IssueKiosk issue, final Map<String, Object> params) {

        final SourceKiosk source = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);

        boolean connected = Internet.checkInternetConnection(_context);
        if (connected) {

            TouchLocker.getInstance().lock();
            // Touches stay locked until the server answers; the listener unlocks first in every
            // branch.
            _kkController.requestSourceForIssue(issue, source.getId(), new KioskKitSourceListener() {

                @Override
                public void onSourceRetrieved(Issue retrievedIssue, Source source, ConnectionError error) {
                    TouchLocker.getInstance().unlock();

                    issue.updateSourcesKiosk();

                    // The issue's sources are refreshed before the check so the new URL and hash
                    // are visible even on error.
                    if (error.getType() == ConnectionErrorType.NoError) {

                        String hash = source.getHashUBIH();
                        String oldHash = SettingsManager.getIssueHash(_context, retrievedIssue.getId(), source.getId());
                        // An update is reported only when a hash was stored before and differs
                        // from the server one. With no stored hash, for example before a first
                        // download, hasUpdate is false.
                        boolean hasUpdate = !TextUtils.isEmpty(oldHash) ? (!hash.contentEquals(oldHash)) : false;

                        if (hasUpdate) {
                            performShowDownloadAVEVersionDialog(issue, source.getId());
                            performIssueUpdated(issue);
                            performIssuesUpdated();
                        } else {

                            NotificationManager mNotifyMgr = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotifyMgr.cancel(issue.getId(), 0);

                            // check if we could launch the force download or this issue is already downloading or downloaded
                            boolean isDownloading = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(getDownloadZaveId(issue, source.getId())) != null;
                            boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(getDownloadZaveId(issue, source.getId()));

                            // Launch automatically a force download
                            if ((source.getKind() == SourceKind.MULTI_PART) && (!isDownloaded && !isDownloading)) {

                                checkAndStartDownload(issue, false);

                            }

                            // The reader is opened whether or not a download was just started.
                            performStartReader(readerActionListener, issue, false, params);

                        }

                    } else {

                        NotificationManager mNotifyMgr = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.cancel(issue.getId(), 0);

                        performStartReader(readerActionListener, issue, false, params);

                    }

                }
            });
        } else {
            // Offline, the reader is opened with whatever is stored locally, with no hash check.
            performStartReader(readerActionListener, issue, false, params);

        }
    }

    /**
     * Retrieved an read action from the single reader action listener (image button).
     *
     * @param view The view that received the action (button).
     * @param issue The issue the action received from.
     */
    @Override
    public void onReadPreviewActionHappened(View view, IssueKiosk issue) {
        onReadPreviewActionHappened(_readerActionListener, view, issue, null);
    }

    @Override
    public void onReadPreviewActionHappened(ReaderActionListener readerActionListener, View view, IssueKiosk issue, Map<String, Object> params) {
        if (issue != null) {

            if (issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW) != null) {

                String zaveId = getDownloadZaveId(issue, issue.getSourceKiosk(SourceType.PREVIEW).getId());

                // Reset notification
                NotificationManager mNotifyMgr = (NotificationManager) view.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Notifications use the zave id as tag and 0 as id; content reads cancel with the
                // issue id, which is the content zave id.
                mNotifyMgr.cancel(zaveId, 0);

                performStartReader(readerActionListener, issue, true, params);
            }

        }
    }

    @Override
    public void onDeleteActionHappened(View view, IssueKiosk issue) {
        removeDataForIssue(issue);
    }

    @Override
    public void onCancelDownloadActionHappened(View view, IssueKiosk issue) {
        if (issue != null) {

            if (issue.getSourceKiosk(SourceInfo.SourceType.CONTENT) != null) {

                String zaveId = getDownloadZaveId(issue, issue.getSourceKiosk(SourceType.CONTENT).getId());
                performShowCancelDownloadDialog(issue, ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(zaveId));

            }

        }
    }

    @Override
    public void onDownloadActionHappened(View view, IssueKiosk issue) {

        // Any preview download of the issue is cancelled before the full content download starts.
        this.onCancelDownloadPreviewActionHappened(view, issue);

        checkAndStartDownload(issue, false);

    }

    @Override
    public void onCancelDownloadPreviewActionHappened(View view, IssueKiosk issue) {

        if (issue != null) {

            if (issue.getSourceKiosk(SourceType.PREVIEW) != null) {

                String zaveId = getDownloadZaveId(issue, issue.getSourceKiosk(SourceType.PREVIEW).getId());
                performShowCancelDownloadDialog(issue, ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(zaveId));

            }

        }

    }

    @Override
    public void onDownloadPreviewActionHappened(View view, IssueKiosk issue) {
        checkAndStartDownload(issue, true);

    }

    @Override
    public void onBuyActionHappened(final View view, final IssueKiosk issue) {

        // Always lock while purchasing
        TouchLocker.getInstance().lock();

        // Save the issue we're purchasing
        _currentIssue = issue.getId();

        // Actually (try to attempt a purchasing process
        ConnectionError error = this._kkController.buyIssue(_context, issue, new KioskKitPurchaseListener() {

            @Override
            public void onPurchaseCompleted(String transactionToken, String productId) {
                onPurchaseSuccess(transactionToken, productId, issue, view);

            }

            @Override
            public void onPurchaseFailed(String transactionToken, ConnectionError error, boolean isRestored) {
                IssuesController.this.onPurchaseFailed(transactionToken, error, isRestored, issue, view);

            }

        });

        // the purchase could not be started: unlock and report the error
        if (error.getType() != ConnectionErrorType.NoError) {
            TouchLocker.getInstance().unlock();
            performIssuesErrorOccurred(error);
        }

    }

    @Override
    public void onSelectActionHappened(View view, IssueKiosk issue) {
        // Not implemented
    }

    protected void onPurchaseSuccess(String transactionToken, String productId, IssueKiosk issue, View view) {

        _currentIssue = null;

        // The issue is looked up in the current list so the saved instance is the one the UI
        // shows.
        IssueKiosk issueKiosk = getIssueForID(issue.getId());

        if (issueKiosk != null) {

            issueKiosk.setBuying(false);
            issueKiosk.setAcquired(true);
            this._kkController.saveIssue(issueKiosk);

            downloadShouldStart(issueKiosk, false);

        } else {

            // When the issue is not yet listed, the list is reloaded first and the download uses a
            // copy of the purchased issue.
            final IssueKiosk kioskCopy = new IssueKiosk(issue);

            updateIssuesKioskFromDB(new OnIssuesUpdated() {

                @Override
                public void onIssuesUpdated(List<IssueKiosk> issuesKioskList) {

                    downloadShouldStart(kioskCopy, false);

                }

            });

        }

    }

    protected void onPurchaseFailed(String transactionToken, ConnectionError error, boolean isRestored, final IssueKiosk issue, final View view) {
        // The purchase failed, unlock the UI.
        TouchLocker.getInstance().unlock();
        // Shown only for a consumable already bought on a purchase that was not a restore; a "yes"
        // retries the whole purchase.
        if (error.getType() == ConnectionErrorType.ConsumableAlreadyBoughtError && issue != null && !isRestored) {
            String title = _context.getResources().getString(R.string.error);
            String message = _context.getResources().getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
            String yes = _context.getResources().getString(android.R.string.yes);
            String no = _context.getResources().getString(android.R.string.no);
            DialogUtils.showSimpleQuestionDial(_context, 0, title, message, yes, no, new DialogUtils.SimpleQuestionListener() {

                @Override
                public void dialogResponse(boolean choice, Object data) {
                    if (choice) {
                        onBuyActionHappened(view, issue);
                    }
                }

                @Override
                public void dialogCancelled(Object data) {

                }
            });
        } else if (error.getType() == ConnectionErrorType.IssueAlreadyBoughtError) {
            // Locked again for the restore flow, which unlocks when it finishes and then refreshes
            // the user library and the list.
            TouchLocker.getInstance().lock();
            // The cast requires the controller's context to be an Activity.
            RestoreManager.getInstance(_context).startRestore((Activity) _context, _context.getString(R.string.afdpkw_restore_issue_already_bought,
                    RestoreManager.getInstance(_context).getMarketName()), new RestoreManager.RestoreListener() {

                        @Override
                        public void onRestoreFinished() {
                            TouchLocker.getInstance().unlock();
                            _kkController.requestUserLibrary();
                            updateIssuesKioskFromDB();
                        }
                    });
        }

    }

    /* == ZaveDownloadListener = */

    @Override
    public void onFirstPartCompleted(String zaveID, HashMap<String, Object> information, boolean isDownloaded) {

        // Missing keys give "" and match no issue, so the callback only notifies listeners.
        String issueId = CollectionsUtils.optStringFromMap(information, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(information, "SourceId", "");

        IssueKiosk issue = getIssueForID(issueId);

        if (issue != null) {

            SourceKiosk source = issue.getSourceKiosk(sourceId);

            if (source != null) {

                source.setReadable(true);
                source.setFirstPartDownloadProgress(100);

            }

        }

        performIssueUpdated(issue);
        performIssuesUpdated();
    }

    // throttling of the progress notifications
    private static long lastProgressUpdateTime = 0;
    private static long progressUpdateInterval = 2000l; // 2s

    @Override
    public void onProgressChanged(String zaveID, HashMap<String, Object> information, int percentageDownloaded, int percentageFirstPartDownloaded) {

        // We don't want to flood with updates, so notify at most every 2s
        long epochTime = System.currentTimeMillis();

        String issueId = CollectionsUtils.optStringFromMap(information, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(information, "SourceId", "");

        IssueKiosk issue = getIssueForID(issueId);

        if (issue != null) {

            SourceKiosk source = issue.getSourceKiosk(sourceId);
            if (source != null) {
                source.setDownloadStarted(true);
                source.setDownloading(true);

                // Repeats the two calls above with the same values.
                source.setDownloadStarted(true);
                source.setDownloading(true);

                source.setFirstPartDownloadProgress(percentageFirstPartDownloaded);
                source.setGlobalDownloadProgress(percentageDownloaded);

            }

        }

        // Progress values are stored on every callback, but listeners are told at most once per
        // progressUpdateInterval. The timestamp is static, so the throttle is shared by all
        // controllers and all downloads at once.
        if (epochTime - lastProgressUpdateTime > progressUpdateInterval) {
            lastProgressUpdateTime = epochTime;

            // Runs even when no issue matched; performIssueUpdated ignores null.
            performIssueUpdated(issue);
            performIssuesUpdated();
        }

    }

    @Override
    public void onCanceled(String zaveID, HashMap<String, Object> information) {
        String issueId = CollectionsUtils.optStringFromMap(information, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(information, "SourceId", "");

        final IssueKiosk issueKiosk = getIssueForID(issueId);

        if (issueKiosk != null) {

            SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);
            // if current source is a multipart, remove its stored hash
            if (sourceKiosk.getKind() == SourceKind.MULTI_PART) {

                SettingsManager.addIssueHash(_context, issueKiosk.getId(), sourceId, null);

            }
        }

        // Reset visual state
        resetDownload(issueKiosk, sourceId);

    }

    @Override
    public void onCompleted(String zaveID, HashMap<String, Object> information) {
        String issueId = CollectionsUtils.optStringFromMap(information, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(information, "SourceId", "");

        final IssueKiosk issue = getIssueForID(issueId);

        if (issue != null) {

            SourceKiosk sourceKiosk = issue.getSourceKiosk(sourceId);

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
        performIssueUpdated(issue);
        performIssuesUpdated();

    }

    /**
     * Callback to react to an error occurring during a ZaveDownloadProgress.
     * <p>
     * Reset the visual state for this issue
     *
     * @param zaveID The zaveID of the notification
     * @param information A map containing the information sent in the zave request.
     * @param exception The offending exception.
     */
    @Override
    public void onExceptionOccurred(String zaveID, HashMap<String, Object> information, Exception exception) {

        String issueId = CollectionsUtils.optStringFromMap(information, "IssueId", "");
        String sourceId = CollectionsUtils.optStringFromMap(information, "SourceId", "");

        final IssueKiosk issue = getIssueForID(issueId);

        if (issue != null) {

            // remove the stored hash of the source
            SettingsManager.addIssueHash(_context, issue.getId(), sourceId, null);
        }

        // Reset visual state
        resetDownload(issue, sourceId);

    }

    /**
     * Reset the visual state a download to its previous state
     *
     * @param zaveID
     *            The zave id of the download.
     */
    protected void resetDownload(String zaveID) {

        String sourceId = "";

        // A content zave id equals the issue id, so a direct match means the content source.
        IssueKiosk issue = getIssueForID(zaveID);

        if (issue != null) {
            sourceId = issue.getSourceKiosk(SourceType.CONTENT).getId();

        } else {

            // Check if zaveId is not the content one
            String zaveIdResult[] = zaveID.split("-preview");
            if (zaveIdResult.length > 0 && !TextUtils.isEmpty(zaveIdResult[0])) {
                issue = getIssueForID(zaveIdResult[0]);
            }

            if (issue != null) {
                sourceId = issue.getSourceKiosk(SourceType.CONTENT).getId();
            }

        }

        // Reset visual state
        resetDownload(issue, sourceId);

    }

    /**
     * Reset the visual state a download to its previous state
     *
     * @param issue
     *            The issue of the download.
     * @param sourceId
     *            The id of the downloaded source.
     */
    protected void resetDownload(final IssueKiosk issue, final String sourceId) {

        if (issue != null && !TextUtils.isEmpty(sourceId)) {

            SourceKiosk source = issue.getSourceKiosk(sourceId);

            if (source != null) {

                source.setDownloadStarted(false);
                source.setDownloading(false);
                source.setDownloadCancelling(false);

                // Multi-part sources keep what was already fetched, so progress and readability
                // are read back from the download manager; single-part sources restart from zero.
                // The lookups use the bare issue id, which is the content zave id.
                if (source.getKind() == SourceKind.MULTI_PART) {

                    source.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(issue.getId()));
                    source.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(issue.getId()));

                    source.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(issue.getId()));
                    source.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(issue.getId()));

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

    }

    /**
     * Generic callback for connectivity. called when the connectivity changed.
     *
     * @param connected True if a connection with the default network is active.
     * @param onDownload True if called while trying to start a download.
     */
    protected void onConnectivityAvailable(boolean connected, boolean onDownload) {
        if (!connected) {
            String title = _context.getResources().getString(R.string.no_connection);
            String message = _context.getResources().getString(R.string.no_network__please_try_again);
            performShowInfoDialog(android.R.drawable.ic_dialog_alert, title, message, null);
        }
    }

    /**
     * Generic callback for SDCard mounted state. called when the SDcard state changed.
     *
     * @param mounted True if the SDcard is mounted.
     * @param onDownload True if called while trying to start a download.
     */
    protected void onSDCardAvailable(boolean mounted, boolean onDownload) {

    }

    /**
     * Unregister broadcast receivers based on previous registration state.
     */
    protected void unregisterBroadcastReceivers() {
        // The flags are cleared only when unregistering succeeds, so a failed unregister leaves
        // the state as it was.
        if (_sdCardReceiver != null && _registerSDCard) {
            try {
                _context.unregisterReceiver(_sdCardReceiver);
                _registerSDCard = false;
                _sdCardReceiver = null;
            } catch (IllegalArgumentException exception) {
                // Ignored
                exception.toString();
            }
        }

        if (_connectivityReceiver != null && _registerConnectivity) {
            try {
                _context.unregisterReceiver(_connectivityReceiver);
                _registerConnectivity = false;
                _connectivityReceiver = null;
            } catch (IllegalArgumentException exception) {
                // Ignored
                exception.toString();
            }
        }
    }

    /* == MemoryUpdateListener = */

    @Override
    public void onMemoryUpdateIssue() {

        updateIssuesKioskFromDB();

    }

    /** Callback called once the issues were updated from the DB. */
    public interface OnIssuesUpdated {

        /**
         * Gets the freshly loaded list, which has already replaced the default list.
         */
        public void onIssuesUpdated(List<IssueKiosk> issuesKioskList);

    }

    abstract protected void updateIssues();

    abstract protected List<Issue> getIssues();

    /**
     * previewQueue is true when the source being downloaded is a PREVIEW source.
     */
    abstract protected TaskInfo getTaskInfoDownloader(IssueKiosk i, boolean previewQueue);

    protected static final String METADATAS_KEY_SOURCE_ID = "SourceId";
    protected static final String METADATAS_KEY_ISSUE_ID = "IssueId";
    /**
     * Appended to an issue id to form the zave id of its preview source; content sources use the
     * bare issue id. resetDownload splits on the same literal, so both must change together.
     */
    protected static final String SUFFIX_PREVIEW_ID = "-preview";

    /**
     * Layout showing the issues: it hands the user actions to the controller and shows the issues
     * it gets back.
     */
    public interface IssuesControllerListener {
        void addIssuesActionListener(IssuesActionListener listener);

        void removeIssuesActionListener(IssuesActionListener listener);

        void onIssuesUpdated(List<IssueKiosk> issues);

        void onIssuesErrorOccurred(ConnectionError error);
    }
}
