package com.ralvavan.playerscreen;

/**
 * Hold the player state
 *
 */
public final class PlayerState {

	/**
	 * Is the player previously initialized ? 
	 */
	public static boolean initialized = false; 

	/**
	 * The application path
	 */
	public static String currentPath = null; 

	/**
	 * The application name
	 */
	public static String currentName = null; 

	/**
	 * The application title
	 */
	public static String currentTitle = null; 

	/**
	 * Is the player ready to display the application ?
	 */
	public static boolean ready = false; 

}
