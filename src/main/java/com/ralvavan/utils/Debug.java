package com.ralvavan.utils;

/**
 * Switch for the debug logs of the library.
 */
public class Debug {

	/**
	 * Static and not final, so the switch can be changed at run time. It is off by default.
	 */
	public static boolean LOGENABLED = false;
}
