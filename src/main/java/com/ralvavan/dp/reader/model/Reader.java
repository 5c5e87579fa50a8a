/*
 * Mutable holder for one reader's settings: type, id, orientation, size, document file name, start
 * flag, table of contents, gallery path, engine and template names, engine type, named link maps
 * and per-profile templates. Each setter stores its argument as given, with no validation, so
 * callers fill it field by field and read it back through the getters.
 */
package com.ralvavan.dp.reader.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class Reader   {

	/**
	 * A width and height of -1 mark a size that has not been set; _size starts with both.
	 */
	public static final int DEFAULT_HEIGHT = -1;
	public static final int DEFAULT_WIDTH = -1;
        /**
         * Allowed values for _engineType, which starts as ZAVE_AMBDED_REFLOW_ENGINE (1) until
         * setEngineType changes it.
         */
        public static final int READER_REFLOW_ENGINE = 0;
        public static final int ZAVE_AMBDED_REFLOW_ENGINE = 1;
	
	private String _type;
	private String _id;
	private String _orientation;
	private Constants.Size _size = new Constants.Size (DEFAULT_WIDTH, DEFAULT_HEIGHT);
	private String _documentFileName;
	private boolean _isStartReader;
    private String _toc;
	
	/**
	 * Outer key is the link-set name; each inner map is kept by reference, so later changes by the
	 * caller show through getLinks.
	 */
	private Map<String, Map<String, String>> _links = new HashMap<String, Map<String, String>>();
   
    private String _engineName;
	
	/**
	 * Keyed by profile id; adding a second template under the same id replaces the first.
	 */
	private SparseArray<String> _profiles = new SparseArray<String>();
	
	private String _templateName;
	private int _engineType = ZAVE_AMBDED_REFLOW_ENGINE;
    private String _galleryPath;

	public Reader() {
		
	}
	
	public String getType() {
		return _type;
	}
	
	public void setType(String type) {
		this._type = type;
	}
	
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}
	
	public String getOrientation() {
		return _orientation;
	}
	
	public void setOrientation(String orientation) {
		this._orientation = orientation;
	}
	
	public Constants.Size getSize() {
		return _size;
	}
	
	public void setSize(Constants.Size size) {
		this._size = size;
	}
	
	public String getDocumentFileName() {
		return _documentFileName;
	}
	
	public void setDocumentFileName(String documentFileName) {
		this._documentFileName = documentFileName;
	}
	
    public boolean isStartReader() {
        return _isStartReader;
    }

    public void setStartReader(boolean isStartReader) {
    	this._isStartReader = isStartReader;
    }
	
	/**
	 * Returns null when no map was added under this name.
	 */
	public Map<String, String> getLinks(String name) {
		return _links.get(name);
	}
	
	/**
	 * An existing entry with the same name is overwritten.
	 */
	public void addLinks(String name, Map<String, String> links) {
		_links.put(name, links);
	}
	
	public void addProfile(int profileId, String template) {
		_profiles.put(profileId, template);
	}
	
    public String getTemplateName() {
        return _templateName;
    }
    
    public void setTemplateName(String templateName) {
        this._templateName = templateName;
    }
    
    public String getEngineName() {
        return this._engineName;
    }
    
    public void setEngineName(String engineName) {
        this._engineName = engineName;
    }


	public int getEngineType() {
		return _engineType;
	}

	public void setEngineType(int engineType) {
		this._engineType = engineType;
	}

    public void setToc(String tocName) {
        _toc = tocName;
    }

    public String getToc() {
        return _toc;
    }

    public void setGallery(String galleryPath) {
        _galleryPath = galleryPath;
    }

    public String getGallery() {
        return _galleryPath;
    }

}
