package com.ralvavan.dp.kioskwidgets.debug;

/**
 * Gives the debug controller the classes of the host application
 */
public interface DebugControllerHelper {
    /**
     * Returns the activity class that shows the reports of the host application.
     */
    Class<?> getReportingActivityClass();
}
