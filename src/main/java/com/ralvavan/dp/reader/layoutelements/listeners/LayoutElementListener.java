/*
 * Marker interface with no methods, extended by the media, sound, sub-layout and video listeners.
 */
package com.ralvavan.dp.reader.layoutelements.listeners;

public interface LayoutElementListener {

}
