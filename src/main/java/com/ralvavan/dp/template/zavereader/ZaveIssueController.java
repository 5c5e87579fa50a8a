/*
 * Starts the reader for one public issue in a fixed chain: connect, add the free issue to the
 * account, fetch its source, then download it and hand the result to a ControllerListener. Each
 * step starts the next from its callback, from onConnectionHelperInitialized through
 * onConnectionEtablished and onIssueAdded to onIssueSourceFinished. There the fetched file name is
 * compared with the hash kept in ZaveKeyStore to decide whether to reuse, replace or start the
 * download. issueInfo is the state shared by that chain, the dialog callbacks and the download
 * callbacks. Dialogs report back through dialogResponse and dialogCancelled, told apart by a
 * string tag passed as their params.
 */
package com.ralvavan.dp.template.zavereader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.reader.ReaderFactoryTask;
import com.ralvavan.dp.template.zavereader.activities.ZaveReaderActivity;
import com.ralvavan.dp.template.zavereader.model.ZaveItem;
import com.ralvavan.dp.template.zavereader.widget.ProgressionTaskView;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZavePart;
import com.infostant.asanext.R;

import java.util.List;

public final class ZaveIssueController implements
        View.OnClickListener, DemoListener, OnConnectionEstablishedListener, OnConnectionHelperInitializedListener, OnIssueAddedListener,
        SourceIssueListener, DialogUtils.SimpleQuestionListener, ZaveDownloadManager.ZaveDownloadListener {

    /**
     * Receives the outcome of the controller; it may be null, since every call to it is guarded.
     */
    public static interface ControllerListener {

        /**
         * Called through notifyCompleted, whose third argument is the issue's file name, not a
         * hash.
         */
        void onCompletedAVEData(String aveFilePath, String issueKey, String keyHash);

        void onActivityFinish();
    }

    /**
     * Deletes the issue's final download folder off the UI thread, then opens the reader on the UI
     * thread, so the download starts only after the older files are gone.
     */
    private final class DeleteZaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            FileUtils.deleteDirectory(downloadManager.getFinalDestPath(issueInfo.key));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            openReader(issueInfo.fileName, issueInfo.parts);
        }
    }

    /**
     * Taken from the progress view, so dialogs, toasts and string lookups all use that view's
     * context.
     */
    private final Context context;

    private ConnectionHelper connectionHelper;

    public ZaveDownloadManager downloadManager;

    public ProgressionTaskView progressView;

    private ControllerListener listener;

    /**
     * Holds the file name last accepted as the current version, read in onIssueSourceFinished and
     * rewritten before each delete.
     */
    private ZaveKeyStore preferences;

    /**
     * Shared across the whole chain: the source fields are filled by onIssueSourceFinished and
     * later read by openReader, retryOrShowError and the dialog handlers.
     */
    private ZaveItem issueInfo;

    public ZaveIssueController(ProgressionTaskView progressView, ControllerListener listener) {
        this.listener = listener;
        this.progressView = progressView;
        // The view gets this controller so that it can route its clicks to onClick.
        this.progressView.setController(this);
        this.context = progressView.getContext();
        this.preferences = new ZaveKeyStore(this.context.getApplicationContext());
        // Built from the public issue id resource and the stored hash, before anything has been
        // fetched.
        this.issueInfo = new ZaveItem(this.context.getString(R.string.afdptzr_public_issue_id), this.preferences.keyHash, "", "DEFAULT");
        Intent notificationIntent = new Intent(context, ZaveReaderActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        downloadManager = ZaveDownloadManager.getInstance(context);
        // The persistent notification opens ZaveReaderActivity with CLEAR_TOP.
        downloadManager.setTasksManagerNotifView(new TasksManagerNotifView(context, android.R.drawable.stat_sys_download, context.getString(R.string.afdptzr_notif_persistent_ticker),
                context.getString(R.string.afdptzr_notif_persistent_title), notificationIntent));
        this.connectionHelper = ConnectionHelper.getInstance(context);
        this.connectionHelper.setDemoListener(this);

        // When the helper is already initialized, the chain starts right away, before the
        // constructor returns; otherwise it starts when the helper calls back.
        if (!this.connectionHelper.isInitialized()) {
            this.connectionHelper.setOnConnectionHelperInitializedListener(this);
        } else {
            onConnectionHelperInitialized(true);
        }
    }

    @Override
    public void onDemoEnabled() {
        // The dialog is tagged "ActionDemoEnable", which dialogResponse ignores; cancelling it
        // still opens the reader through dialogCancelled.
        ConnectionError error = ConnectionErrorFactory.getInstance(this.context).getError(ConnectionErrorType.DemoEnable);
        DialogUtils.showSimpleQuestionDial(this.context, android.R.drawable.ic_dialog_info, this.context.getString(R.string.afdptzr_dialog_title_warning), error.getMessage(), this.context.getString(R.string.afdptzr_dialog_btn_yes),
                null, this, "ActionDemoEnable");
    }

    @Override
    public void onConnectionHelperInitialized(boolean initialized) {
        if (initialized) {
            // Needs both a network connection and mounted external storage before connecting; if
            // either is missing, the code falls back to a file name that is already known.
            if (Internet.checkInternetConnection(this.context)) {
                String sdCardState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
                    // Connection
                    this.connectionHelper.connect(this);
                } else {
                    // no sd card
                    retryOrShowError(this.context.getString(R.string.afdptzr_error_sdcard));
                }
            } else {
                // no internet
                retryOrShowError(this.context.getString(R.string.afdptzr_error_internet));
            }
        } else {
            // A helper that failed to initialize shows the error without any fallback.
            showErrorDialog(this.context.getString(R.string.afdptzr_error_internet));
        }
    }

    @Override
    public void onConnectionEtablished(ConnectionError error) {
        // An existing session counts as connected, the same as no error.
        if (error.getType() == ConnectionErrorType.NoError || error.getType() == ConnectionErrorType.SessionExistError) {
            this.connectionHelper.addFreeIssueToCurrentAccount(this.issueInfo.key, this);
        } else {
            retryOrShowError(error.getMessage());
        }
    }

    @Override
    public void onIssueAdded(String issueId, ConnectionError error, String sessionDownloadKey) {
        if (error.getType() == ConnectionErrorType.NoError) {
            // Asks for the "MULTI_PART" source; the kind that comes back is kept as
            // issueInfo.title and later picks the download type in openReader.
            this.connectionHelper.getSourceForIssue(issueId, "MULTI_PART", null, this);
        } else {
            retryOrShowError(error.getMessage());
        }
    }

    @Override
    public void onIssueSourceFinished(String issueId, String sourceUrl, String fileName, String kind, ConnectionError error, List<ZavePart> parts) {
        if (error.getType() == ConnectionErrorType.NoError) {
            this.issueInfo.fileName = fileName;
            this.issueInfo.thumbnailPath = sourceUrl;
            this.issueInfo.title = kind;
            this.issueInfo.parts = parts;
            // For example, if the stored hash equals the fetched name, the existing download is
            // reused; if it differs and the issue is downloaded, the user is asked; if it is
            // empty, the new name is saved and the folder is cleared.
            String storedHash = this.preferences.keyHash;
            // An empty stored hash means no version was ever saved, and a stored hash with nothing
            // downloaded under another version leaves nothing to keep. The fetched file name is
            // then stored, and the reader opens once what an older version left is deleted.
            if (storedHash.length() > 0 && (storedHash.equals(fileName) || downloadManager.isDownloaded(issueId))) {
                if (storedHash.equals(fileName)) {
                    // If the first part is already downloaded, open it while the other parts keep downloading,
                    // else start the download
                    if (downloadManager.isFirstPartDownloaded(issueId)) {
                        // The download panel is detached only if it is still attached, so the
                        // reader can show without it.
                        if (progressView.downloadPanel.getParent() != null) {
                            progressView.removeView(progressView.downloadPanel);
                        }
                        // Skips openReader, so the listener gets the folder path directly.
                        notifyCompleted(downloadManager.getFinalDestPath(issueId), fileName);
                    } else {
                        openReader(fileName, parts);
                    }
                    // Without this return, the same version would fall through into the
                    // new-version checks below.
                    return;
                }
                // Check if issue with hash already downloaded
                if (downloadManager.isDownloaded(issueId)) {
                    // Show Confirmation Dialog to delete
                    DialogUtils.showSimpleQuestionDial(this.context, android.R.drawable.ic_dialog_info, this.context.getString(R.string.afdptzr_dialog_title_warning),
                            this.context.getString(R.string.afdptzr_dialog_newversion), this.context.getString(R.string.afdptzr_dialog_btn_yes), this.context.getString(R.string.afdptzr_dialog_btn_no), this,
                            "ActionDownloadNewVersion");
                }
            } else {
                // The new name is saved before the delete starts, so a restart during the deletion
                // sees the new version as current.
                this.preferences.saveKeyHash(fileName);
                new DeleteZaveTask().execute();
            }
        } else {
            retryOrShowError(error.getMessage());
        }
    }

    private void retryOrShowError(String errorMsg) {
        // Any earlier file name in issueInfo counts as something that can be opened, so a failed
        // step then opens the reader instead of showing the error.
        if (this.issueInfo.fileName.length() > 0) {
            openReader(this.issueInfo.fileName, this.issueInfo.parts);
        } else {
            showErrorDialog(errorMsg);
        }
    }

    public void openReader(String filePath, List<ZavePart> parts) {

        ZaveDownloadManager.ZaveType zaveType = ZaveDownloadManager.ZaveType.SINGLEPART; 
        // The download type is MULTIPART only if the kind is "MULTI_PART", compared ignoring case;
        // a null or different kind gives SINGLEPART.
        if(this.issueInfo.title !=null && this.issueInfo.title.equalsIgnoreCase("MULTI_PART")) {
            zaveType = ZaveDownloadManager.ZaveType.MULTIPART;
        }
        
        Intent notificationIntent = new Intent(context, ZaveReaderActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        TaskInfo taskInfo = new TaskInfo(com.ralvavan.stats.R.drawable.ic_launcher, null, null, notificationIntent, null, null, context.getString(R.string.afdptzr_notif_persistent_title), context.getString(R.string.afdptzr_public_app_name), context.getString(R.string.afdptzr_public_app_name), context.getString(R.string.afdptzr_notif_success_txt), context.getString(R.string.afdptzr_public_app_name),
            context.getString(R.string.afdptzr_notif_failed_txt), context.getString(R.string.afdptzr_public_app_name), context.getString(R.string.afdptzr_notif_failed_txt));

        // The reader task points at the final folder of the issue key, not at filePath, which is
        // passed on to it separately.
        ReaderFactoryTask readerTask = new ReaderFactoryTask(context, downloadManager.getFinalDestPath(issueInfo.key), filePath, issueInfo.key, taskInfo);
        // thumbnailPath holds the source URL set in onIssueSourceFinished, and it is passed as the
        // download source.
        downloadManager.getZave(context, this.issueInfo.key, this.issueInfo.thumbnailPath, taskInfo, zaveType, null, readerTask, parts);
        this.issueInfo.isSelected = true;
    }

    private void showErrorDialog(String message) {
        DialogUtils.showSimpleQuestionDial(this.context, android.R.drawable.ic_dialog_alert, this.context.getString(R.string.afdptzr_dialog_title_warning), message, this.context.getString(R.string.afdptzr_dialog_btn_ok),
                null, ZaveIssueController.this, "ActionError");
    }

    /**
     * This runs for any dialog that is cancelled, including the error and demo ones, and always
     * tries to open the reader.
     */
    @Override
    public void dialogCancelled(Object params) {
        // Open Previous Zave file
        openReader(this.issueInfo.fileName, this.issueInfo.parts);
    }

    @Override
    public void dialogResponse(boolean answerYes, Object params) {
        if (params.equals("ActionDownloadNewVersion")) {
            if (answerYes) {
                // Saves the new name before the old folder is deleted, the same order as the
                // first-install path.
                this.preferences.saveKeyHash(this.issueInfo.fileName);
                Toast.makeText(this.context, this.context.getString(R.string.afdptzr_info_deleting_zave), Toast.LENGTH_SHORT).show();
                // Delete old file and open the reader
                new DeleteZaveTask().execute();
            } else {
                // Declining keeps the existing folder but still opens the reader with the newly
                // fetched name and parts.
                openReader(this.issueInfo.fileName, this.issueInfo.parts);
            }
        } else {
            if (params.equals("ActionError")) {
                finishActivity();
            } else {
                if (params.equals("ActionCancelDownload")) {
                    // With a running task, it is cancelled and the activity is not finished here;
                    // with no task, the activity finishes at once.
                    if (answerYes) {
                        Task task = downloadManager.getTaskFromIssueId(issueInfo.key);
                        if (task != null) {
                            task.cancel(false);
                        } else {
                            finishActivity();
                        }
                    }
                } else {
                    if (params.equals("ActionDemoEnable")) {
                        // Do nothing
                    }
                }
            }
        }
    }

    private void notifyCompleted(String folderPath, String fileName) {
        if (this.listener != null) {
            this.listener.onCompletedAVEData(folderPath, this.issueInfo.key, fileName);
        }
    }

    private void finishActivity() {
        if (this.listener != null) {
            this.listener.onActivityFinish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view with the cancel tag asks for confirmation; the answer comes back tagged
        // "ActionCancelDownload".
        if (v.getTag() == "ActionDownloadCancel") {
            DialogUtils.showSimpleQuestionDial(this.context, android.R.drawable.ic_dialog_info, this.context.getString(R.string.afdptzr_dialog_title_warning),
                    this.context.getString(R.string.afdptzr_dialog_title_cancel), this.context.getString(R.string.afdptzr_dialog_btn_yes), this.context.getString(R.string.afdptzr_dialog_btn_no), this, "ActionCancelDownload");
        }

    }

    /*********************************************************************************************************************************
     *                                                  ZAVE IMPLEMENTATION                                                          *
     *********************************************************************************************************************************/

    @Override
    public void onProgressChanged(String keyHash, int size, int progress) {
        this.issueInfo.isReady = true;
        // A value of 100 is never forwarded to the view; for example, 42 updates the bar but 100
        // does not, and completion arrives through onCompleted instead.
        if (progress < 100) {
            this.progressView.setProgress(progress);
        }
    }

    @Override
    public void onCanceled(String keyHash) {
        // Clears the selected and ready flags set by openReader and onProgressChanged before
        // leaving the activity.
        this.issueInfo.isDownloaded = true;
        this.issueInfo.isSelected = false;
        this.issueInfo.isReady = false;
        finishActivity();
    }

    @Override
    public void onCompleted(String keyHash) {
        this.issueInfo.isHidden = true;
        // This passes the file name as the third listener argument, as the first-part path does.
        this.notifyCompleted(downloadManager.getFinalDestPath(keyHash), this.issueInfo.fileName);

    }

    @Override
    public void onExceptionOccurred(String keyHash, Exception exception) {
        // Any download error ends the activity, with no dialog and no fallback.
        finishActivity();
    }

    @Override
    public void onFirstPartCompleted(String keyHash, boolean isZaveLoaded) {

        // Reports the same path and name as onCompleted, so the reader can open on the first part;
        // the listener then receives onCompletedAVEData again when onCompleted follows.
        this.notifyCompleted(downloadManager.getFinalDestPath(keyHash), this.issueInfo.fileName);
    }
}
