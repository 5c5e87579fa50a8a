package com.ralvavan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Maps the whole file and decodes it with the default charset; the file must fit in one
     * mapping.
     */
    static public String readFile(String path) throws IOException {
        FileInputStream stream = new FileInputStream(new File(path));
        try {
            FileChannel fc = stream.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            Charset cs = Charset.defaultCharset();
            return cs.decode(bb).toString();
        } finally {
            stream.close();
        }
    }

    /**
     * Fully delete the content of a directory. (Note: It does not delete the
     * directory)
     *
     * @param folderPath the folder path that we want delete it's content
     */
    static public boolean deleteDirectoryContent(String folderPath) {
        boolean success = true;
        File dir = new File(folderPath);

        if (dir.isDirectory()) {
            // listFiles returns null on I/O error or missing permission, which is skipped and
            // still counts as success.
            File[] children = dir.listFiles();

            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // Children must be emptied first because File.delete fails on a non-empty
                        // directory.
                        success &= deleteDirectoryContent(child.getAbsolutePath());
                    }
                    success &= child.delete();
                }
            }
        }
        return success;
    }

    /**
     * Fully delete a directory and its content
     */
    static public boolean deleteDirectory(String folderPath) {
        boolean success;
        File dir = new File(folderPath);
        // Rename the folder before delete it, then
        // delete the content of the renamed folder
        String deletedFolderPath = folderPath + "_deleted_" + System.currentTimeMillis();
        File deletedDir = new File(deletedFolderPath);
        // If the rename fails, the original path is deleted in place.
        if (dir.renameTo(deletedDir)) {
            dir = deletedDir;
            folderPath = deletedFolderPath;
        }

        success = deleteDirectoryContent(folderPath);
        // The directory itself is kept when any child failed to delete; a non-existent path
        // returns true.
        if (success && dir.exists()) {
            success = dir.delete();
        }

        return success;
    }

    /**
     * List all {@link File}s that can reach the directory root (with filter) and it's subdirectories
     *
     * @param rootDir the root directory
     * @param subfolders true if you want to list files in subdirs as well else only in first directory
     */
    public static List<File> listFiles(File rootDir, FileFilter filter, boolean subfolders) {
        ArrayList<File> list = new ArrayList<File>();
        listFiles(rootDir, filter, new DirFilter(), subfolders, list);
        return list;
    }

    /**
     * List all {@link File}s that can reach the directory root (with filter) and it's subdirectories
     *
     * @param rootDir the root directory
     * @param filter the {@link FileFilter} to use for the files
     * @param dfilter the {@link FileFilter} to use for the directories
     * @param subfolders true if you want to list files in subdirs as well else only in first directory
     */
    public static List<File> listFiles(File rootDir, FileFilter filter, FileFilter dfilter, boolean subfolders) {
        ArrayList<File> list = new ArrayList<File>();
        listFiles(rootDir, filter, dfilter, subfolders, list);
        return list;
    }

    /**
     * List all {@link File}s that can reach the directory root (with filter) and it's subdirectories
     *
     * @param rootDir the root directory
     * @param filter the {@link FileFilter} to use for the files
     * @param dfilter the {@link FileFilter} to use for the directories
     * @param subfolders true if you want to list files in subdirs as well else only in first directory
     */
    private static void listFiles(File rootDir, FileFilter filter, FileFilter dfilter, boolean subfolders, List<File> list) {
        // A missing root or a non-directory gives an empty result rather than an error.
        if (!rootDir.exists() || !rootDir.isDirectory() || null == list) {
            return;
        }

        File[] files = rootDir.listFiles(filter);
        // listFiles may return null on an I/O error, in which case nothing is collected.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The file filter may also accept directories; only regular files are collected.
            if (file.isFile()) {
                list.add(file);
            }
        }

        if (subfolders) {
            File[] dirs = rootDir.listFiles(dfilter);
            if (dirs == null) {
                return;
            }
            for (File dir : dirs) {
                // Unreadable subdirectories are skipped silently.
                if (dir.canRead()) {
                    listFiles(dir, filter, dfilter, subfolders, list);
                }
            }
        }
    }

    /**
     * Sums file lengths recursively; a missing path gives 0.
     */
    public static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            if (fileList == null) {
                return dir.isFile() ? dir.length() : 0;
            }
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }

    /**
     * Returns the extension of a filename (included the dot)
     *
     * @param file the file to process
     * @return the extension of the filename (included the dot)
     */
    public static String getExtension(File file) {
        String name = file.getName();

        // Uses the last dot, so "a.tar.gz" gives ".gz" and ".profile" gives the whole name.
        int dot = name.lastIndexOf(".");
        if (dot >= 0) {
            return name.substring(dot);
        }

        return "";
    }

    /**
     * This method find the byte count of the file and displays it using
     * appropriate size units.
     *
     * @param bytes file size
     * @return String file size units used to rate the file
     */
    public static String byteCountToDisplaySize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // exp is the power of 1024 below bytes, e.g. 1536 gives exp 1 and "1.5 kB"; the letter
        // table covers up to exabytes.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        // The format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * This methods create a file with the content passed
     *
     * @param path the path of the file to create
     * @param content the content to write into the file
     * @return true if the file was successfully created, false otherwise
     */
    public static boolean createSimpleLogFile(Context context, String path, String content) {

        try {

            File logFile = new File(path);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Overwrites any existing content; the stream is not closed if write throws.
            FileOutputStream fos = new FileOutputStream(logFile);
            fos.write(content.getBytes());
            fos.close();

        } catch (Exception e) {
            // Any failure, including a null content, is reported as false.
            return false;
        }

        return true;
    }

    /**
     * A FileFilter that only accept directories.
     */
    public static class DirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    }
}
