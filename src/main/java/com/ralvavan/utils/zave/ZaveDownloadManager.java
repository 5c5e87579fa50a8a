/*
 * Downloads and unpacks zave packages by id, and tracks their progress and whether they are
 * complete. getZave builds a chain of tasks: an archive download, then an unzip into the id's
 * folder. A multi-part zave then runs a part builder; a single-part zave runs a task that writes a
 * ".downloaded" marker. The head of each chain is registered in a running-tasks map and gets
 * shared listeners. Those listeners turn task events into callbacks on both listener lists and
 * remove the id from the map on cancel, exception or completion. Progress is stored in the head
 * task's tag; when nothing is running, files on disk are read instead.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton: every caller shares one running-tasks map, one listener list and one path builder.
 */
public class ZaveDownloadManager {
    /**
     * Created on the first getInstance call and reused after that, so the Context passed to any
     * later call is ignored.
     */
    private static ZaveDownloadManager _instance;

    private static final String LOG_TAG = "ZaveDownloadManager";

    /**
     * Public key under which the zave id is stored in the tag maps attached to download, unzip and
     * part-builder tasks.
     */
    public static final String TAG_KEY_ISSUE_ID = "KeyIssueID";
    /**
     * Name of the folder inside a zave's folder that isDownloaded scans for file names matching
     * part ids; createZavePartFolder renames the lowercase variant to this one.
     */
    public static final String ZAVE_PART_FOLDER = ".zavePart";
    public static final String ZAVE_PART_FOLDER_OLD = ".zavepart";

    /**
     * Set by the global-progress listener on the head task's tag and read back by
     * getGlobalProgress(String) while a download runs.
     */
    private static final String TAG_KEY_GLOBAL_PROGRESS_ID = "KeyGlobalProgressID";
    /**
     * Holds the first-part progress (0 to 100) in the head tag, written and read the same way as
     * the global progress key.
     */
    private static final String TAG_KEY_FIRST_PART_PROGRESS_ID = "KeyFirstPartProgressID";
    /**
     * Every listener reads the zave id through this key; each tag built in createNewTask stores
     * the id under it as well as under TAG_KEY_ISSUE_ID.
     */
    private static final String TAG_KEY_TASK_ID = "KeyId";
    private static final String TAG_KEY_TASK_INFO = TaskInfo.class.getName();
    private static final String TAG_KEY_METADATAS = "KeyMatadatas";
    /**
     * Set to true in the head tag by _firstPartCompleteEvent once the first part can be opened.
     */
    private static final String TAG_KEY_IS_READABLE = "KeyIsReadable";

    /**
     * Application context, used for every path lookup so the singleton does not hold on to an
     * Activity.
     */
    private Context _context;
    /**
     * Maps a zave id to the head of its task chain. An entry means a download is in progress:
     * getZave uses it to avoid starting a second chain, and the cancel, exception and all-complete
     * listeners remove it.
     */
    private HashMap<String, Task<?, ?, ?>> _idToFirstLinkedTasksRunning;
    /**
     * CopyOnWriteArrayList, so the perform* loops iterate over a snapshot and a listener may add
     * or remove listeners during a callback.
     */
    private List<ZaveDownloadManagerListener> _listeners;
    private List<ZaveDownloadListener> _deprecatedListeners;
    private TasksManagerProxy _taskManagerProxy;

    /**
     * Turns a zave id into its final unpacked folder; the archive is downloaded to the same path
     * plus ".zave".
     */
    private ZaveDestinationPathBuilder _pathBuilder;

    private ZaveDownloadManager(Context context, ZaveDestinationPathBuilder pathBuilder) {
        _context = context.getApplicationContext();
        _idToFirstLinkedTasksRunning = new HashMap<String, Task<?, ?, ?>>();
        _deprecatedListeners = new CopyOnWriteArrayList<ZaveDownloadListener>();
        _listeners = new CopyOnWriteArrayList<ZaveDownloadManagerListener>();
        _taskManagerProxy = TasksManagerProxy.getInstance(context);
        _pathBuilder = pathBuilder;
    }

