package com.ralvavan.cinematic;

/**
 * Information on a page of the comic: id, name, file name and size.
 */
public final class PageInfo {

	/**
	 * All the pages have an Id that must be unique, typically 
	 * an incremented number or a hash value. 
	 */
	public String pageId;
	/** 
	 * The page name.
	 */
	public String name;
	/** 
	 * File name of the page.
	 */
	public String fileName;
	/** 
	 * The size of the page.
	 */
	public PageSize size; 
	/** 
	 * Background color (red, green, blue), white by default.
	 */
	float[] backgroundColor = {1.0f, 1.0f, 1.0f};		
		
	/** 
	 * PageInfo Constructor
	 * @param _id	the page id of the cinematic page
	 * @param _n	the page name 
	 * @param _f	the file name of the page
	 * @param _sz	the size of the page 
	 */		
	public PageInfo(String _id, String _n, String _f, PageSize _sz) { 
		pageId = _id;
		name = _n;
		fileName = _f;
		size = _sz;
	}
	
	/** 
	 * Returns the page parsing information for verification and debugging 
	 * @return String  
	 */	
	@Override
	public final String toString() {
		String text = "Page id=" + pageId + " name=" + name + " fileName=" + fileName + " size=" + size.toString();
		return text;
	}

}
