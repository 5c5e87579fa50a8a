package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Abstract class to define a monitored entity.<br>
 * Monitored object are temporarily kept in memory and allow retrieving logs and other information about the application.
 * @see com.ralvavan.dp.kioskwidgets.monitoring.Monitor
 * @see com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor
 */
public abstract class Monitored {
    /** Time of monitored information*/
    protected Date _time;
    /** Boolean to know if monitored information was read by user.*/
    protected boolean _annotated;
    /* An object to know if informations are allowed to be seen depending on a predefined monitoring profile.*/
    public ProfiledAccess _profiledAccess;

    /**
     * Return if the monitored information was already read.
     * @return If the monitored information was already read
     */
    public boolean isAnnotated(){
        return _annotated;
    }
	
	/**
	 * Sets the annotated state of the object:
	 * If an object is annotated, it was taken into account by the viewer
	 * @param aAnnotated If the monitored object was annotated
	 */
    public void setAnnotated(boolean aAnnotated){
        _annotated = aAnnotated;
    }

    /**
     * Return the time of monitored information.
     * @return The time of monitored information
     */
	public Date getTime(){
		return _time;
	}

	/**
	 * Sets a new value for the time of monitored information.
	 * @param aTime - The time of monitored information (a time stamp)
	 */
	public void setTime(Date aTime){
		_time = aTime;
	}
	
	/**
	 * Returns the time as a formatted string.
	 * @return String containing the date in format dd/MM/yyyy HH:mm:ss, or an empty string if no time is set
	 */
    public String getTimeAsString(){
        // The pattern uses HH, a 24-hour clock, so 14:05 and 02:05 print
        // distinctly. A new formatter is built on each call, so this method keeps no shared
        // formatter state between threads.
        return (_time == null) ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(_time);
    }

    /**
     * Method to know if monitored information have to be shown on user interface depending on the defined monitoring profile.
     * @param key    Key of the given information
     * @return Return true if information has to be viewed.
     * NOTES:
     *      Every field can be flagged by restriction defines in {@link com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket}.
     */
    protected boolean isAllowed(String key){
        // With no ProfiledAccess attached, every key is allowed, so a plain MonitoredPacket shows
        // all of its fields unfiltered.
        return _profiledAccess == null || _profiledAccess.canAccess(key);
    }

    /**
     * Method called when the UI will use profiled data. Returns data if monitored information is accessible otherwise return an empty data.
     * @param key      Key of the given information
     * @param data     Data of the information
     * @param <T>      Type of data to return
     * @return         Return data if information has to be viewed otherwise return an empty data.
     */
    protected final <T> T getProfiledValue(String key, T data, T emptyData){
        // A denied key yields emptyData, not null, so callers can concatenate the result without a
        // null check. An allowed key still returns data as stored, which may itself be null.
        return (isAllowed(key)) ? data : emptyData;
    }

    /** Same as {@link #getProfiledValue(String, Object, Object)}. Used for strings. */
    public final String getProfiledValue(String key, String data){
        // Denied strings become "", so a hidden value and a value that was set to an empty string
        // look the same to the caller.
        return getProfiledValue(key, data, "");
    }
	/**
	 * @return A map containing a set of informations about the monitored object
	 */
	public abstract Map<String,String> getInfos();
}
