/*
 * A folder node in the clippings tree that holds child ClippingFile entries. Most accessors sort
 * the child list in place before they use it, so children are ordered by compareTo: directories by
 * name first, then clips by date. buildFromStringMap rebuilds a saved directory and its nested
 * children by recursion. The main-directory flag takes part in equality.
 */
package com.ralvavan.dp.kioskwidgets.clippings;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClippingDirectory extends ClippingFile
{
    /*
     * VARIABLES
     */
    private List<ClippingFile> _files;
    private boolean _isMainDirectory;
    
    /*
     * CONSTRUCTOR
     */
    public ClippingDirectory(String path)
    {
        super(ClippingFileType.FILETYPE_DIRECTORY);
        this.setFilePath(path);
        _files = new ArrayList<ClippingFile>();
    }
    
    /*
     * METHODS
     */
    public List<ClippingFile> getFiles()
    {
        // The live internal list is returned after sorting. Changes made by the caller alter this
        // directory's children.
        Collections.sort(_files);
        return _files;
    }
    public void setFiles(List<ClippingFile> files)
    {
        // The caller's list itself is kept and sorted, so that list is reordered too.
        _files = files;
        Collections.sort(_files);
    }
    
    public void addFiles(List<ClippingFile> files)
    {
        // Sorting happens before the add, so new entries stay at the end, unsorted, until the next
        // sorting call.
        Collections.sort(_files);
        _files.addAll(files);
    }
    public void addFile(ClippingFile file)
    {
        Collections.sort(_files);
        _files.add(file);
    }
    public void removeFile(ClippingFile file)
    {
        Collections.sort(_files);
        // List.remove uses equals and removes only the first matching child.
        _files.remove(file);
    }
    
    public List<ClippingDirectory> getDirectories()
    {
        Collections.sort(_files);
        // This is a new list, but it holds the same directory objects as the children.
        List<ClippingDirectory> directories = new ArrayList<ClippingDirectory>();
        for (ClippingFile file : _files)
        {
            if(file.getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY))
                directories.add((ClippingDirectory) file);
        }
        return directories;
    }
    
    /**
     * Returns null without "_filePath". Children are rebuilt recursively through
     * ClippingFile.buildFromStringMap, so nested directories are restored too. A child with an
     * unknown type is skipped.
     */
    public static ClippingFile buildFromStringMap(Map<String, Object> map)
    {
        ClippingDirectory newElem = null;
        String filesPath = (String) map.get("_filePath");
        if(filesPath != null)
        {
            // _isMainDirectory is not read from the map, so a rebuilt directory always reports
            // false.
            newElem = new ClippingDirectory((String) map.get("_filePath"));
            newElem.setFileName((String) map.get("_fileName"));
            newElem.setFiles(new ArrayList<ClippingFile>());
            if(map.get("_files") != null)
            {
                for (Map<String, Object> singleMap : (List<Map<String, Object>>) map.get("_files"))
                {
                    if(singleMap != null)
                    {
                        ClippingFile child = ClippingFile.buildFromStringMap(singleMap);
                        if(child != null)
                            newElem.addFile(child);
                    }
                }
            }
        }
        return newElem;
    }

    public boolean isMainDirectory() {
        return _isMainDirectory;
    }

    public void setMainDirectory(boolean _isMainDirectory) {
        this._isMainDirectory = _isMainDirectory;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o instanceof ClippingDirectory)
        {
            ClippingDirectory directory = (ClippingDirectory) o;
            // Paths are compared ignoring case, so "/a/Foo" and "/A/foo" match when both have the
            // same main-directory flag.
            if(super.equals(o) || (directory.getFilePath().equalsIgnoreCase(getFilePath()) && directory.isMainDirectory() == isMainDirectory()))
                return true;
            else
                return false;
        }
        else
            return super.equals(o);
    }

    @Override
    public int compareTo(ClippingFile another ) 
    {
        // Names compare with String.compareTo, which is case-sensitive: "B" sorts before "a".
        if(getFileType().equals(another.getFileType()))
            return getFileName().compareTo(((ClippingDirectory) another).getFileName());
        else
            return super.compareTo(another);
    }
}
