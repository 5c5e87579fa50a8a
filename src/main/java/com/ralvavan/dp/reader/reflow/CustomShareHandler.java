/*
 * Declares one abstract hook whose boolean result tells the caller whether a custom share was
 * handled.
 */
package com.ralvavan.dp.reader.reflow;

public abstract class CustomShareHandler
{
    public abstract boolean handleCustomShare();

}
