package com.ralvavan.dp.connection.listener;

/**
 * Callback called when the application licence is missing and the demo mode applies.
 */
public interface DemoListener {

    /**
     * Takes no arguments; nothing about the demo mode is passed.
     */
    public void onDemoEnabled();

}
