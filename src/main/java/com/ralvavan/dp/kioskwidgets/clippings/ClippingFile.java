/*
 * Base type for entries in the clippings tree, holding a type, a path and a name. Its static
 * buildFromStringMap chooses the subclass rebuilder from the stored "_fileType" string. Its
 * compareTo puts directories before clips and ranks entries of the same type as equal, and the
 * subclasses refine that.
 */
package com.ralvavan.dp.kioskwidgets.clippings;


import java.io.Serializable;
import java.util.Map;

/**
 * Clipping Directory / File / Clip etc
 * 
 * 
 */
public class ClippingFile implements Serializable, Comparable<ClippingFile>
{
    /*
     * VARIABLES
     */
    private ClippingFileType _fileType;
    public static final String PATH = "path";
    private String _filePath = "";
    private String _fileName = "";
    
    /*
     * CONSTRUCTOR
     */
    public ClippingFile(ClippingFileType fileType)
    {
        setFileType(fileType);
    }

    /*
     * GETTERS
     */
    public ClippingFileType getFileType() {
        return _fileType;
    }
    public String getFilePath() {
        return _filePath;
    }
    public String getFileName() {
        return _fileName;
    }
    
    /*
     * SETTERS
     */
    public void setFileType(ClippingFileType _fileType) {
        this._fileType = _fileType;
    }
    public void setFilePath(String _filePath) {
        this._filePath = _filePath;
    }
    public void setFileName(String _fileName) {
        this._fileName = _fileName;
    }
    
    public static ClippingFile buildFromStringMap(Map<String, Object> map)
    {
        // Gson writes an enum by its constant name, and each constant name matches its type name,
        // so the stored value is compared with getTypeName. A missing or unknown type returns
        // null, and callers skip such entries.
        String type = (String) map.get("_fileType");
        if(type != null && type.equals(ClippingFileType.FILETYPE_CLIP.getTypeName()))
            return ClippingClip.buildFromStringMap(map);
        else if(type != null && type.equals(ClippingFileType.FILETYPE_DIRECTORY.getTypeName()))
            return ClippingDirectory.buildFromStringMap(map);
        else
            return null;
    }

    @Override
    public int compareTo(ClippingFile another) 
    {
        // Example: a directory compared with a clip returns -1 and a clip compared with a
        // directory returns 1, so directories sort first.
        if(getFileType().equals(another.getFileType()))
            return 0;
        else if( getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY))
            return -1;
        else
            return 1;
    }
    
    /*
     * CLASS
     */
    
    public enum ClippingFileType
    {
        /**
         * Each type name equals the constant's own name, and buildFromStringMap relies on this to
         * match stored values.
         */
        FILETYPE_DIRECTORY("FILETYPE_DIRECTORY"), FILETYPE_CLIP("FILETYPE_CLIP");
        
        public String _typeName;
        
        private ClippingFileType(String typeName)
        {
            _typeName = typeName;
        }
        
        public final String getTypeName()
        {
            return _typeName;
        }
    }
}
