package com.ralvavan.zip;

import org.apache.commons.io.IOUtils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.ralvavan.exceptions.NotEnoughSpaceException;
import com.ralvavan.exceptions.UnzipException;
import com.ralvavan.utils.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.FileUtils;
import com.ralvavan.utils.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Task to unzip a file.
 */
public class UnzipTask extends Task<String[], SimpleProgress, String> {

    private static final int DEFAULT_BUFFER_SIZE = 0x1000; // 4Ko

    private Context _context;

    private String _zipPath;
    private String _targetPath;

    private boolean _deleteZipIfSuccess;
    private boolean _keepTarget;

    private int _nbrTotalFilesFromZip = 0;
    private long _totalByteFromZip = 0;

    public UnzipTask(Context context, String zipPath, String targetPath,
            boolean deleteZipIfSuccess) {
        this(context, zipPath, targetPath, deleteZipIfSuccess, false);
    }

    public UnzipTask(Context context, String zipPath, String targetPath,
            boolean deleteZipIfSuccess, boolean keepTarget) {
        this._context = context;
        this._zipPath = zipPath;
        this._targetPath = targetPath;
        this._deleteZipIfSuccess = deleteZipIfSuccess;
        this._keepTarget = keepTarget;
    }

    /**
     * When unzipping fails, the free space on external storage decides which exception is thrown.
     */
    @Override
    protected String process(String[] params) throws Exception {
        if (_zipPath != null && _targetPath != null) {
            // Check if there is enough space on SdCard
            if (!isSpaceSDCardAvailable(new File(_zipPath).length())) {
                throw new NotEnoughSpaceException(_context);
            }

            // unzip file. If return not true, error occur. Check if there is enough space on SdCard.
            boolean success;
            try {
                success = unzip(_zipPath, _targetPath, _deleteZipIfSuccess, _keepTarget);
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            }

            if (!success) {

                // The extraction failed, so the remaining free space is compared with 50 MB
                // (52428800 bytes) to choose the exception to throw.
                if (!isSpaceSDCardAvailable(52428800L)) {
                    throw new NotEnoughSpaceException(_context);
                } else {
                    throw new UnzipException(_context);
                }
            }
        }
        return null;
    }

    /**
     * Method of checking SDCard is usable.
     * 
     * @param size the minimum size needed for file.
     * 
     */
    private boolean isSpaceSDCardAvailable(long size) {

        // FIXME getExternalStorageDirectory may not be your application
        // private Or External Storage.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long availableSpace = availableBlocks * blockSize;

        // Equal free space counts as not enough, so the space must be strictly greater than the
        // requested size.
        return availableSpace > size;
    }

    /**
     * Unzip a zip file and delete if ask.
     * 
     * @param zipPath the path where the zip is located.
     * @param deleteZip if zip file has to be deleted or not.
     * @throws java.io.FileNotFoundException If the file or directory is not accessible.
     * @throws IOException If an error occurs during zip extraction.
     */
    public void unzip(String zipPath, boolean deleteZip) throws FileNotFoundException, IOException {
        if (!unzip(zipPath, null, deleteZip, false)) {
            throw new IOException("Unzip failed: " + zipPath);
        }
    }

