/*
 * Keeps the total size of downloaded issues under a user-set limit stored in shared preferences.
 * When a download completes, onCompleted maps the finished folder to its issue and queues
 * checkMemoryWithIdentifier on a shared static executor. checkMemoryAfterDownload then builds an
 * ordered list of removal candidates, from the host listener or a default read/unread order, and
 * drops the just-downloaded issue and any protected ones. It sums folder sizes and then either
 * lets the host ask the user or calls removeIssuesAfterCheckMemory directly, with the candidate
 * list, size map and running total shared as fields between the two steps. The cleanIssues
 * overloads are a separate path that deletes by comparator order or by filter on an AsyncTask and
 * reports through onIssuesDeleted.
 */
package com.ralvavan.dp.kioskwidgets.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MemoryController extends KioskController implements ZaveDownloadManager.ZaveDownloadListener {

    //listener
    protected List<MemoryUpdateListener> _memoryUpdateListeners;
    protected MemoryControllerListener _memoryControllerListener;
    //zave
    private static String maxMemoryKey = "KioskMemoryMaxLimit";
    protected ZaveDownloadManager _zaveDownloadManager;
    //instance
    protected static MemoryController _instance;
    /**
     * Static, so every instance queues its memory checks on the same executor.
     */
    protected static IExecutor _executor = new SingleThreadExecutor();
    //storage
    protected List<Issue> _issuesAfterDownloadArray;
    /**
     * Maps issue id to total folder size, filled by checkMemoryAfterDownload for issues with a
     * positive size only.
     */
    protected HashMap<String, Float> _issuesSizeDictionary;
    /**
     * Running total of downloaded issue sizes, compared directly with the stored limit, so both
     * must be in the same units that getSize reports.
     */
    protected float _memoryDownlodedIssues;
    protected String _issueIdentifier;

    protected Task<Void, Void> _task;

    /**
     * Lazily creates one shared instance bound to the application context; later callers get that
     * same instance whatever context they pass.
     */
    public static MemoryController getInstance(Context context) {
        if (_instance == null) {
            _instance = new MemoryController(context.getApplicationContext());
        }
        return _instance;
    }

    protected MemoryController(Context context) {
        super(context);
        _zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
        _zaveDownloadManager.addListener(this);
        _issuesAfterDownloadArray = new ArrayList<Issue>();
        _issuesSizeDictionary = new HashMap<String, Float>();
        _memoryUpdateListeners = new ArrayList<MemoryUpdateListener>();

        // Orders issues by publication date, oldest first. It returns 1 only when lhs is strictly
        // later and -1 otherwise, including for equal dates.
        dateComparator = new Comparator<Issue>() {
            @Override
            public int compare(Issue lhs, Issue rhs) {
                return lhs.getPublicationDate().getTime() - rhs.getPublicationDate().getTime() > 0 ? 1 : -1;
            }
        };
    }

    public void setMemoryControllerListener(MemoryControllerListener memoryControllerListener) {
        this._memoryControllerListener = memoryControllerListener;
    }

    /**
     * Ignores a listener that is already registered, so each one is notified once per update.
     */
    public void addMemoryUpdateListener(MemoryUpdateListener memoryUpdateListener) {
        if (!_memoryUpdateListeners.contains(memoryUpdateListener)) {
            _memoryUpdateListeners.add(memoryUpdateListener);
        }
    }

    public void removeMemoryUpdateListener(MemoryUpdateListener memoryUpdateListener) {
        if (_memoryUpdateListeners.contains(memoryUpdateListener)) {
            _memoryUpdateListeners.remove(memoryUpdateListener);
        }
    }

    /**
     * Pairs with onStop. The controller is registered for download events from construction until
     * the first onStop, and again after each onStart.
     */
    @Override
    public void onStart() {
        ZaveDownloadManager.getInstance(_context).addListener(this);
    }

    @Override
    public void onStop() {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * commit writes synchronously, to the same preferences file and key that getMaxMemory reads.
     */
    public void setMaxMemory(long size) {
        final SharedPreferences memoryPreference = _context.getSharedPreferences("KioskMemoryPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = memoryPreference.edit();
        prefEditor.putLong(maxMemoryKey, size);
        prefEditor.commit();
    }

    public long getMaxMemory() {
        final SharedPreferences memoryPreference = _context.getSharedPreferences("KioskMemoryPreferences", Context.MODE_PRIVATE);
        return memoryPreference.getLong(maxMemoryKey, -1);
    }

    public float getMemoryDownlodedIssues() {
        return _memoryDownlodedIssues;
    }

    /**
     * _issueIdentifier is set on the executor thread so checkMemoryAfterDownload can exclude the
     * issue just downloaded. postExecute of the latest task clears it afterwards.
     */
    protected void checkMemoryWithIdentifier(final String identifier) {

        _task = new Task<Void, Void>(null) {

            @Override
            public Void doInBackground() {
                _issueIdentifier = identifier;
                checkMemoryAfterDownload();
                return null;
            }

            @Override
            public void postExecute(Void aVoid) {
                if (_task == this) {
                    _issueIdentifier = null;
                }
            }
        };

        _task.executeOnExecutor(_executor);
    }

    /**
     * Default candidate order when the host supplies none. Example: downloaded issues A (read), B
     * (unread, read date set) and C (unread, no read date) give [A, B, C], so read issues are
     * removed first. Within each group, the order comes from getIssuesWithIds sorted on readDate.
     */
    protected List<Issue> defaultArrayForCleanup() {
        List<String> downloadedZaves = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
        Set<String> downloadedWorkId = issueIdsOf(downloadedZaves);
        HashMap<String, Boolean> orderBy = new HashMap<String, Boolean>();
        orderBy.put("readDate", true);
        List<Issue> downloadIssues = _kkController.getIssuesWithIds(downloadedWorkId, orderBy);
        List<Issue> issuesRead = new ArrayList<Issue>();
        List<Issue> issuesUnreadWithDates = new ArrayList<Issue>();
        List<Issue> issuesUnreadWithNoDates = new ArrayList<Issue>();
        if (downloadIssues != null && downloadIssues.size() > 0) {
            for (Issue issue : downloadIssues) {
                if (issue.isRead()) {
                    issuesRead.add(issue);
                } else {
                    if (!issue.isRead() && issue.getReadDate() != null) {
                        issuesUnreadWithDates.add(issue);
                    } else if (!issue.isRead() && issue.getReadDate() == null) {
                        issuesUnreadWithNoDates.add(issue);
                    }
                }
            }

        }
        List<Issue> memoryArray = new ArrayList<Issue>();
        memoryArray.addAll(issuesRead);
        memoryArray.addAll(issuesUnreadWithDates);
        memoryArray.addAll(issuesUnreadWithNoDates);

        return memoryArray;
    }

    /**
     * Meant to run on the executor thread. Each host-listener call is wrapped in a runnable for
     * SafeHandler.postAndWaitInUI and its result is read right after, so every later step depends
     * on those runnables having run first.
     */
    public void checkMemoryAfterDownload() {
        final long memoryMaxLimitForIssues = getMaxMemory();
        // A limit of 0 or below, including the -1 default, skips the whole check and only clears
        // _issueIdentifier.
        if (memoryMaxLimitForIssues > 0) {
            //récupère la liste de tous les issues téléchargés + les issues lus
            final List<Issue> memoryArray = new ArrayList<Issue>();
            final List<Issue> eligibleProgramArray = new ArrayList<Issue>();
            if (_memoryControllerListener != null) {
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        eligibleProgramArray.addAll(_memoryControllerListener.eligibleIssuesForCleanup());
                    }
                });
            }

            // A non-empty host list replaces the default order entirely; an empty one falls back
            // to defaultArrayForCleanup.
            if (eligibleProgramArray.size() > 0) {
                memoryArray.addAll(eligibleProgramArray);
            } else {
                memoryArray.addAll(defaultArrayForCleanup());
            }

            if (memoryArray.size() > 0) {

                //remove current issue and the issues that cannot be suppressed before updating the memory
                final Issue currentIssue = _kkController.getIssue(_issueIdentifier);
                // Iterates a copy so that removing from memoryArray inside the loop does not
                // disturb the iteration.
                final List<Issue> searchInTable = new ArrayList<Issue>();
                searchInTable.addAll(memoryArray);
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        for (Issue issue : searchInTable) {
                            // Drops the issue whose id matches the just-downloaded one
                            // (case-insensitive), but only while there is more than one candidate.
                            // Example: candidates [X, Y] with current X give [Y]; candidates [X]
                            // stay [X] unless canSuppressIssue refuses X.
                            if (currentIssue != null && (currentIssue == null || currentIssue.getId().equalsIgnoreCase(issue.getId())) && searchInTable.size() != 1) {
                                memoryArray.remove(issue);
                            } else if (_memoryControllerListener != null && !_memoryControllerListener.canSuppressIssue(issue)) {
                                memoryArray.remove(issue);
                            }
                        }
                    }
                });

                _issuesAfterDownloadArray.clear();
                _issuesAfterDownloadArray.addAll(memoryArray);

                // Cleared here because the current issue has already been excluded from the
                // candidates.
                _issueIdentifier = null;

                //récupère les issues téléchargés
                List<String> downloadedZaves = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
                Set<String> downloadedWorkId = issueIdsOf(downloadedZaves);
                List<Issue> downloadIssues = _kkController.getIssuesWithIds(downloadedWorkId);

                if (downloadIssues != null && downloadIssues.size() > 0) {
                    //stock les issues et leur taille
                    HashMap<String, Float> issueSizeDictionary = new HashMap<String, Float>();
                    float memoryIssue = 0;
                    for (Issue issue : downloadIssues) {
                        float issueSize = sizeOf(issue);
                        // Issues with no bytes on disk are left out of both the map and the total.
                        if (issueSize > 0) {
                            issueSizeDictionary.put(issue.getId(), issueSize);
                            memoryIssue += issueSize;
                        }
                    }

                    _issuesSizeDictionary.clear();
                    _issuesSizeDictionary.putAll(issueSizeDictionary);
                    _memoryDownlodedIssues = memoryIssue;

                    //vérifie le limit de mémoire et supprime les issues
                    SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                        @Override
                        public void run() {
                            // When the host asks for permission, nothing is deleted in this
                            // branch. The host's own dialog is shown only if there is a candidate
                            // and the total exceeds the limit. Without a listener, or when it
                            // declines to ask, removeIssuesAfterCheckMemory runs at once.
                            if (_memoryControllerListener != null && _memoryControllerListener.askPermissionToRemoveOldIssues()) {
                                if (_issuesAfterDownloadArray.size() > 0 && _memoryDownlodedIssues > memoryMaxLimitForIssues) {
                                    //ask alert box to user
                                    _memoryControllerListener.askRemoveWithOwnDialog();
                                }
                            } else {
                                removeIssuesAfterCheckMemory();
                            }
                        }
                    });
                }
            }
        } else {
            //no memory checking required
            _issueIdentifier = null;
        }
    }

    /**
     * Recomputes only the total of downloaded sizes and leaves the candidates and the size map as
     * they are. A null or empty issue list resets the total to 0.
     */
    public void checkDownloadIssueSize() {
        //récupère les issues téléchargés
        List<String> downloadedZaves = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
        Set<String> downloadedWorkId = issueIdsOf(downloadedZaves);
        List<Issue> downloadIssues = _kkController.getIssuesWithIds(downloadedWorkId);

        if (downloadIssues != null && downloadIssues.size() > 0) {
            //stock les issues et leur taille
            HashMap<String, Float> issueSizeDictionary = new HashMap<String, Float>();
            float memoryIssue = 0;
            for (Issue issue : downloadIssues) {
                float issueSize = sizeOf(issue);
                if (issueSize > 0) {
                    issueSizeDictionary.put(issue.getId(), issueSize);
                    memoryIssue += issueSize;
                }
            }

            _memoryDownlodedIssues = memoryIssue;
        } else {
            _memoryDownlodedIssues = 0;
        }
    }


    /**
     * Deletes candidates in list order until the total is at or below the limit. Example: limit
     * 100, total 150, sizes 30, 40, 50. The first two are removed, leaving 80. A candidate
     * without an entry in _issuesSizeDictionary is removed without lowering the total.
     */
    public void removeIssuesAfterCheckMemory() {
        long maxMemoryLimit = getMaxMemory();
        List<Issue> deletedIssues = new ArrayList<Issue>();

        for (int i = 0; i < _issuesAfterDownloadArray.size() && _memoryDownlodedIssues > maxMemoryLimit; i++) {
            Issue issue = _issuesAfterDownloadArray.get(i);
            // Deletion runs on its own thread, so folders may still exist when listeners are
            // notified below. The total is lowered by the recorded size, not by a new measurement.
            removeDataForIssue(issue);
            Float issueSize = _issuesSizeDictionary.get(issue.getId());
            if (issueSize != null) {
                _memoryDownlodedIssues -= issueSize;
            }
            deletedIssues.add(issue);
        }
        notifyIssuesDeleted(deletedIssues);

        // Listeners are notified even when nothing was deleted.
        performUpdateIssueAfterCheckMemory();

        //delete everything
        _issueIdentifier = null;
        _issuesSizeDictionary.clear();
        _issuesAfterDownloadArray.clear();
    }

    protected void removeDataForIssue(final Issue issue) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFolders(issue);
            }
        });
        // Priority 4 is one below Thread.NORM_PRIORITY (5).
        thread.setPriority(4);
        thread.start();
    }


    protected void performUpdateIssueAfterCheckMemory() {
        for (MemoryUpdateListener memoryUpdateListener : _memoryUpdateListeners) {
            memoryUpdateListener.onMemoryUpdateIssue();
        }
    }

    /**
     * Returns a Sorted Map Issue : Long(fileSize)
     *
     * @param directory where zaves are.
     * @param comparator used to sort the issues; when null, the issues keep no particular order.
     * @return the downloaded issues mapped to their size on disk
     */
    public TreeMap<Issue, Long> getDownloadedIssuesAndSizes(String directory, Comparator<Issue> comparator) {
        // Default comparator (does nothing on the items)
        if (comparator == null) {
            comparator = new Comparator<Issue>() {
                @Override
                public int compare(Issue lhs, Issue rhs) {
                    return 0;
                }
            };
        }

        // The TreeMap automatically sort the keys.
        TreeMap<Issue, Long> result = new TreeMap<Issue, Long>(comparator);

        // Get Downloaded Issues
        List<String> downloadedZaves = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(directory);
        // Folder names can be source folders as well as issue ids. issueIdsOf maps them to issue
        // ids so each issue is looked up once.
        Set<String> downloadedWorkId = issueIdsOf(downloadedZaves);

        // Get Downloaded Issues Size
        List<Issue> downloadedIssues = _kkController.getIssuesWithIds(downloadedWorkId);
        // sizeOf sums every folder of the issue, so an issue downloaded under several source
        // folders gets their combined size.
        for (Issue issue : downloadedIssues) {
            result.put(issue, sizeOf(issue));
        }

        // TEST LOGS
        for (Map.Entry<Issue, Long> entry : result.entrySet()) {
            String header = "  * " + entry.getKey().getId() + " " + new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).format(entry.getKey().getPublicationDate()) + " :  " + entry.getValue() + " bit";
        }

        return result;
    }

    /**
     * Delete old issues according to the maxMemory limitation
     *
     * @param directory where zaves are.
     */
    public void cleanIssues(String directory) {
        // Uses dateComparator, so the walk in the next overload keeps the newest issues and
        // deletes the oldest first.
        cleanIssues(directory, dateComparator);
    }

    /**
     * Shared by both cleanIssues overloads: while one run is in progress, any other call returns
     * at once without being queued.
     */
    private boolean cleaning = false;
    private Comparator<Issue> dateComparator;

    /**
     * Delete old issues according to the maxMemory limitation
     *
     * @param directory  where zaves are.
     * @param comparator used to sort which zave will remove first
     */
    public void cleanIssues(final String directory, final Comparator<Issue> comparator) {
        if (cleaning) {
            return;
        }
        // Set on the calling thread before the AsyncTask starts, and cleared in onPostExecute on
        // the UI thread.
        cleaning = true;

        new AsyncTask<Void, Void, Void>() {
            private List<Issue> issuesToDelete;

            @Override
            protected Void doInBackground(Void... voids) {

                long maxMemory = getMaxMemory();
                issuesToDelete = new ArrayList<Issue>();

                // Walks issues in reverse comparator order, adding up sizes. Once the running total
                // passes the limit, every issue earlier in comparator order is deleted. Example:
                // limit 100, sizes 60, 30, 20, 10. Totals are 10, 30, 60, 120, so the first is
                // deleted.
                if (maxMemory > 0) {
                    long memorySize = 0;
                    // descendingMap walks from the last key in comparator order, which is newest
                    // first with dateComparator.
                    for (Map.Entry<Issue, Long> entry : getDownloadedIssuesAndSizes(directory, comparator).descendingMap().entrySet()) {
                        memorySize += entry.getValue();
                        if (memorySize > maxMemory) {
                            // This removes the issue's folders under KioskConstants, not the given
                            // directory. Every issue past the limit is reported, whether or not
                            // the delete succeeded.
                            deleteFolders(entry.getKey());
                            issuesToDelete.add(entry.getKey());
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cleaning = false;
                notifyIssuesDeleted(issuesToDelete);
            }
        }.execute();

    }

    /**
     * Delete issues at @param directory according to the given @param filter
     *
     * @param directory where zaves are.
     * @param filter    which zave will be remove
     */
    public void cleanIssues(final String directory, final IssueFilter filter) {
        if (cleaning) {
            return;
        }
        cleaning = true;

        new AsyncTask<Void, Void, Void>() {

            private List<Issue> issuesToDelete;

            @Override
            protected Void doInBackground(Void... voids) {
                issuesToDelete = new ArrayList<Issue>();
                // A null filter deletes nothing but still reports an empty list.
                if (filter != null) {
                    // Visits issues oldest first through dateComparator. Unlike the size-based
                    // overload, it reports only issues whose folders were all deleted.
                    for (Map.Entry<Issue, Long> entry : getDownloadedIssuesAndSizes(directory, dateComparator).entrySet()) {
                        if (filter.accept(entry.getKey())) {
                            boolean deleted = deleteFolders(entry.getKey());
                            if (deleted) {
                                issuesToDelete.add(entry.getKey());
                                String header = "issue deleted : " + entry.getKey().getId();
                            } else {
                                String header = "error when deleting issue : " + entry.getKey().getId();
                            }
                        } else {
                            String header = "issue ignored : " + entry.getKey().getId();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                cleaning = false;
                notifyIssuesDeleted(issuesToDelete);
            }
        }.execute();

    }

    /**
     * The issues of the download folders, each once: a folder is named by the issue id, or by one
     * of the issue's sources as IssueController names it (see folderNamesOf).
     */
    private Set<String> issueIdsOf(List<String> zaveIds) {
        // Starts from the raw folder names, so names that match no issue also stay in the set,
        // then adds the id of each issue with at least one folder in the list. Example: folders
        // ["A", "s1"], where s1 is a source folder of issue B, give {"A", "s1", "B"}.
        Set<String> issueIds = new HashSet<String>(zaveIds);
        for (Issue issue : _kkController.getAllIssues())
            if (!Collections.disjoint(zaveIds, folderNamesOf(issue)))
                issueIds.add(issue.getId());
        return issueIds;
    }

    /**
     * The folders the issue is downloaded into: the one IssuesController names by the issue id,
     * and those IssueController names by the issue's sources.
     */
    private static List<String> folderNamesOf(Issue issue) {
        List<String> names = new ArrayList<String>();
        names.add(issue.getId());
        // Source folder names come from IssueController.getZaveId, so they must match the names
        // the downloads were saved under.
        for (Source source : CollectionsUtils.collectionToList(issue.getForeignSources()))
            names.add(IssueController.getZaveId(issue, source.getId()));
        return names;
    }

    /** The size of the issue's folders. */
    private long sizeOf(Issue issue) {
        long size = 0;
        for (String name : folderNamesOf(issue))
            size += ZaveDownloadManager.getInstance(_context).getSize(name);
        return size;
    }

    /** @return whether the issue's folders are all gone */
    private boolean deleteFolders(Issue issue) {
        boolean deleted = true;
        for (String name : folderNamesOf(issue))
            deleted &= FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context, name));
        return deleted;
    }

    private void notifyIssuesDeleted(List<Issue> issues) {
        // Without a listener, deletions are not reported anywhere.
        if (_memoryControllerListener != null)
            _memoryControllerListener.onIssuesDeleted(issues);
    }

    @Override
    public void onFirstPartCompleted(String identifier, boolean isFirstPartCompleted) {

    }

    @Override
    public void onProgressChanged(String identifier, int currentSize, int totalSize) {

    }

    @Override
    public void onCanceled(String identifier) {

    }

    /**
     * The finished identifier may be a source folder name. issueIdsOf resolves it to its issue,
     * and that issue's id is used for the check.
     */
    @Override
    public void onCompleted(final String identifier) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            Issue issue;

            @Override
            protected Void doInBackground(Void... voids) {
                List<Issue> issues = _kkController.getIssuesWithIds(issueIdsOf(Collections.singletonList(identifier)));
                // Takes the first issue found; if the name matches none, no check is queued.
                issue = issues.isEmpty() ? null : issues.get(0);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Queued from onPostExecute, so the check is submitted from the UI thread onto the
                // shared executor.
                if (issue != null)
                    checkMemoryWithIdentifier(issue.getId());
            }
        };
        task.execute(null, null, null);
    }

    @Override
    public void onExceptionOccurred(String identifier, Exception exception) {

    }

    /**
     * Decides, one issue at a time, whether cleanIssues(directory, filter) deletes it.
     */
    public interface IssueFilter {
        boolean accept(Issue issue);
    }

    /**
     * Lets the host choose the issues to remove and ask the user before they are removed.
     */
    public interface MemoryControllerListener {
        /**
         * Ordered list of removal candidates; when non-empty, it replaces defaultArrayForCleanup's
         * order.
         */
        List<Issue> eligibleIssuesForCleanup();

        /**
         * Returning false keeps the issue out of the candidates even when the total is over the
         * limit.
         */
        boolean canSuppressIssue(Issue issue);

        /**
         * Returning true hands the decision to the host through askRemoveWithOwnDialog instead of
         * an immediate removal.
         */
        boolean askPermissionToRemoveOldIssues();

        void askRemoveWithOwnDialog();

        /**
         * Receives the issues removed by any removal path; the list may be empty.
         */
        void onIssuesDeleted(List<Issue> issues);
    }
}
