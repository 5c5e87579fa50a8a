/*
 * Picks, once per process, five menu icon resource paths sized for the screen density of the first
 * Activity passed to getInstance. The constructor reads the display metrics and fills the string
 * fields with the 36, 48 or 72 pixel variant of each icon. The fields are package-private, so code
 * in this package reads them straight from the shared instance.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class IconPaths
{
	String gotoIcon;
	String backPlayerIcon;
	String instructionsIcon;
	String pagesIcon;
	String settingsIcon;
	
	private IconPaths(final Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException before any path is set.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Only the exact low and high buckets get the 36 and 72 pixel icons; the default density
		// and every other value, extra-high included, get the 48 pixel set from loadIcons.
		switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_DEFAULT:
				loadIcons();
				break;

			case DisplayMetrics.DENSITY_HIGH:
			    gotoIcon = "com/ralvavan/playeranime/ressources/ic_menu_goto_72.png";
			    backPlayerIcon = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_72.png";
			    instructionsIcon = "com/ralvavan/playeranime/ressources/ic_menu_instructions_72.png";
			    pagesIcon = "com/ralvavan/playeranime/ressources/ic_menu_pages_72.png";
			    settingsIcon = "com/ralvavan/playeranime/ressources/ic_menu_settings_72.png";
				break;

			case DisplayMetrics.DENSITY_LOW:
			    gotoIcon = "com/ralvavan/playeranime/ressources/ic_menu_goto_36.png";
			    backPlayerIcon = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_36.png";
			    instructionsIcon = "com/ralvavan/playeranime/ressources/ic_menu_instructions_36.png";
			    pagesIcon = "com/ralvavan/playeranime/ressources/ic_menu_pages_36.png";
			    settingsIcon = "com/ralvavan/playeranime/ressources/ic_menu_settings_36.png";
				break;
			
			default:
				loadIcons();
				break;
		}
	}
	
	private void loadIcons()
	{
	    gotoIcon = "com/ralvavan/playeranime/ressources/ic_menu_goto_48.png";
	    backPlayerIcon = "com/ralvavan/playeranime/ressources/ic_menu_backplayer_48.png";
	    instructionsIcon = "com/ralvavan/playeranime/ressources/ic_menu_instructions_48.png";
	    pagesIcon = "com/ralvavan/playeranime/ressources/ic_menu_pages_48.png";
	    settingsIcon = "com/ralvavan/playeranime/ressources/ic_menu_settings_48.png";
	}
	
	private static IconPaths instance = null;
	
	/**
	 * The instance is built lazily under the class lock, so the first caller's context fixes the
	 * paths for good and the contexts given on later calls are ignored.
	 */
	public static synchronized IconPaths getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new IconPaths(context);
		}
		
		return instance;
	}
}
