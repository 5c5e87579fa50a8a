/*
 * Extracts a file name from a path or URI string, preferring the last path segment that Uri
 * parsing returns and falling back to plain string slicing when parsing throws.
 */
package com.ralvavan.utils.files;

import android.net.Uri;

public class FilePathUtils {

    private static String getFileName(String filePath){
        // The slash itself is kept: for "/a/b.txt" the start is 2 and the end 4, giving "/b"; a
        // dot before the last slash is ignored.
        int startIndex = Math.max(0,filePath.lastIndexOf("/"));
        int endIndex = filePath.lastIndexOf(".") != -1 ? filePath.lastIndexOf(".") : filePath.length();

        if(endIndex < startIndex)
            endIndex = filePath.length();

        return filePath.substring(startIndex,endIndex);
    }

    public static String getFileNameProper(String filePath){
        String fileName = getFileName(filePath);

        try {
            if (filePath.startsWith("file://")) {
                filePath = "file://"+filePath;
            }

            Uri uri = Uri.parse(filePath);
            fileName = uri.getLastPathSegment();
        }catch (Exception e){

        }

        return fileName;
    }
}
