/*
 * Groups the player's three navigation modes; each enum constant carries a private integer code
 * from 10 to 12.
 */
package com.ralvavan.playerscreen;

final public class PlayerNavigation {

	/**
	 * Possible navigation modes
	 *
	 */
	public enum NavigationMode {
		Pages(10),
		GuidedNavigation(11),
		FreeNavigation(12);

		private NavigationMode(int value) {
			this.value = value;
		}

		@SuppressWarnings("unused")
		private int value;
	}

}
