/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.ralvavan.dp.reader.engine.navigation;

public interface GestureMarker
{

}
