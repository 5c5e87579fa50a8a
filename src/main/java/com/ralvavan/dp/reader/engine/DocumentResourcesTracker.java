/*
 * Tracks the download and unzip of a document's resource parts and marks pages and the whole
 * document as having resources available. The constructor finds the running task whose tag's
 * KeyIssueID matches, hands it to the task manager's putFirst, attaches weak progress and
 * completion listeners, records pending download tasks per part from the linked-task chain, then
 * scans the part folders already on disk. completedPartsCount and countedPartIds are shared by the
 * completion listener and the disk scan, so each part is counted once. When the count equals the
 * number of parts, the document status is set to available.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.GlobalProgress;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class DocumentResourcesTracker {

    /**
     * The task whose tag's KeyIssueID matched; stays null when no running task matches.
     */
    public Task<?, ?, ?> currentTask;
    /**
     * Download tasks keyed by partId. Entries are removed when a part is found on disk or finishes
     * unzipping, and the map is cleared once every part is complete.
     */
    public HashMap<String, Task<?, ?, ?>> pendingTasks = new HashMap<String, Task<?, ?, ?>>();

    int completedPartsCount = 0;
    /**
     * Holds the partIds already added to completedPartsCount, so the disk scan and the unzip
     * listener never count the same part twice.
     */
    private final HashSet<String> countedPartIds = new HashSet<String>();
    AVEDocument document;
    long lastProgressTime = 0;
    private String keyIssueId;
    private Context context;

    GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {
        public void performed(Object sender, EventArgs<GlobalProgress> e) {
            GlobalProgress global = e.getValue1();
            Task<?, ?, ?> source = (Task<?, ?, ?>) sender;

            long uptimeMillis = SystemClock.uptimeMillis();

            // Progress events are throttled: one is handled only if more than 500 ms have passed
            // since the last handled one, and skipped events are not replayed.
            if (uptimeMillis - lastProgressTime > 500) {
                lastProgressTime = uptimeMillis;


                if (global.getProgress() instanceof SimpleProgress) {
                    SimpleProgress progress = (SimpleProgress) global.getProgress();
                    double resourcesPartialProgress = 0;

                    // A download maps 0–100 onto 0–66.67 (60 becomes 40); an unzip adds
                    // percent/2.5 to 66.67 (50 becomes 86). The page value is truncated to int
                    // below.
                    if (source instanceof DownloadUrlTask) {
                        resourcesPartialProgress = progress.getProgress().intValue() / ((float) 1.5);
                    } else {
                        resourcesPartialProgress = (66.666666f + (float) progress.getProgress().intValue() / (float) 2.5);
                    }

                    // A task without a tag returns here, so it also skips the document-level
                    // update further down.
                    HashMap<String, ?> tag = (HashMap<String, ?>) source.getTag();
                    if (tag == null) {
                        return;
                    }

                    String partId = (String) tag.get("partId");

                    if (!TextUtils.isEmpty(partId)) {
                        List<Page> pages = document.getPart(partId);
                        if (pages != null) {

                            for (Page page : pages) {
                                page.getStatus().setResourcesProgress((int) resourcesPartialProgress);
                            }
                        }
                    }
                    AVEDocumentStatus documentStatus = document.getDocumentStatus();
                    // Compute global progress of current task
                    int resourcesProgress = -1;

                    if (!source.isCancelled()
                            && global.getProgress() instanceof SimpleProgress) {
                        // The current sub-task's share plus the finished share. With progress 50,
                        // weight 1, size 4 and global progress 2: 12.5 + 25 * 2 + 0.5 = 63, and
                        // the 0.5 makes the int cast round.
                        double weightProgress = ((SimpleProgress) global.getProgress())
                                .getProgress().intValue()
                                * source.getProgressWeight()
                                / global.size();
                        double globalProgress = global.getGlobalProgress();
                        double progressWithSubQueues = weightProgress
                                + (100 / global.size()) * globalProgress + 0.5;

                        if (progressWithSubQueues > 100) {
                            progressWithSubQueues = 100;
                        }

                        resourcesProgress = (int) progressWithSubQueues;
                    }

                    documentStatus.setResourcesProgress(resourcesProgress);
                }
            }
        }
    };

    SimpleEvent globalCompleteListener = new SimpleEvent() {
        public void performed(Object sender) {
            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;

            // Only unzip completions count a part as done; a download completing alone changes
            // nothing here.
            if (task instanceof UnzipTask) {
                HashMap<String, ?> tag = (HashMap<String, ?>) task.getTag();
                if (tag == null) {
                    return;
                }

                String partId = (String) tag.get("partId");
                pendingTasks.remove(partId);

                // The count is shared with checkExistingResources. A part already counted there
                // is not counted again when it is unzipped.
                if (countedPartIds.add(partId)) {
                    completedPartsCount++;
                }
                // The whole document becomes available only when every part has been counted,
                // whether here or by checkExistingResources.
                if (document.getParts().size() == completedPartsCount) {
                    AVEDocumentStatus documentStatus = document.getDocumentStatus();
                    documentStatus.setResourcesAvailable(true);
                    pendingTasks.clear();
                }

                // A page is flagged only if its resources file actually exists after the unzip.
                List<Page> pages = document.getPart(partId);
                if (pages != null) {
                    for (Page page : pages) {

                        String resourcesPath = page.getResourcesPath();
                        File resourceFile = new File(resourcesPath);
                        if (resourceFile.exists()) {
                            page.getStatus().setResourcesAvailable(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Used by checkExistingResources so that each subfolder name is read as a partId.
     */
    FileFilter directoryFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };

    public DocumentResourcesTracker(Context context, AVEDocument document, String keyIssueId) {
        this.document = document;
        this.context = context;
        this.keyIssueId = keyIssueId;

        Iterator<?> taskIterator = TasksManagerProxy.getInstance(context)
                .getTasks();
        Task<?, ?, ?> task = null;
        boolean isTaskFound = false;
        // The scan stops at the first task whose tag matches keyIssueId.
        while (taskIterator.hasNext() && !isTaskFound) {
            Task<?, ?, ?> newTask = (Task<?, ?, ?>) taskIterator.next();

            HashMap<String, String> hash = (HashMap<String, String>) newTask
                    .getTag();

            // Every task inspected before the match must carry a tag with a KeyIssueID entry, or
            // this line throws.
            if (hash.get("KeyIssueID").equals(this.keyIssueId)) {
                task = newTask;
                currentTask = task;
                TasksManagerProxy.getInstance(this.context).putFirst(currentTask);

                isTaskFound = true;
            }
        }

        if (currentTask != null) {
            // Removing before adding keeps the same listener object from being registered twice on
            // the task.
            currentTask.removeWeakGlobalCompleteListener(globalCompleteListener);
            currentTask.removeWeakGlobalProgressListener(globalProgressListener);

            currentTask.addWeakGlobalCompleteListener(globalCompleteListener);
            currentTask.addWeakGlobalProgressListener(globalProgressListener);

            collectDownloadTasks(task);
        }

        // Runs even when no task was found, so parts already on disk still count toward
        // completion.
        checkExistingResources();
    }

    private void collectDownloadTasks(Task<?, ?, ?> topTask) {
        if (topTask != null) {
            // Recursion comes first, so linked tasks are collected even when this task has no tag.
            collectDownloadTasks(topTask.getLinkedTask());

            HashMap<String, ?> tag = (HashMap<String, ?>) topTask.getTag();
            if (tag == null) {
                return;
            }

            String partId = (String) tag.get("partId");
            if (!TextUtils.isEmpty(partId)
                    && topTask instanceof DownloadUrlTask) {

                // Only DownloadUrlTask instances with a non-empty partId are tracked as pending.
                pendingTasks.put(partId, topTask);
            }
        }
    }

    /**
     * Scan all parts of document to check which part have resources available.
     */
    private void checkExistingResources() {
        String resourcesPathFolder = ZaveDownloadManager.createZavePartFolder(document.getDocumentPath());
        File resourcesFolder = new File(resourcesPathFolder);

        // force document resources to available
        // will be reset to false below if some parts are still missing resources
        document.getDocumentStatus().setResourcesAvailable(true);

        if (resourcesFolder.exists()) {
            File[] directories = resourcesFolder.listFiles(directoryFilter);

            for (File directory : directories) {
                String partId = directory.getName();
                List<Page> pages = document.getPart(partId);
                if (pages != null) {
                    boolean anyPageExists = false;

                    for (Page page : pages) {
                        String resourcesPath = page.getResourcesPath();
                        File resourceFile = new File(resourcesPath);
                        if (resourceFile.exists()) {
                            page.getStatus().setResourcesAvailable(true);
                            // A part leaves the pending map as soon as any one of its page files
                            // exists.
                            pendingTasks.remove(partId);
                            anyPageExists = true;
                        }
                    }
                    // A folder that matches a known part is counted, like for the pending map, only
                    // when one of its page files exists.
                    if (anyPageExists && countedPartIds.add(partId)) {
                        completedPartsCount++;
                    }
                }
            }

        }

        // For example, with 5 parts and 3 counted, resources stay unavailable until the unzip
        // listener counts the other two.
        if (document.getParts().size() != completedPartsCount) {
            // still missing some parts resources
            document.getDocumentStatus().setResourcesAvailable(false);
        }
    }
}
