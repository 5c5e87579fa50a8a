/*
 * Callback that the navigator refreshes after each zoom and clears on stop.
 */
package com.ralvavan.dp.reader.motion;

public interface RefreshListener
{
    public void clear();
    public void refresh();
}
