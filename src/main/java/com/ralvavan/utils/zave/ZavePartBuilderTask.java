/*
 * Builds a chain of download-then-unzip tasks for every part of a zave that is not yet extracted,
 * and reports how much of the zave is already on disk. The part list comes from ZavePartPersistor,
 * and the directory names inside the parts folder record which part ids are done. process links
 * each part's download to its unzip and chains every pair after the previous unzip. It then
 * appends a final task that writes a ".downloaded" marker in the zave folder. Parts already
 * extracted add their share to the global progress at once; _lastUnzipTask holds the tail of the
 * chain, so parts are linked strictly in list order.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ZavePartBuilderTask extends Task<String, SimpleProgress, String> {

    private String _downloadUrl;
    private String _zavePath;
    private Context _context;
    private UnzipTask _lastUnzipTask;
    private List<ZavePart> _parts;
    private String _firstPart;
    private int _totalProgress;

    public ZavePartBuilderTask(Context context, String zavePath, String downloadUrl) {
        this(context, zavePath, downloadUrl, null);
    }

    public ZavePartBuilderTask(Context context, String zavePath, String downloadUrl, Task<String[], ?, ?> previousTask) {
        this._context = context;
        this._zavePath = zavePath;
        Uri selectedUri = Uri.parse(downloadUrl);
        if (!TextUtils.isEmpty(downloadUrl)) {
            this._downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf(selectedUri.getLastPathSegment()));
        }
    }

    public void setFirstDownloadedPart(String firstPart) {
        _firstPart = firstPart;
    }

    private static boolean isInsideFolder(File folder, File child) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String childPath = child.getCanonicalPath();
        // Adding the separator stops a sibling such as "/data/parts2" from matching "/data/parts";
        // canonical paths resolve ".." before the comparison.
        return childPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }

    private static void deleteRecursively(File target) {
        // listFiles gives null for a plain file, so the recursion ends there and each entry is
        // deleted after its children.
        File[] children = target.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        target.delete();
    }

    private void parseParts() {
        // Loads the parts only when none were set. A list given through setParts is written to the
        // zave folder instead, but saveParts keeps any list file that already exists.
        if (_parts == null) {
            _parts = ZavePartPersistor.getParts(_zavePath);
        } else {
            ZavePartPersistor.saveParts(_zavePath, _parts);
        }
    }

    public void setParts(List<ZavePart> parts) {
        _parts = parts;
    }

    /**
     * Return the folder holding the extracted parts of the given zave.
     */
    protected String getZavePartsFolderPath(String zaveFolderPath) {
        return ZaveDownloadManager.createZavePartFolder(zaveFolderPath);
    }

    public boolean hasPendingTask() {
        parseParts();
        // A part counts as done when an entry named by its id exists in the parts folder.
        String promoPath = getZavePartsFolderPath(_zavePath);

        File file = new File(promoPath);
        // A missing folder or an unknown part list both mean work remains.
        if (!file.exists()) {
            return true;
        } else if (_parts == null) {
            return true;
        } else {
            List<String> idDownloaded = new ArrayList<String>(Arrays.asList(file.list()));
            for (ZavePart part : _parts) {
                if (!idDownloaded.contains(part.getId())) {
                    return true;
                }
            }
            return false;
        }

    }

    public float getCompletionPercent() {
        parseParts();

        float downloadPercent = 0;

        if (!TextUtils.isEmpty(_zavePath)) {
            String promoPath = getZavePartsFolderPath(_zavePath);
            List<String> idDownloaded = new ArrayList<String>();

            File file = new File(promoPath);
            if (file.exists()) {
                idDownloaded = new ArrayList<String>(Arrays.asList(file.list()));

                if (_parts != null && _parts.size() > 0) {
                    for (ZavePart part : _parts) {
                        if (idDownloaded.contains(part.getId())) {
                            if (part.getZavePartSize() > 0 && part.getZaveSize() > 0) {
                                // Each extracted part adds its share of the whole zave in percent;
                                // e.g. a 30 MB part of a 120 MB zave adds 25. Without sizes it
                                // adds an even share of _totalProgress, e.g. 100 over 4 parts adds
                                // 25.
                                downloadPercent += (part.getZavePartSize() * 100) / (part.getZaveSize() * 1.0f);
                            } else {
                                downloadPercent += _totalProgress / (_parts.size() * 1.0f);
                            }
                        }
                    }
                }
            }
        }
        return downloadPercent;
    }

    public void setTotalProgress(int totalProgress) {
        _totalProgress = totalProgress;
    }

    /**
     * Runs when an unzip fails: it deletes that unzip's target folder, so the part id no longer
     * shows as extracted. Any error during the cleanup is swallowed.
     */
    GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> arg) {
            try {
                if (sender instanceof UnzipTask) {
                    String zavePartDirectoryPath = ((UnzipTask) sender).getTargetPath();
                    File zaveFile = new File(zavePartDirectoryPath);
                    deleteRecursively(zaveFile);
                }
            } catch (Exception e) {
            }

        }
    };

    class Part {
        String _id, _partName;
    }

    FileFilter dirFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }

            return false;
        }
    };

    @Override
    protected String process(String param) throws Exception {
        parseParts();

        if (_parts != null) {
            // Default weights for parts without a zave size. They count two tasks per part over
            // _totalProgress, e.g. 100 over 2 parts gives 25 per task.
            final int numberOfTask = _parts.size() * 2;
            double taskProgress = (_totalProgress / (numberOfTask * 1.0));
            double downloadTaskProgress = 1.9 * taskProgress;
            double unzipTaskProgress = 0.1 * taskProgress;

            final String promoPath = getZavePartsFolderPath(_zavePath);
            File file = new File(promoPath);
            List<String> idDownloaded = null;
            int numberOfPartDownloaded = 0;
            if (file.exists()) {
                idDownloaded = new ArrayList<String>(Arrays.asList(file.list()));
            }

            DownloadUrlTask firstPartToDownload = null;
            for (final ZavePart part : _parts) {
                if (part.getZaveSize() > 0) {
                    // With a zave size, the part's percent of the zave is split 90/10 between
                    // download and unzip; e.g. a 25% part gives 22.5 and 2.5. These values carry
                    // over to later parts that have no size.
                    double partProgress = (part.getZavePartSize() * 100) / (part.getZaveSize() * 1.0f);
                    downloadTaskProgress = 0.9 * partProgress;
                    unzipTaskProgress = 0.1 * partProgress;
                }
                String partID = part.getId();

                if (!idDownloaded.contains(partID)) {
                    String partName = part.getPartName();
                    // The zip goes into a shared "zip" subfolder under its part name. Extraction
                    // goes into a folder named by the part id, which is what hasPendingTask and
                    // getCompletionPercent look for.
                    String urlPath = _downloadUrl + partName;
                    String zavePartsZippedFileFolderPath = promoPath + File.separator + "zip" + File.separator;
                    String zavePartsZippedFilePath = zavePartsZippedFileFolderPath + partName;
                    String zavePartsUnzippedFileFolderPath = promoPath + File.separator + partID;

                    // A part whose name or id resolves outside its folder, for example through
                    // "..", is skipped, and no task is queued for it.
                    if (!isInsideFolder(new File(zavePartsZippedFileFolderPath), new File(zavePartsZippedFilePath))
                            || !isInsideFolder(new File(promoPath), new File(zavePartsUnzippedFileFolderPath))) {
                        continue;
                    }

                    File zippedFileFolder = new File(zavePartsZippedFileFolderPath);
                    if (!zippedFileFolder.exists()) {
                        zippedFileFolder.mkdirs();
                    }

                    File unzippedFileFolder = new File(zavePartsUnzippedFileFolderPath);
                    // If the extraction folder already exists by now, no tasks are queued for this
                    // part.
                    if (!unzippedFileFolder.exists()) {

                        final DownloadUrlTask downloadTask = new DownloadUrlTask(_context, urlPath, zavePartsZippedFilePath);
                        downloadTask.setProgressWeight(downloadTaskProgress);
                        // The tag map is created if absent, then holds the part id and URL this
                        // task handles.
                        if (downloadTask.getTag() == null) {
                            downloadTask.setTag(new HashMap<String, String>());
                        }
                        ((HashMap<String, String>) downloadTask.getTag()).put("partId", partID);
                        ((HashMap<String, String>) downloadTask.getTag()).put("urlPath", urlPath);

                        final UnzipTask unzipTask = new UnzipTask(_context, zavePartsZippedFilePath, zavePartsUnzippedFileFolderPath, true);
                        unzipTask.setProgressWeight(unzipTaskProgress);
                        if (unzipTask.getTag() == null) {
                            unzipTask.setTag(new HashMap<String, String>());
                        }
                        ((HashMap<String, String>) unzipTask.getTag()).put("partId", partID);
                        ((HashMap<String, String>) unzipTask.getTag()).put("urlPath", urlPath);

                        // The listener is kept in a field of this builder, so it lives as long as
                        // the builder does.
                        unzipTask.addWeakExceptionListener(_exceptionListener);

                        // Remembers the download of the part named by setFirstDownloadedPart.
                        if (!TextUtils.isEmpty(_firstPart) && _firstPart.equals(partID)) {
                            firstPartToDownload = downloadTask;
                        }

                        // Linking runs on the handler and blocks until it is done, so
                        // _lastUnzipTask is set before the next part is handled. The first pair
                        // hangs off this task and each later pair hangs off the previous unzip,
                        // giving download1, unzip1, download2, unzip2 and so on.
                        SafeHandler.getInstance().postAndWait(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadTask.linkedTo(unzipTask, true);
                                        if (_lastUnzipTask == null) {
                                            linkedTo(downloadTask);
                                        } else {
                                            _lastUnzipTask.linkedTo(downloadTask);
                                        }
                                        _lastUnzipTask = unzipTask;
                                    }
                                });
                    }
                    // Le download de la part prioritaire
                    if (firstPartToDownload != null) {
                        // Passes the priority download to setPlayBackHead. Once it is found, every
                        // later iteration passes the same task again.
                        setPlayBackHead(firstPartToDownload);
                    }

                } else {
                    // An already extracted part credits both of its weights straight to the global
                    // progress.
                    getGlobalProgress().addGlobalProgress(downloadTaskProgress + unzipTaskProgress);
                    numberOfPartDownloaded++;
                }
            }

            // Ajoute un tache factice chargé de créé le fichier .downloaded,
            // une fois les autres tâches terminées
            if (_lastUnzipTask != null) {
                // The marker task is linked after the last unzip, so it runs only after every
                // queued part is done.
                SafeHandler.getInstance().postAndWait(new Runnable() {

                    @Override
                    public void run() {
                        _lastUnzipTask.linkedTo(new Task<String, SimpleProgress, String[]>() {

                            @Override
                            protected String[] process(String param) throws Exception {
                                // Creates the marker only if it is absent; the task returns no
                                // result.
                                File downloadedFile = new File(_zavePath + File.separator + ".downloaded");

                                if (!downloadedFile.exists()) {
                                    downloadedFile.createNewFile();

                                }
                                return null;
                            }

                        });
                    }
                });
            }

            // When every part was already extracted no task is queued, so the marker is written
            // here directly. An empty part list writes nothing.
            if (numberOfPartDownloaded > 0 && _parts != null && numberOfPartDownloaded == _parts.size()) {
                File downloadedFile = new File(_zavePath + File.separator + ".downloaded");
                if (!downloadedFile.exists()) {
                    downloadedFile.createNewFile();
                }
            }
        }
        return null;
    }

}
