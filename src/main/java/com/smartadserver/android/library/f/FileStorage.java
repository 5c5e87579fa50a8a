/*
 * Persists Serializable objects with Java serialization in files under an app-private directory
 * from Context.getDir. Each "/"-separated path segment except the last names a subfolder.
 * saveObject creates missing subfolders and returns false on any failure. loadObject returns null
 * on any failure. deleteRecursive removes a file or a whole folder tree.
 */
package com.smartadserver.android.library.f;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileStorage {
    private static final String TAG = FileStorage.class.getSimpleName();

    // creates missing parent folders below the app directory
    private static FileOutputStream openOutputStream(Context context, String dirName, String path) {
        if (context != null) {
            if (!(path == null || dirName == null)) {
                File dir = context.getDir(dirName, Context.MODE_PRIVATE);
                if (dir != null && dir.exists()) {
                    String[] split = path.split("/");
                    // For example, the path "ads/cache/item" creates dir/ads and then
                    // dir/ads/cache, and opens the file "item". The result of mkdir is ignored.
                    for (int i = 0; i < split.length - 1; i++) {
                        dir = new File(dir, split[i]);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }
                    try {
                        return new FileOutputStream(new File(dir, split[split.length - 1]));
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static Object loadObject(Context context, String dirName, String path) {
        Object obj = null;
        // Unlike openOutputStream, this does no null checks, so the context and path must be
        // non-null.
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);
        if (dir != null && dir.exists()) {
            String[] split = path.split("/");
            for (int i = 0; i < split.length - 1; i++) {
                dir = new File(dir, split[i]);
            }
            File file = new File(dir, split[split.length - 1]);
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                ObjectInputStream objectInputStream = new ObjectInputStream(new BufferedInputStream(fileInputStream));
                obj = objectInputStream.readObject();
                objectInputStream.close();
            } catch (Exception e) {
                e.getMessage();
                DeviceUtils2.isLoggingEnabled();
            }
        }
        return obj;
    }

    public static boolean saveObject(Context context, Serializable serializable, String dirName, String path) {
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(openOutputStream(context, dirName, path)));
            objectOutputStream.writeObject(serializable);
            objectOutputStream.flush();
            objectOutputStream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void deleteRecursive(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. The
        // delete results are ignored.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
