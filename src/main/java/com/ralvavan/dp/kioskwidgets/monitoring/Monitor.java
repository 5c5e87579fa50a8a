package com.ralvavan.dp.kioskwidgets.monitoring;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Interface of an object that monitors entities of the application and reports them.
 * @see com.ralvavan.dp.kioskwidgets.monitoring.Monitored
 * @see com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor
 */
public interface Monitor<T extends Monitored> {

    /**
     * Monitors an entity from the given data.
     * @param extraData Extra data needed to monitor the entity.
     * @return The monitored object.
     */
    T monitor(Map<String, String> extraData);

    /**
     * Clears the information of the monitored object that must not be reported.
     * @param monitored Monitored object to clean
     */
    void clear(T monitored);

    /**
     * @param monitored Monitored object
     * @return A map containing the informations of the monitored object that can be reported
     */
    Map<String, String> getInfos(T monitored);

    /**
     * @return A file holding the report of every monitored object
     */
    File getReport();

    /**
     * @return The monitored objects kept in memory
     */
    List<T> getMonitored();

    /**
     * @param monitored Monitored object
     * @return The monitored object as HTML
     */
    String toHTML(T monitored);
}
