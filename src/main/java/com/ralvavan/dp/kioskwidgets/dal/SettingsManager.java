/*
 * Stores and reads per-issue hash strings in the private "kioskPreferences" shared-preferences
 * file. The static methods reopen the preferences from the passed context on every call and never
 * use the singleton instance. The deprecated two-argument forms delegate with an empty suffix, so
 * their key is the bare issue id. getInstance creates one shared instance on first use and returns
 * it afterwards.
 */
package com.ralvavan.dp.kioskwidgets.dal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manage Shared Preferences
 */
public class SettingsManager{

    protected static final String PREFS_NAME = "kioskPreferences";    
	public static SettingsManager _instance = null;

    public static SettingsManager getInstance(Context context){
        if(_instance == null) _instance = new SettingsManager(context);
        return _instance;
    }
    
    protected SettingsManager(Context context){        
    }

	public void save(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();      
        ed.commit();
	}
    
	@Deprecated
    public static void addIssueHash(Context context, String issueId, String hash){
    	addIssueHash(context, issueId, "", hash);
    }

	public static void addIssueHash(Context context, String issueId, String uniquePrefix,String hash){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// The key is issueId with uniquePrefix appended after it, so issue "42" with suffix "_pdf"
		// is stored under "42_pdf"; commit writes synchronously before returning.
		ed.putString(issueId+uniquePrefix, hash);
		ed.commit();
	}
	
	@Deprecated
    public static String getIssueHash(Context context, String issueId){
    	return getIssueHash(context, issueId, "");
    }
	
    public static String getIssueHash(Context context, String issueId, String uniquePrefix){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns null when nothing was stored under that combined key.
		return settings.getString(issueId+uniquePrefix,null);
    }
    

}
