/*
 * Reports whether an optional class, looked up under a short alias, can be loaded at runtime.
 */
package com.ralvavan.dp.reader.common;

import java.util.HashMap;

public final class ClassAvailability
{
	private static HashMap<String, String> classNames;

	static
	{
		// Maps each alias to a fully qualified class name. Only "bookmarkProject" is defined.
		classNames = new HashMap<String, String>();
		classNames.put("bookmarkProject", "com.ralvavan.dp.bookmarks.BookmarkManager");
	}

	public static boolean isAvailable( String className )
	{
		boolean isAvailable = false;
		try
		{
			// Loading succeeds only when the class is present, and a ClassNotFoundException leaves
			// the result false.
			Class.forName(classNames.get(className));
			isAvailable = true;
		}
		catch (ClassNotFoundException e)
		{

		}
		return isAvailable;
	}

}
