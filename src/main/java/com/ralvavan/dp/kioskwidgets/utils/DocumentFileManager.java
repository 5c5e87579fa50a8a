package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.model.DocumentFileItem;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Class used to download and get file from the document directory.
 */
public class DocumentFileManager {

    private static DocumentFileManager instance;

    /**
     * Static and set once from the first context's external cache dir; getExternalCacheDir can
     * return null when external storage is unavailable.
     */
    public static String DOCUMENT_PATH_DIR = null;
    private Context context;

    /**
     * One shared single-thread executor, so downloads run one after another in submission order.
     */
    private static IExecutor downloadExecutor = new SingleThreadExecutor();

    private Task<DocumentFileItem, Void> downloadTask;

    /**
     * Holds identifiers of queued or running downloads; a plain list, accessed from the caller and
     * from postExecute.
     */
    List<String> pendingDownloads = new ArrayList<String>();

    private DocumentFileManager(Context context) {
        if (context != null) {
            this.context = context;
            if (DOCUMENT_PATH_DIR == null) {
                DOCUMENT_PATH_DIR = this.context.getExternalCacheDir().getAbsolutePath() + File.separator;
            }
        }
    }

    public static DocumentFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentFileManager(context);
        }
        return instance;
    }

    /**
     * Return the absolute path of the document with the given name.
     *
     * @param name document name
     * @return the path, or an empty string if the name is empty
     */
    public String documentFilePath(String name) {
        return TextUtils.isEmpty(name) ? "" : DOCUMENT_PATH_DIR + name;
    }

    /**
     * Check if the given document name ( with extension )
     * exist in the document directory.
     *
     * @param documentName the document name
     * @return true if exist , false either
     */
    public boolean documentFileExist(String documentName) {
        if (TextUtils.isEmpty(documentName)) {
            return false;
        } else {
            String path = documentFilePath(documentName);
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else return false;
        }
    }

    /**
     * Return true if the current document is on the download queue
     * (or if the identifier is empty).
     */
    public boolean isPendingDownload(String identifier) {
        // An empty identifier counts as pending, matching downloadFile, which refuses it.
        return (TextUtils.isEmpty(identifier) || pendingDownloads.contains(identifier));
    }

    /**
     * Asynchronously download a document with a given URL.
     * The document download is done in background, and the file is saved in the
     * document directory.
     *
     * @param identifier, might be issue ID, store ID, ...
     * @param fileName,   the fileName to store.
     * @param url,        the url of the document to download.
     * @return false if the identifier is empty or already pending, true otherwise.
     */
    public boolean downloadFile(String identifier, String fileName, String url) {

        // Check if downloading is already running.
        if (TextUtils.isEmpty(identifier) || pendingDownloads.contains(identifier)) {
            // A duplicate request returns false and queues nothing.
            return false;
        }

        // All parameters are required to start a download.
        if (!TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(url)) {

            // Save data item.
            DocumentFileItem item = new DocumentFileItem(identifier, fileName, url);

            // Add to pending list
            pendingDownloads.add(item.getIdentifier());

            // Run Download Task.
            downloadTask = new Task<DocumentFileItem, Void>(item) {
                @Override
                public Void doInBackground() {

                    try {
                        URL url = new URL(_data.getURL());
                        File file = new File(DOCUMENT_PATH_DIR + _data.getFileName());

                        // An existing file is never replaced, so a changed URL for the same file
                        // name is not fetched again.
                        if (!file.exists()) {
                            InputStream inputStream = url.openConnection().getInputStream();

                            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                            // Grows from 50 bytes, so the whole document sits in memory before
                            // being written.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            int current = 0;
                            while ((current = bufferedInputStream.read()) != -1) {
                                baf.append((byte) current);
                            }

                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            fileOutputStream.write(baf.toByteArray());
                            fileOutputStream.close();

                            bufferedInputStream.close();
                            inputStream.close();
                        }

                    } catch (IOException e) {

                    }

                    return null;
                }

                /**
                 * Remove this file from the queue.
                 */
                @Override
                public void postExecute(Void aVoid) {
                    // Removing the identifier lets the same document be requested again, whether
                    // the download worked or the IOException was swallowed.
                    pendingDownloads.remove(_data.getIdentifier());
                }
            };

            // Run task on background thread.
            downloadTask.executeOnExecutor(downloadExecutor);
        }
        // Also true when fileName or url is empty, even though no download was started.
        return true;
    }
}