    /**
     * Unzip a zip file and delete if ask.
     * 
     * @param zipPath the path where the zip is located.
     * @param targetPath expand to directory. If null, the zip path without its extension is used.
     * @param deleteIfSuccess if zip file has to be deleted or not.
     * @param keepTarget if target folder have to be kept.
     * 
     * @return true if operation is completly succeed.
     * @throws java.io.FileNotFoundException If the file or directory is not accessible.
     * @throws IOException If an error occurs during zip extraction.
     */
    public boolean unzip(String zipPath, String targetPath, boolean deleteIfSuccess, boolean keepTarget)
            throws FileNotFoundException, IOException {
        long startTime = SystemClock.uptimeMillis();

        boolean error = false;
        BufferedInputStream zipInputStream = null;
        BufferedOutputStream outputStream = null;

        int bufferSize;
        long entryLength;
        ZipFile zipFile;

        try {

            zipFile = new ZipFile(zipPath);

            // Get total file and total Byte to initialize progression
            _nbrTotalFilesFromZip = zipFile.size();
            _totalByteFromZip = 0;

            Enumeration<? extends ZipEntry> entriesSize = zipFile.entries();
            while (entriesSize.hasMoreElements()) {
                ZipEntry fileZipEntry = entriesSize.nextElement();
                _totalByteFromZip += fileZipEntry.getSize();
            }

            // With no target given, the zip path is used with its last extension removed. Example:
            // "/a/b.zip" gives "/a/b". A path without a dot gets "_extr" appended instead.
            if (targetPath == null) {
                if (zipPath.lastIndexOf(".") != -1) {
                    targetPath = zipPath.substring(0, zipPath.lastIndexOf("."));
                } else {
                    targetPath = zipPath + "_extr";
                }
            }

            File outputFolder = new File(targetPath);
            String targetTmpPath = targetPath + "_tmp";
            File tmpOutputFolder = new File(targetTmpPath);
            // With keepTarget, files are written straight into the existing target and nothing is
            // deleted first.
            File targetFolder = (keepTarget) ? outputFolder : tmpOutputFolder;

            // Erase the expand folder if exist
            if (!keepTarget) {
                if (tmpOutputFolder.exists()) {
                    publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "",
                            0));
                    FileUtils.deleteDirectory(targetTmpPath);
                }

                tmpOutputFolder.mkdir();

                if (outputFolder.exists()) {
                    publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_rm_old), "",
                            0));
                    FileUtils.deleteDirectory(targetPath);
                }
            }

            // create a .nomedia file to prevent android from scanning the unzipped files
            File nomediaFile = new File(targetFolder.getAbsolutePath(), ".nomedia");
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                // Extraction goes on without the .nomedia file
            }

            publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_unziping), "", 0));

            int bytesRead = 0;
            boolean isExceptionThrown = false;
            float progress = 0;
            float progressBuffer = 0;
            float progressTrigger = 2;

            Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();

            // Entries are written in enumeration order. The loop stops at the first cancellation
            // or the first failed entry, so the remaining entries are never extracted.
            while (zipFileEntries.hasMoreElements() && !isCancelled() && !isExceptionThrown) {
                ZipEntry fileZipEntry = zipFileEntries.nextElement();

                File unzippedFile = new File(targetFolder.getAbsolutePath(), fileZipEntry.getName());

                // Entries whose name resolves outside the target folder, for example through "../"
                // segments, are skipped silently rather than failing the whole extraction.
                if (!isInsideFolder(targetFolder, unzippedFile)) {
                    continue;
                }

                if (fileZipEntry.isDirectory()) {
                    unzippedFile.mkdir();
                    continue;
                }

                // File have some data we juste copy it.
                if (fileZipEntry.getSize() > 0) {
                    if (!unzippedFile.getParentFile().exists()) {
                        unzippedFile.getParentFile().mkdirs();
                    }

                    bufferSize = DEFAULT_BUFFER_SIZE << 1; // 8Ko - Default Buffer size value

                    entryLength = fileZipEntry.getSize();
                    if (entryLength != -1L) {

                        // Entries above 512 KB (0x1000 << 7) get a 16 KB stream buffer, entries
                        // under 4 KB get 4 KB, and all others get 8 KB. The read chunk is always 4
                        // KB.
                        if (entryLength > DEFAULT_BUFFER_SIZE << 7) {
                            // If contained file is more than 512k set buffer size to 16k buffer
                            bufferSize = DEFAULT_BUFFER_SIZE << 2; // 16ko - bigger buffer size value

                        } else if (entryLength < DEFAULT_BUFFER_SIZE) {
                            // If contained file is less than 4k set buffer size to 4k buffer
                            bufferSize = DEFAULT_BUFFER_SIZE; // 4ko - smaller buffer size value
                        }
                    }

                    zipInputStream = new BufferedInputStream(zipFile.getInputStream(fileZipEntry), bufferSize);
                    outputStream = new BufferedOutputStream(new FileOutputStream(unzippedFile), bufferSize);
                    try {
                        byte[] unzipData = new byte[DEFAULT_BUFFER_SIZE];

                        while (!isCancelled()) {
                            int sizeRead = zipInputStream.read(unzipData);
                            if (-1 == sizeRead)
                                break;

                            outputStream.write(unzipData, 0, sizeRead);

                            bytesRead += sizeRead;
                            // The percentage is based on the sum of declared entry sizes. That sum
                            // falls by 1 for each entry of unknown size (-1), so the value can
                            // pass 100. Example: 3,000,000 bytes read of 6,000,000 gives 50.
                            progress = ((float) bytesRead / (float) _totalByteFromZip) * 100;

                            // Update publish progress every 2%
                            if (progress >= progressTrigger + progressBuffer) {
                                publishProgress(new SimpleProgress(null, "", (int) progress));
                                progressBuffer = progress;
                            }
                        }
                    } catch (Exception unknowError) {
                        isExceptionThrown = true;
                    } finally {
                        // Once the copy has started, these streams are never null. Closing here
                        // releases the entry file even after a copy error or a cancellation.
                        outputStream.flush();
                        outputStream.close();
                        zipInputStream.close();
                    }
                }
            }

            if (!keepTarget) {
                // Without keepTarget, extraction goes into the "_tmp" folder, so the target path
                // appears only after a complete run. A failed rename counts as an extraction
                // error.
                if (!tmpOutputFolder.renameTo(outputFolder)) {
                    isExceptionThrown = true;
                }
            }

            // Force the end of loading state at 100%
            publishProgress(new SimpleProgress(_context.getString(R.string.afutils_unzip_task_progress_done), _nbrTotalFilesFromZip
                    + " / " + _nbrTotalFilesFromZip, 100));

            zipFile.close();

            // On failure or cancellation without keepTarget, both the temporary folder and the
            // target are removed. With keepTarget, partly written files stay in place.
            if (isCancelled() || isExceptionThrown) {
                boolean nDebug = Debug.LOGENABLED;

                _nbrTotalFilesFromZip = 0;

                if (!keepTarget) {
                    FileUtils.deleteDirectory(targetTmpPath);
                    FileUtils.deleteDirectory(targetPath);
                }

                // A cancellation alone still counts as success
                error = isExceptionThrown;
            }

            // The zip is deleted only when this is requested and the extraction completed
            // without failure or cancellation.
            if (deleteIfSuccess && !error && !isCancelled()) {
                File zipToDelete = new File(zipPath);
                zipToDelete.delete();
            }

            long endTime = SystemClock.uptimeMillis();
            if (Debug.LOGENABLED) {
                String elapsedTime = "Time : " + ((float) (endTime - startTime) / (float) DateUtils.SECOND_IN_MILLIS);
            }

        } catch (ZipException e) {
            error = true;

        }

        return !error;

    }

    /**
     * This method allow to unzip a specific entry from zip.
     * 
     * @param zipPath zip path.
     * @param zipTargetPath target path.
     * @param entryName entry names.
     * 
     * @return true if operation is completed and success.
     */
    public static boolean unzip(String zipPath, String zipTargetPath, String[] entryName) throws FileNotFoundException, IOException {

        return unzip(zipPath, zipTargetPath, entryName, entryName.length);
    }

    /**
     * This method allow to unzip a specific entry from zip.
     * 
     * @param zipPath zip path.
     * @param zipTargetPath target path.
     * @param entryName entry names.
     * @param entryNb the number of entry needed.
     * @return true if operation is completed and success.
     */
    public static boolean unzip(String zipPath, String zipTargetPath, String[] entryName, int entryNb) throws FileNotFoundException,
            IOException {

        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        ZipEntry entry = null;
        boolean copied = true;

        ZipFile zipFile = new ZipFile(zipPath);

        File root = new File(zipTargetPath);

        if (root.exists() && entryName != null) {
            int countEntry = 0;
            int i = 0;

            // The loop stops after entryNb names have been found in the zip or when the names run
            // out. Names missing from the zip are not counted.
            for (; countEntry != entryNb && i < entryName.length; i++) {
                entry = zipFile.getEntry(entryName[i]);

                if (entry != null) {
                    countEntry++;

                    File unzippedFile = new File(root.getAbsolutePath(), entry.getName());

                    // An entry found in the zip that resolves outside the root is still counted
                    // toward entryNb, but it is not written.
                    if (!isInsideFolder(root, unzippedFile)) {
                        continue;
                    }

                    if (!unzippedFile.getParentFile().exists()) {
                        unzippedFile.getParentFile().mkdirs();
                    }

                    // An existing file is replaced. If the entry is a directory and the path is
                    // already a non-empty folder, the delete does nothing.
                    if (unzippedFile.exists()) {
                        unzippedFile.delete();
                    }

                    if (entry.isDirectory()) {
                        unzippedFile.mkdir();
                    } else if (entry.getSize() > 0) {
                        if (unzippedFile.createNewFile()) {
                            try {
                                outputStream = new BufferedOutputStream(new FileOutputStream(unzippedFile));
                                inputStream = new BufferedInputStream(zipFile.getInputStream(entry));

                                IOUtils.copy(inputStream, outputStream);
                                outputStream.flush();

                            } catch (Exception unknownError) {
                                // An entry that cannot be copied is skipped and the extraction
                                // reported as failed
                                copied = false;
                            } finally {
                                // Ensure you close streams
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (Exception ignore) {
                                        // Just Ignore if error appears
                                    }
                                }

                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (Exception ignore) {
                                        // Just Ignore if error appears
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        try {
            zipFile.close();
        } catch (Exception ignore) {
            // Just Ignore if error appears
        }
        // This returns false when an entry failed to copy; entries that were skipped because they
        // are missing or resolve outside the root do not count. Nothing is extracted if the root
        // folder does not exist.
        return copied;
    }

    /**
     * Tells whether a file resolves to a location inside the given folder.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A separator is appended so that a sibling such as "/x/ab" does not match folder "/x/a".
        // The folder itself also counts as inside.
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }

    /**
     * Return the path where the file has been expanded.
     * 
     * @return the path where the file has been expanded.
     */
    public String getTargetPath() {
        return _targetPath;
    }

}
