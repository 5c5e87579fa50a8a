package com.ralvavan.cinematic;

import java.util.Dictionary;
import java.util.Hashtable;

/**
* Class which stores cinematic data
*/
public final class Comic {
	
	//version of cinematic file
	public String version = null;
	public String path = null; // to locate the file
	
	//unique id of the comic
	public String comicId = null;					
	//metadata values by key
	public Dictionary<String, String> info = null;
	
	public String title= null;
	public String subtitle= null;
	public String author= null;
	public String publisher = null;
	public String category= null;
	public String cover = null;
	public String orientation = null;
	public String authors = null;
	public String aveVersion = null;
	public Dictionary<String, String> metadata = null;
	
	
	//pages 
	public Dictionary<String, PageInfo> pages = null;
	
	//cinematics compil
	public Dictionary<String, Cinematic> cinematics = null;

   /**
    * Comic Constructor
    * Initializes the comic version and creates the dictionaries for 
    * metadata info, pages and cinematics
    * @param	version_ the version Id of the comic
    */	
	public Comic(String version_) { 
		version = version_;
		info = new Hashtable<String, String>();
		pages = new Hashtable<String, PageInfo>();
		cinematics = new Hashtable<String, Cinematic>();
	}

   /**
    * Gets a specific page from the dictionary of pages in the acf file. 
    * @param	pageId the of the page to get
    * @return PageInfo|null  
    */
	public final PageInfo getPage(String pageId) {
		if (pageId == null) return null;
		return pages.get(pageId);
	}
	
   /**
    * Gets the cinematic with the specific cinematicId from the dictionary of cinematics.
    * @param	cinematicId the identifier of the cinematic
    * @return Cinematic|null  
    */
	public final Cinematic getCinematic(String cinematicId) {
		if (cinematicId == null || cinematicId == "") return null;
		return cinematics.get(cinematicId);
	}

   /**
    * Sets the metadata info value for a particular key
    * @param	value the metadata value
    * @param key the key of the metadata field
    */	
	public final void setInfo(String value, String key) {
		// An empty key is ignored and a null value removes the entry.
		if (key != "") {
			if (value == null || key.equals("")) {
				info.remove(key);
			} else {
				info.put(key, value);
			}
		}
	}
	
   /**
    * Returns the comic parsing information for verification and debugging 
    * @return String  
    */		
	@Override
	public final String toString() {
		String str = "";
		str = "comicId: " + comicId + "\n path   : " + path;
		str += "\nversion: " + version + "\ninfo   : \n" + info.toString();
		str += "\npages  : \n" + pages.toString() + "\n";
		str += "cinematics  : \n" + cinematics.toString() + "\n";
		return str;
	}
	
}
