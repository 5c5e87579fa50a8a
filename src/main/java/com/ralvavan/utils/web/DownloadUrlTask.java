/*
 * Downloads one URL over HTTP GET into the destination file and returns that file's path as a
 * one-element array, or null when cancelled. process prepares the folder and checks the status
 * code. When the length is known it also checks the free space. It then copies the body in 8 KB
 * chunks, polling isCancelled and publishing percentages as it goes. The boolean complete is set
 * only when the stream ends, and the finally block deletes the file whenever it is still false,
 * which covers thrown errors and cancellation alike.
 */
package com.ralvavan.utils.web;

import android.content.Context;

import com.ralvavan.exceptions.ConnectionLostException;
import com.ralvavan.exceptions.NotEnoughSpaceException;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.R;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task downloading an url (HTTP GET) into a file, publishing its progress in percent.<br/>
 * The result is the path of the downloaded file, handed on to the next linked task (an
 * {@link com.ralvavan.zip.UnzipTask} for instance).
 */
public class DownloadUrlTask extends Task<String, SimpleProgress, String[]> {

    /**
     * 0x2000 is 8192 bytes read per loop turn, so cancellation is checked at least once per 8 KB.
     */
    private static final int DEFAULT_BUFFER_SIZE = 0x2000;

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int REQUEST_TIME_OUT = 20000;

    private Context _context;

    private String _url;

    private String _destPath;

    public DownloadUrlTask(Context context, String url, String destPath) {
        _context = context;
        _url = url;
        _destPath = destPath;
    }

    public String getUrl() {
        return _url;
    }

    /**
     * A partly written file is deleted when the download fails or is cancelled.
     */
    @Override
    protected String[] process(String param) throws Exception {
        File destFile = new File(_destPath);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading), "", 0));

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean complete = false;
        try {
            connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(REQUEST_TIME_OUT);
            connection.setReadTimeout(REQUEST_TIME_OUT);
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(_context.getString(R.string.download_error_unhandled_http_code) + " (" + responseCode + ")");
            }

            long total = connection.getContentLength();
            // Needs strictly more usable space than the announced length, so 10 MB free for a 10
            // MB body still throws. With an unknown length (-1) the check is skipped.
            if (total > 0 && parent != null && parent.getUsableSpace() <= total) {
                throw new NotEnoughSpaceException(_context);
            }

            inputStream = connection.getInputStream();
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            long downloaded = 0;
            int lastProgress = 0;
            int read;
            // Cancellation leaves the loop with complete still false, so the file is deleted and
            // null returned.
            while (!isCancelled()) {
                try {
                    read = inputStream.read(buffer);
                } catch (IOException e) {
                    // Read failures during the transfer surface as ConnectionLostException rather
                    // than the raw IOException.
                    throw new ConnectionLostException(_context);
                }
                if (read == -1) {
                    complete = true;
                    break;
                }
                outputStream.write(buffer, 0, read);
                downloaded += read;

                // Progress is published only when the percentage changes.
                if (total > 0) {
                    // Example: 8192 of 100000 bytes gives 819200 / 100000 = 8. The multiplication
                    // is done in long, so large files do not overflow it.
                    int progress = (int) (downloaded * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(new SimpleProgress(null, downloaded + " / " + total, progress));
                    }
                }
            }
            outputStream.flush();

            // A stream that ends before the announced length counts as a lost connection; complete
            // is reset first so the finally block deletes the short file.
            if (complete && total > 0 && downloaded < total) {
                complete = false;
                throw new ConnectionLostException(_context);
            }
        } finally {
            // Runs on every path, including the exceptions above, so the streams and the
            // connection are closed before any delete.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
            if (!complete) {
                destFile.delete();
            }
        }

        if (!complete) {
            // cancelled: no result for the next task
            return null;
        }

        publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_download_finished), "", 100));
        return new String[] { _destPath };
    }
}