    /**
     * The default path builder places each zave in the external cache directory under its id. It
     * returns an empty string when there is no external cache directory, for example when external
     * storage is unavailable.
     */
    public static ZaveDownloadManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new ZaveDownloadManager(context, new ZaveDestinationPathBuilder() {
                public String buildPathFromId(Context context, String id) {
                    return context.getApplicationContext().getExternalCacheDir() != null ? context.getApplicationContext()
                            .getExternalCacheDir().getAbsolutePath() + File.separator + id : "";
                }
            });
        }
        return _instance;
    }

    /**
     * Replaces the path builder for every later lookup, including isDownloaded, getSize and
     * getGlobalProgress on zaves that were already downloaded.
     */
    public void setZaveDestinationPathBuilder(ZaveDestinationPathBuilder pathBuilder) {
        _pathBuilder = pathBuilder;
    }


    public void setTasksManagerNotifView(TasksManagerNotifView view) {
        _taskManagerProxy.setNotifView(view);
    }

    /**
     * @deprecated use {@link #addListener(ZaveDownloadManagerListener)} instead
     */
    @Deprecated
    public void addListener(ZaveDownloadListener listener) {
        // Duplicates are ignored, judged by equals through contains, so a listener is called once
        // per event however often it is added.
        if (!_deprecatedListeners.contains(listener)) {
            _deprecatedListeners.add(listener);
        }
    }

    /**
     * @deprecated use {@link #removeListener(ZaveDownloadManagerListener)} instead
     */
    @Deprecated
    public void removeListener(ZaveDownloadListener listener) {
        if (_deprecatedListeners.contains(listener)) {
            _deprecatedListeners.remove(listener);
        }
    }

    /**
     * Same duplicate rule as the deprecated overload; the two lists are separate, so one object
     * can sit in both.
     */
    public void addListener(ZaveDownloadManagerListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(ZaveDownloadManagerListener listener) {
        if (_listeners.contains(listener)) {
            _listeners.remove(listener);
        }
    }

    /**
     * En multi-part on part du principe que la taille de zave n'est pas renseignée donc on doit calculer la taille totale avant du download
     * En fait cette méthode modifie la taille de zave de la partie à download et le zaveSize restant sur les autres parties
     */
    private long computeZaveMultiPartSize(List<ZavePart> parts) {
        // Mutates the caller's part objects: each part's zave size becomes the sum of all part
        // sizes. Example: parts of 10, 30 and 60 each get a zave size of 100, and 100 is returned.
        long size = getTotalSize(parts);
        for (ZavePart part : parts) {
            part.setZaveSize(size);
        }
        return size;
    }

    /**
     * Sums the part sizes; an empty list gives 0.
     */
    private long getTotalSize(List<ZavePart> parts) {
        long size = 0;
        for (ZavePart part : parts) {
            size += part.getZavePartSize();
        }
        return size;
    }

    /**
     * Builds and posts the task chain for one zave. When the unpacked folder is missing, the chain
     * runs download, unzip and then either the part builder or the marker task. When the folder
     * exists, it runs only the part builder, or reports completion at once for a single-part zave.
     * Any exception thrown while building the chain goes to performException.
     */
    private void createNewTask(Context context, final String issueId, final String urlString, final TaskInfo taskInfo, ZaveType type, String firstPartDestPath,
            Task<?, ?, ?> backgroundTask, List<ZavePart> parts, final HashMap<String, Object> tagMetadatas) {
        final String finalDestPath = _pathBuilder.buildPathFromId(_context, issueId);
        // The archive is saved beside the final folder, e.g. ".../id.zave" for folder ".../id",
        // and the unzip task reads it from there.
        final String destPath = finalDestPath + ".zave";

        try {

            Task<?, ?, ?> previousTask = null;
            if (backgroundTask != null) {
                previousTask = backgroundTask;
            }

            // The unpacked folder decides whether the archive must be fetched: once the first part
            // is unzipped, later calls skip straight to the part builder or to completion.
            File zaveFolder = new File(finalDestPath);
            if (!zaveFolder.exists()) {
                DownloadUrlTask downloadTask = new DownloadUrlTask(context, urlString, destPath);

                // The head tag holds the TaskInfo, the id (twice) and the caller's metadata map.
                // All listeners read the id and metadata from the head's tag, so this map must be
                // on the first task of the chain.
                HashMap<String, Object> downloadTag = new HashMap<String, Object>() {
                    private static final long serialVersionUID = 8011043291339396960L;

                    {
                        put(TAG_KEY_TASK_INFO, taskInfo);
                        put(TAG_KEY_ISSUE_ID, issueId);
                        put(TAG_KEY_METADATAS, tagMetadatas);
                        put(TAG_KEY_TASK_ID, issueId);
                    }
                };
                downloadTask.setTag(downloadTag);

                // Unzips the downloaded archive from destPath into finalDestPath.
                UnzipTask unzipTask = new UnzipTask(context, destPath, finalDestPath, true);
                HashMap<String, Object> unzipTag = new HashMap<String, Object>() {
                    private static final long serialVersionUID = -8965387981918259705L;

                    {
                        put(TAG_KEY_ISSUE_ID, issueId);
                        put(TAG_KEY_METADATAS, tagMetadatas);
                        put(TAG_KEY_TASK_ID, issueId);
                    }
                };

                unzipTask.setTag(unzipTag);
                // Unzip runs after the download in the same chain, so both share one global
                // progress.
                downloadTask.linkedTo(unzipTask, true);
                if (type.equals(ZaveType.MULTIPART)) {

                    ZavePartBuilderTask partTask = new ZavePartBuilderTask(context, finalDestPath, urlString);
                    // TextUtils.isEmpty is also true for null, so only a non-empty path is handed
                    // on.
                    if (firstPartDestPath != null && !TextUtils.isEmpty(firstPartDestPath)) {
                        partTask.setFirstDownloadedPart(firstPartDestPath);
                    }
                    unzipTask.linkedTo(partTask, true);
                    // The first-part-complete event comes from the part builder, since the first
                    // part is readable only after download and unzip are done.
                    partTask.addWeakCompleteListener(_firstPartCompleteEvent);

                    if (parts != null) {

                        // Copying lets the first part be removed without changing the caller's
                        // list. computeZaveMultiPartSize still receives the full list, so the
                        // total includes the first part. An empty list makes remove(0) throw, and
                        // the catch below reports that through performException.
                        List<ZavePart> partsToDownload = new ArrayList<ZavePart>(parts); // we clone the parts for task et remove them by
                        // the first element
                        ZavePart firstPart = partsToDownload.remove(0);
                        long zaveSize = computeZaveMultiPartSize(parts);
                        // The first part's share of the whole zave in percent. Example: a first
                        // part of 20 in a total of 100 gives 20.0.
                        double firstPartSize = firstPart.getZavePartSize() * 100 / (1f * zaveSize);// share of the first part, in percent
                        // We have removed the firstPart and we are not sure that we will be going to download some
                        partTask.setParts(partsToDownload);
                        // Download, unzip and builder split the first part's share 90/9/1, and the
                        // builder's total progress covers the rest. Example: a share of 20 gives
                        // weights 18, 1.8 and 0.2, with a builder total of 80.
                        downloadTask.setProgressWeight(0.9 * firstPartSize);
                        unzipTask.setProgressWeight(0.09 * firstPartSize);
                        partTask.setProgressWeight(0.01 * firstPartSize);
                        partTask.setTotalProgress((int) (100 - firstPartSize));
                    } else {
                        // Without a parts list, fixed weights are used: the first chain counts for
                        // 15 (13 + 1 + 1) and the builder for 85, the same split
                        // getGlobalProgress(String) assumes later.
                        downloadTask.setProgressWeight(13);
                        unzipTask.setProgressWeight(1);
                        partTask.setProgressWeight(1);
                        partTask.setTotalProgress(85);
                    }
                } else {
                    // A single-part zave puts 70 on the download and 30 on the unzip, plus 0.1 for
                    // the marker task below.
                    downloadTask.setProgressWeight(70);
                    unzipTask.setProgressWeight(30);

                    // Final link for a single-part zave: it writes the ".downloaded" marker that
                    // isDownloaded checks first, returns no result, and only runs after a
                    // successful unzip.
                    Task<String, SimpleProgress, String[]> downloadedTask = new Task<String, SimpleProgress, String[]>() {
                        @Override
                        protected String[] process(String param) throws Exception {
                            File downloadedFile = new File(finalDestPath + File.separator + ".downloaded");
                            if (!downloadedFile.exists()) {
                                downloadedFile.createNewFile();
                            }
                            return null;
                        }

                    };

                    downloadedTask.setProgressWeight(0.1);
                    if (backgroundTask != null) {
                        // A caller-supplied task runs after the marker; the cast requires its
                        // input type to be String[].
                        downloadedTask.linkedTo((Task<String[], ?, ?>) previousTask, true);
                    }
                    unzipTask.linkedTo(downloadedTask, true);
                }

                // Sets the progress size to 100 so the weights above are read as percentages in
                // getGlobalProgress.
                downloadTask.getGlobalProgress().setSize(100);

                // Listeners go onto the chain's head, so events from any linked task reach the
                // manager with the head's tag.
                bindTask(downloadTask);

                // Registered before posting, so a getZave call made right after sees a running
                // chain and does not build a second one.
                _idToFirstLinkedTasksRunning.put(issueId, downloadTask);
                // Posted serially, then moved to the front with putFirst, the same call getZave
                // makes for an id that is already running.
                _taskManagerProxy.postSerial(downloadTask);
                _taskManagerProxy.putFirst(downloadTask);
            } else {

                /*
                 * Static folder case Only the second part of DownloadTask (multi-part build or download (if backgroundTask do it itself) need
				 * to be runned
				 */

                if (type.equals(ZaveType.MULTIPART)) {
                    // The folder already exists, so the first part is on disk: only the remaining
                    // parts need building.
                    ZavePartBuilderTask partTask = new ZavePartBuilderTask(context, finalDestPath, urlString);
                    partTask.getGlobalProgress().setSize(100);

                    if (parts != null) {
                        List<ZavePart> partsToDownload = new ArrayList<ZavePart>(parts);// we clone the parts for task et remove them by
                        // the first element
                        ZavePart firstPart = partsToDownload.remove(0);
                        long zaveSize = computeZaveMultiPartSize(parts);
                        double firstPartSize = firstPart.getZavePartSize() * 100 / (1f * zaveSize);// share of the first part, in percent
                        partTask.setParts(partsToDownload);
                        // Progress starts at the first part's share, since that part is already
                        // done. Example: a first part of 20 out of 100 starts the builder at 20.
                        partTask.getGlobalProgress().addGlobalProgress(firstPartSize);
                    } else {
                        // Same 85/15 split as the no-parts case above, with the 15 counted as
                        // already done.
                        partTask.setTotalProgress(85);
                        partTask.getGlobalProgress().addGlobalProgress(15);
                    }

                    bindTask(partTask);
                    // Here the part builder is the head, so it carries the full tag, including the
                    // TaskInfo.
                    HashMap<String, Object> downloadTag = new HashMap<String, Object>() {
                        private static final long serialVersionUID = 8011043291339396960L;

                        {
                            put(TAG_KEY_ISSUE_ID, issueId);
                            put(TAG_KEY_TASK_INFO, taskInfo);
                            put(TAG_KEY_METADATAS, tagMetadatas);
                            put(TAG_KEY_TASK_ID, issueId);
                        }
                    };
                    // The tag is set after bindTask but before posting, so it is present when the
                    // first event fires.
                    partTask.setTag(downloadTag);

                    if (firstPartDestPath != null && !TextUtils.isEmpty(firstPartDestPath)) {
                        partTask.setFirstDownloadedPart(firstPartDestPath);
                    }

                    _idToFirstLinkedTasksRunning.put(issueId, partTask);
                    _taskManagerProxy.postSerial(partTask);
                    _taskManagerProxy.putFirst(partTask);

                    // The first part is already readable, so listeners hear about it at once, with
                    // hasMorePart true, before the builder runs.
                    performFirstPartCompleted(issueId, tagMetadatas, true);
                } else {
                    // A single-part zave that is already unpacked counts as complete. Listeners
                    // are called before the marker below is written.
                    performCompleted(issueId, tagMetadatas);

                    // We add the marker (static issue or no part issue)
                    File downloadedFile = new File(finalDestPath + File.separator + ".downloaded");
                    if (!downloadedFile.exists()) {
                        downloadedFile.createNewFile();
                    }
                }
            }
        } catch (MalformedURLException e) {
            performException(issueId, tagMetadatas, e);
        } catch (Exception e) {
            performException(issueId, tagMetadatas, e);
        }
    }

    /**
     * Lists the entries directly under zaveStoragePath and keeps those that contain a documentInfo
     * file and pass isDownloaded. The storage path is used only for listing: isDownloaded(issueId)
     * resolves each folder through the path builder. An empty path returns an empty list.
     */
    public List<String> getDownloadedZaves(String zaveStoragePath) {
        List<String> downloadedZaves = new ArrayList<String>();

        if (!(TextUtils.isEmpty(zaveStoragePath))) {

            File file = new File(zaveStoragePath);
            if (file.exists()) {

                List<String> issuesIds = new ArrayList<String>(Arrays.asList(file.list()));
                for (String issueId : issuesIds) {
                    if (!TextUtils.isEmpty(issueId)) {
                        // documentInfo.proj is checked first and documentInfo.xml is the fallback;
                        // either one is enough.
                        File documentInfo = new File(zaveStoragePath + File.separator + issueId + File.separator + "documentInfo.proj");

                        if (!documentInfo.exists()) {
                            documentInfo = new File(zaveStoragePath + File.separator + issueId + File.separator + "documentInfo.xml");
                        }

                        if (documentInfo.exists()) {
                            if (isDownloaded(issueId)) {
                                downloadedZaves.add(issueId);
                            }
                        }
                    }
                }
            }
        }
        return downloadedZaves;
    }

    /**
     * Disk usage of the unpacked folder as reported by FileUtils.dirSize.
     */
    public long getSize(String zaveId) {
        String path = _pathBuilder.buildPathFromId(_context, zaveId);
        return FileUtils.dirSize(new File(path));
    }

    /**
     * Checks the folder the path builder gives for this id.
     */
    public boolean isDownloaded(String zaveId) {
        return isDownloaded(zaveId, _pathBuilder.buildPathFromId(_context, zaveId));
    }

    /**
     * Fast path: the ".downloaded" marker. Otherwise it checks the persisted parts: an empty list
     * means all parts are done, and a non-empty list needs a file in the part folder named after
     * each remaining part id. A positive result writes the marker, so later calls take the fast
     * path. Empty id or path gives false.
     */
    public boolean isDownloaded(String zaveId, String zaveStoragePath) {
        boolean result = false;

        if ((!TextUtils.isEmpty(zaveId)) && (!TextUtils.isEmpty(zaveStoragePath))) {
            if (!TextUtils.isEmpty(zaveStoragePath)) {
                File downloadedFile = new File(zaveStoragePath + File.separator + ".downloaded");

                if (downloadedFile.exists()) {
                    result = true;
                } else {
                    // Check zavePart ( multi-part )
                    List<ZavePart> parts = ZavePartPersistor.getParts(zaveStoragePath);

                    if (parts != null && new File(zaveStoragePath).exists()) {
                        if (parts.size() == 0) {
                            // All parts are downloaded
                            result = true;
                        } else {
                            File zaveParts = new File(zaveStoragePath + File.separator + ZAVE_PART_FOLDER + File.separator);
                            result = false;
                            if (zaveParts.exists()) {
                                List<String> downloadedPartJson = new ArrayList<String>(Arrays.asList(zaveParts.list()));
                                result = true;

                                // Reversing does not change the outcome, since every id must be
                                // found.
                                Collections.reverse(parts);

                                // Check missing zaveParts
                                for (ZavePart zavePart : parts) {
                                    if (!downloadedPartJson.contains(zavePart.getId())) {
                                        result = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (result) {
                        try {
                            // A failure to write the marker is ignored; the result stays true and
                            // the check is simply repeated next time.
                            downloadedFile.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        }

        return result;
    }

    /**
     * True as soon as the unpacked folder exists, which is the same test createNewTask uses to
     * skip the archive download.
     */
    public boolean isFirstPartDownloaded(String zaveId) {
        boolean result = false;
        String path = _pathBuilder.buildPathFromId(_context, zaveId);
        if (new File(path).exists()) {// exists !
            result = true;
        }
        return result;
    }

    public String getFinalDestPath(String zaveId) {
        return _pathBuilder.buildPathFromId(_context, zaveId);
    }

    /**
     * Passes an empty metadata map, so listeners get an empty map rather than null.
     */
    @Deprecated
    public void getZave(Context context, String zaveId, String zaveUrl, TaskInfo taskInfo, ZaveType type, String firstZavePartDestPath, Task<?,
            ?, ?> backgroundTask, List<ZavePart> parts) {
        getZave(context, zaveId, zaveUrl, taskInfo, type, firstZavePartDestPath, backgroundTask, parts, new HashMap<String, Object>());
    }

    /**
     * Starts a new chain only when none is registered for the id. For a running download it only
     * calls putFirst, and every other argument is ignored. A null metadata map is replaced by an
     * empty one, so tags and callbacks never carry null from here.
     */
    public void getZave(Context context, String zaveId, String zaveUrl, TaskInfo taskInfo, ZaveType type, String firstZavePartDestPath, Task<?,
            ?, ?> downloadIssueTask, List<ZavePart> parts, HashMap<String, Object> tagMetadatas) {
        if (tagMetadatas == null) {
            tagMetadatas = new HashMap<String, Object>();
        }

        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(zaveId);
        if (task == null) {
            // Not downloading
            createNewTask(context, zaveId, zaveUrl, taskInfo, type, firstZavePartDestPath, downloadIssueTask, parts, tagMetadatas);
        } else {
            _taskManagerProxy.putFirst(task);
        }
    }

    @Deprecated
    public long getDownloadTaskIDForIssueID(String issueId) {
        return getDownloadTaskIdForZaveId(issueId);
    }

    /**
     * Returns -1 when no chain is registered for the id, e.g. before getZave or after completion,
     * cancel or failure.
     */
    public long getDownloadTaskIdForZaveId(String zaveId) {
        long result = -1;
        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(zaveId);
        if (task != null) {
            result = task.getId();
        }
        return result;
    }

    /**
     * Returns -1 for a cancelled task or a progress that is not a SimpleProgress; the listener
     * treats -1 as no update. Otherwise it adds the task's weighted progress to the overall
     * progress already recorded, rounds and caps at 100. Example: size 100, weight 70, task at 50
     * gives 50 * 70 / 100 = 35 plus 0.5, i.e. 35.
     */
    private int getGlobalProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        int result = -1;
        if (task.isCancelled() == false && globalProgress.getProgress() instanceof SimpleProgress) {
            SimpleProgress taskProgress = (SimpleProgress) globalProgress.getProgress();
            double globalTaskProgress = taskProgress.getProgress() * task.getProgressWeight() / globalProgress.size();
            double previousSkipProgress = globalProgress.getGlobalProgress() * (100 / globalProgress.size());
            result = (int) Math.min(100, globalTaskProgress + previousSkipProgress + 0.5);
        }

        return result;
    }

    /**
     * Maps the first-part chain onto 0 to 100 by the task's position. Position 1 covers 0 to 75,
     * e.g. 60% gives (int)(0.5 + 45) = 45. Position 2 covers 75 to 100, e.g. 40% gives 10 + 75 =
     * 85. Any later position reports 100.
     */
    private int getFirstPartProgress(Task<?, ?, ?> task, GlobalProgress globalProgress) {
        int result = -1;
        if (task.isCancelled() == false && globalProgress.getProgress() instanceof SimpleProgress) {
            SimpleProgress taskProgress = (SimpleProgress) globalProgress.getProgress();

            switch (task.getPosition() - 1) {
                case 0:
                    result = (int) (0.5 + taskProgress.getProgress() * 1.5 / 2);
                    break;
                case 1:
                    result = (int) (0.5 + taskProgress.getProgress() * 0.5 / 2) + 75;
                    break;
                default:
                    result = 100;
                    break;
            }
            result = Math.min(100, result);
        }
        return result;
    }

    /**
     * Returns a copy of the ids, so callers can change the list without touching the running-tasks
     * map.
     */
    public List<String> getBindedIssues() {
        List<String> issues = new ArrayList<String>();
        issues.addAll(_idToFirstLinkedTasksRunning.keySet());
        return issues;
    }

    @Deprecated
    public Task<?, ?, ?> getTaskFromIssueId(String issueId) {
        return getTaskFromZaveId(issueId);
    }

    public Task<?, ?, ?> getTaskFromZaveId(String zaveId) {
        return _idToFirstLinkedTasksRunning.get(zaveId);
    }

    /**
     * Returns the proxy's iterator over all of its tasks, not only the chains registered here.
     */
    public Iterator<Task<?, ?, ?>> getTasks() {
        return _taskManagerProxy.getTasks();
    }

    /**
     * Removing each listener before adding it keeps a second bindTask on the same chain from
     * registering, and so firing, every callback twice.
     */
    public void bindTask(Task<?, ?, ?> task) {
        Task<?, ?, ?> headTask = task.head();

        headTask.removeWeakCancelListener(_cancelListener);
        headTask.removeWeakExceptionListener(_exceptionListener);
        headTask.removeWeakGlobalProgressListener(_globalProgressListener);
        headTask.removeWeakAllTasksCompleteListener(_allTasksCompletedListener);

        headTask.addWeakCancelListener(_cancelListener);
        headTask.addWeakExceptionListener(_exceptionListener);
        headTask.addWeakGlobalProgressListener(_globalProgressListener);

        headTask.addWeakAllTasksCompleteListener(_allTasksCompletedListener);

    }

    /**
     * Deprecated listeners are called first and do not receive the metadata; the same order holds
     * for every perform* method below.
     */
    private void performException(String zaveId, HashMap<String, Object> tagMetadatas, Exception exception) {
        // avoid removed listener errors
        for (ZaveDownloadListener listener : _deprecatedListeners) {
            listener.onExceptionOccurred(zaveId, exception);
        }

        // avoid removed listener errors
        for (ZaveDownloadManagerListener listener : _listeners) {
            listener.onExceptionOccurred(zaveId, tagMetadatas, exception);
        }
    }

    private void performCanceled(String zaveId, HashMap<String, Object> tagMetadatas) {
        // avoid removed listener errors
        for (ZaveDownloadListener listener : _deprecatedListeners) {
            listener.onCanceled(zaveId);
        }

        // avoid removed listener errors
        for (ZaveDownloadManagerListener listener : _listeners) {
            listener.onCanceled(zaveId, tagMetadatas);
        }
    }

    private void performProgress(String zaveId, HashMap<String, Object> tagMetadatas, int progress, int firstPartProgress) {
        // avoid removed listener errors
        for (ZaveDownloadListener listener : _deprecatedListeners) {
            listener.onProgressChanged(zaveId, progress, firstPartProgress);
        }

        // avoid removed listener errors
        for (ZaveDownloadManagerListener listener : _listeners) {
            listener.onProgressChanged(zaveId, tagMetadatas, progress, firstPartProgress);
        }
    }

    private void performFirstPartCompleted(String zaveId, HashMap<String, Object> tagMetadatas, boolean hasMorePart) {
        // avoid removed listener errors
        for (ZaveDownloadListener listener : _deprecatedListeners) {
            listener.onFirstPartCompleted(zaveId, hasMorePart);
        }

        // avoid removed listener errors
        for (ZaveDownloadManagerListener listener : _listeners) {
            listener.onFirstPartCompleted(zaveId, tagMetadatas, hasMorePart);
        }
    }

    private void performCompleted(String zaveId, HashMap<String, Object> tagMetadatas) {
        // avoid removed listener errors
        for (ZaveDownloadListener listener : _deprecatedListeners) {
            listener.onCompleted(zaveId);
        }

        // avoid removed listener errors
        for (ZaveDownloadManagerListener listener : _listeners) {
            listener.onCompleted(zaveId, tagMetadatas);
        }
    }

    /**
     * For a running chain, returns the last value the progress listener stored in the head tag, or
     * 0 before the first event. For an idle zave whose folder exists, it rebuilds the value from
     * persisted parts. A missing folder gives 0.
     */
    public int getGlobalProgress(String zaveId) {
        int result = 0;
        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(zaveId);
        if (task != null) {
            HashMap<String, Object> tag = (HashMap<String, Object>) task.head().getTag();

            if (tag != null && tag.get(TAG_KEY_GLOBAL_PROGRESS_ID) != null) {
                result = (Integer) tag.get(TAG_KEY_GLOBAL_PROGRESS_ID);
            }
        } else {
            String path = _pathBuilder.buildPathFromId(_context, zaveId);
            if (new File(path).exists()) { // exists !

                List<ZavePart> parts = ZavePartPersistor.getParts(path);

                // Defaults for when no usable parts are persisted, matching the 85/15 split in
                // createNewTask.
                double persitedProgress = 85;
                double partBuilderProgress = 15;

                if (parts != null && parts.size() > 0 && parts.get(0).getZaveSize() > 0) {
                    // Rebuilds the overall percentage from what is persisted: when the parts' zave
                    // sizes were set to the total, get(0).getZaveSize() is the whole zave and
                    // the remaining parts give the share still missing. Example: 40 MB left of 100
                    // MB gives 40 and a builder share of 60.
                    persitedProgress = getTotalSize(parts) * 100 / (parts.get(0).getZaveSize() * 1f);
                    partBuilderProgress = 100 - persitedProgress;
                }

                // The simulated builder is never posted; it is only given the remaining total so
                // its completion percent can be read.
                ZavePartBuilderTask zavePartSimulatedTask = new ZavePartBuilderTask(null, path, "");// TODO : check if it is better to use
                // the tag or the persisted data to
                // initialize this simulated task
                zavePartSimulatedTask.setTotalProgress((int) (persitedProgress));
                // Adds the finished share to the builder's completion percent and rounds to the
                // nearest integer.
                result = (int) (partBuilderProgress + zavePartSimulatedTask.getCompletionPercent() + 0.5);
            }
        }
        return result;
    }

    /**
     * For a running chain, returns the value stored by the progress listener, or 0 before the
     * first event. For an idle zave, 100 if its folder exists and 0 if not.
     */
    public int getFirstPartProgress(String zaveId) {
        int result = 0;
        Task<?, ?, ?> task = _idToFirstLinkedTasksRunning.get(zaveId);
        if (task != null) {
            HashMap<String, Object> tag = (HashMap<String, Object>) task.head().getTag();

            if (tag != null && tag.get(TAG_KEY_FIRST_PART_PROGRESS_ID) != null) {
                result = (Integer) tag.get(TAG_KEY_FIRST_PART_PROGRESS_ID);
            }
        } else {
            String path = _pathBuilder.buildPathFromId(_context, zaveId);
            if (new File(path).exists()) // exists !
            {
                result = 100;
            }
        }
        return result;
    }

    /**
     * Runs for any cancel in a bound chain. It reads the id and metadata from the head's tag,
     * frees the id so getZave can start it again, and notifies listeners.
     */
    private SimpleEvent _cancelListener = new SimpleEvent() {
        @SuppressWarnings("unchecked")
        @Override
        public void performed(Object sender) {

            HashMap<String, Object> tag = (HashMap<String, Object>) ((Task<?, ?, ?>) sender).head().getTag();
            String zaveId = (String) tag.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tagMetadatas = (HashMap<String, Object>) tag.get(TAG_KEY_METADATAS);

            _idToFirstLinkedTasksRunning.remove(zaveId);
            performCanceled(zaveId, tagMetadatas);
        }
    };

    /**
     * Same cleanup as cancel, but passes the task's exception to both listener lists.
     */
    private GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
        @SuppressWarnings("unchecked")
        @Override
        public void performed(Object sender, EventArgs<Exception> event) {

            HashMap<String, Object> tag = (HashMap<String, Object>) ((Task<?, ?, ?>) sender).head().getTag();
            String zaveId = (String) tag.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tagMetadatas = (HashMap<String, Object>) tag.get(TAG_KEY_METADATAS);

            _idToFirstLinkedTasksRunning.remove(zaveId);
            performException(zaveId, tagMetadatas, event.getValue1());
        }
    };

    /**
     * Skips updates where getGlobalProgress returned -1. Otherwise it stores both values in the
     * head tag, so the id-based getters can read them, and then notifies listeners.
     */
    GenericEvent<GlobalProgress> _globalProgressListener = new GenericEvent<GlobalProgress>() {

        @SuppressWarnings("unchecked")
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> event) {
            GlobalProgress globalProgress = event.getValue1();
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;

            int progress = getGlobalProgress(task, globalProgress);
            int firstPartProgress = getFirstPartProgress(task, globalProgress);

            if (progress != -1) {// just to know if a modification was made...

                Task<?, ?, ?> firstTask = task.head();
                if (firstTask.getTag() != null) {
                    HashMap<String, Object> tag = (HashMap<String, Object>) firstTask.getTag();
                    String zaveId = (String) tag.get(TAG_KEY_TASK_ID);
                    HashMap<String, Object> tagMetadatas = (HashMap<String, Object>) tag.get(TAG_KEY_METADATAS);
                    tag.put(TAG_KEY_GLOBAL_PROGRESS_ID, progress);
                    tag.put(TAG_KEY_FIRST_PART_PROGRESS_ID, firstPartProgress);
                    performProgress(zaveId, tagMetadatas, progress, firstPartProgress);
                }
            }
        }
    };

    /**
     * Runs once the whole chain has finished; it frees the id and reports completion. The on-disk
     * marker or part files are what isDownloaded relies on afterwards.
     */
    SimpleEvent _allTasksCompletedListener = new SimpleEvent() {
        @SuppressWarnings("unchecked")
        @Override
        public void performed(Object sender) {

            HashMap<String, Object> tag = (HashMap<String, Object>) ((Task<?, ?, ?>) sender).head().getTag();
            String zaveId = (String) tag.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tagMetadatas = (HashMap<String, Object>) tag.get(TAG_KEY_METADATAS);

            _idToFirstLinkedTasksRunning.remove(zaveId);
            performCompleted(zaveId, tagMetadatas);
        }
    };

    /**
     * Fired by the part builder. hasMorePart is true when the sending task has another task linked
     * after it.
     */
    GenericEvent<String> _firstPartCompleteEvent = new GenericEvent<String>() {
        @SuppressWarnings("unchecked")
        @Override
        public void performed(Object sender, EventArgs<String> event) {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            HashMap<String, Object> tag = (HashMap<String, Object>) task.head().getTag();
            String zaveId = (String) tag.get(TAG_KEY_TASK_ID);
            HashMap<String, Object> tagMetadatas = (HashMap<String, Object>) tag.get(TAG_KEY_METADATAS);

            tag.put(TAG_KEY_IS_READABLE, true);
            boolean hasMorePart = task.getLinkedTask() != null;
            performFirstPartCompleted(zaveId, tagMetadatas, hasMorePart);
        }
    };

    /**
     * Create the Zave_part folder if it doesn't exist, renaming the old-named folder if present.
     */
    public static String createZavePartFolder(String zavePartPath) {
        // The old and new folder names differ only in letter case. The old folder is renamed only
        // when the new one is missing; on a case-insensitive file system both checks see the same
        // folder, so no rename takes place.
        File oldZavePartFolder = new File(zavePartPath + File.separator + ZAVE_PART_FOLDER_OLD + File.separator);
        File zavePartFolder = new File(zavePartPath + File.separator + ZAVE_PART_FOLDER + File.separator);

        if (oldZavePartFolder.exists() && !zavePartFolder.exists()) {
            oldZavePartFolder.renameTo(zavePartFolder);
        }

        if (!zavePartFolder.exists()) {
            // mkdir creates only the last level, so the zave folder itself must already exist.
            zavePartFolder.mkdir();
        }

        return zavePartFolder.getAbsolutePath();
    }

    /**
     * MULTIPART adds the part-builder stage after unzip; SINGLEPART ends the chain with the marker
     * task.
     */
    public enum ZaveType {
        SINGLEPART, MULTIPART
    }

    @Deprecated
    public interface ZaveDownloadListener {

        /**
         * This listener is called each time something changes during the download of the zäve.
         *
         * @param zaveId              The id of the Zäve concerned.
         * @param progress            Global progress. (From 0 to 100)
         * @param firstZavePartProgress Progress just for the first part download. (From 0 to 100)
         */
        @Deprecated
        public abstract void onProgressChanged(String zaveId, int progress, int firstZavePartProgress);

        /**
         * Called when a bound task fails or when createNewTask throws while building the chain.
         */
        @Deprecated
        public abstract void onExceptionOccurred(String zaveId, Exception exception);

        /**
         * Called when any task of a bound chain is cancelled.
         */
        @Deprecated
        public abstract void onCanceled(String zaveId);

        /**
         * Called either by the part builder or straight away when the unpacked folder already
         * exists at the start.
         */
        @Deprecated
        public abstract void onFirstPartCompleted(String zaveId, boolean hasMorePart);

        /**
         * Called when the whole chain completes, or at once for a single-part zave whose folder
         * already exists.
         */
        @Deprecated
        public abstract void onCompleted(String zaveId);
    }

    /**
     * Receives the same events as the deprecated interface, each with the metadata map given to
     * getZave, the same object on every call for that download.
     */
    public interface ZaveDownloadManagerListener {

        /**
         * This listener is called each time something changes during the download of the zäve.
         *
         * @param zaveId              The id of the Zäve concerned.
         * @param progress            Global progress. (From 0 to 100)
         * @param firstZavePartProgress Progress just for the first part download. (From 0 to 100)
         */
        public abstract void onProgressChanged(String zaveId, HashMap<String, Object> metadatas, int progress, int firstZavePartProgress);

        public abstract void onExceptionOccurred(String issueId, HashMap<String, Object> metadatas, Exception exception);

        public abstract void onCanceled(String issueId, HashMap<String, Object> metadatas);

        public abstract void onFirstPartCompleted(String issueId, HashMap<String, Object> metadatas, boolean hasMorePart);

        public abstract void onCompleted(String issueId, HashMap<String, Object> metadatas);
    }

    public static final int PROGRESS_REFRESH_MIN_DELAY = 500;

    /**
     * The returned path is used as the unpacked folder, and with ".zave" appended as the archive
     * file, so it must be writable.
     */
    public interface ZaveDestinationPathBuilder {
        /**
         * Build the path
         */
        public String buildPathFromId(Context context, String zaveId);
    }

    public interface TasksListener {

        public void onAllTasksBinded(List<String> issuesId);

    }
}
