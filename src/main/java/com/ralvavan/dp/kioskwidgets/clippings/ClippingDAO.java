/*
 * Stores clippings as one JSON array in the hidden file PERSISTANCE_FILE inside a given folder.
 * readPersistance first calls createGsonFile, so the folder and file exist. It then reads the
 * whole file, parses it with Gson into maps and rebuilds each entry through
 * ClippingFile.buildFromStringMap. Every write replaces the whole file. saveFile reads the list,
 * appends one entry and writes it back. removeFile reads the list, drops the matching entries and
 * writes the rest. saveFiles writes the given list as is.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClippingDAO
{

    //################
    //VARIABLES
    //################
    public static final String ClippingDAOTag = "clippingDAO";

    //################
    //METHODS
    //################

    public static boolean saveFile(Context context, ClippingFile clipping, String dir)
    {
        // An entry is not checked for duplicates before it is appended. Saving an equal clip twice
        // stores it twice.
        List<ClippingFile> filesList = readPersistance(context, dir);
        filesList.add(clipping);
        Gson gson = new Gson();
        String json = gson.toJson(filesList);
        return ClippingDAO.saveJsonFile(dir + File.separator + PERSISTANCE_FILE, context, json);

    }

    public static boolean saveFiles(Context context, List<ClippingFile> files, String dir)
    {
        Gson gson = new Gson();
        // An empty list is written as "[]", which clears every stored clipping in that folder.
        String json = gson.toJson(files);
        return ClippingDAO.saveJsonFile(dir + File.separator + PERSISTANCE_FILE, context, json);
    }

    //################
    //GSON
    //################
    public static final String PERSISTANCE_FILE = ".clippingPersistance";

    public static void createGsonFile(Context context, String dir)
    {
        File ClippingFolder = new File(dir);
        if (!ClippingFolder.exists() || !ClippingFolder.isDirectory())
            ClippingFolder.mkdirs();

        File file = new File(dir + File.separator + PERSISTANCE_FILE);
        // An existing file is left untouched. A new file gets "[]", so the first read finds an
        // empty array rather than empty text.
        if (!file.exists() || file.isDirectory())
        {
            try
            {
                file.createNewFile();
                List<ClippingFile> files = new ArrayList<>();
                Gson gson = new Gson();
                String json = gson.toJson(files);
                ClippingDAO.saveJsonFile(dir + File.separator + PERSISTANCE_FILE, context, json);
            }
            catch (IOException e) {}
        }
    }

    /**
     * Write failures are caught and reported by the result, which saveFile and saveFiles return.
     */
    private static boolean saveJsonFile(String path, Context context, String json)
    {
        try
        {
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();
            // With append set to false, the old content is truncated before the new JSON is
            // written. getBytes and the InputStreamReader in readPersistance both use the platform
            // default charset.
            FileOutputStream out = new FileOutputStream(file, false);                 //true for append mode
            out.write(json.getBytes());
            out.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    public static List<ClippingFile> readPersistance(Context context, String dir)
    {
        createGsonFile(context, dir);

        StringBuilder content = new StringBuilder();

        String str = "";
        InputStreamReader rd = null;
        try
        {
            File file = new File(dir + File.separator + PERSISTANCE_FILE);
            if (file.exists())
            {
                FileInputStream inputStream = new FileInputStream(file);

                rd = new InputStreamReader(inputStream);
                BufferedReader bf = new BufferedReader(rd);

                // Lines are joined without separators. This keeps the JSON valid, because line
                // breaks inside JSON strings are escaped.
                while ((str = bf.readLine()) != null)
                    content.append(str);
            }

            if (rd != null)
                rd.close();
        }
        catch (FileNotFoundException e) {}
        // A read that fails midway is not taken for a shorter list, which saveFile and removeFile
        // would write back over the stored clippings.
        catch (IOException e) { throw new JsonIOException(e); }

        str = content.toString();

        Gson gson = new Gson();
        // Parsing to the raw List.class yields untyped maps, not ClippingFile objects, so the
        // entries are rebuilt by hand below. Empty text makes Gson return null.
        List<Map<String, Object>> deserialImport = gson.fromJson(str, List.class);
        List<ClippingFile> clippingContainer = new ArrayList<>();

        if (deserialImport == null)
            clippingContainer = new ArrayList<>();
        else
        {
            for (Map<String, Object> map : deserialImport)
            {
                // Null entries and entries with an unknown type are skipped.
                ClippingFile clip = (map != null) ? ClippingFile.buildFromStringMap(map) : null;
                if(clip != null)
                    clippingContainer.add(clip);
            }
        }

        return clippingContainer;
    }

    public static void removeFile(Context context, ClippingFile clipping, String dir)
    {
        List<ClippingFile> clippingContainer = ClippingDAO.readPersistance(context, dir);

        // Matches are collected first and removed afterwards, because removing from the list while
        // the for-each loop walks it would throw ConcurrentModificationException.
        List<ClippingFile> listRemove = new ArrayList<>();

        for (ClippingFile clip : clippingContainer)
        {
            // This uses the subclass equals. For clips, every entry with the same path and
            // description is removed.
            if(clip.equals(clipping))
                listRemove.add(clip);
        }

        clippingContainer.removeAll(listRemove);

        ClippingDAO.saveFiles(context, clippingContainer, dir);

        listRemove.clear();
    }
}
