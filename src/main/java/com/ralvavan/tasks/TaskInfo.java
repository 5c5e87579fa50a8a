/*
 * Holds the strings, intents and icons that a task's notifications use for each stage: while it
 * runs, on success, on cancel and on an exception, plus extra text for a stacked success
 * notification. The constructors fill the per-stage title, text and intent fields in one call.
 * setImages, setProgressing, setSuccess, setCancel and setException each replace one group of
 * fields afterwards. When a task completes, TaskNotifView reads the success strings, the icons,
 * the completed intent, the separator and the stacked strings from here.
 */
package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class TaskInfo {
	private Intent _intentProgressing;
	private Intent _intentCompleted;
	private Intent _intentCancelled;
	/**
	 * Resource id of the main icon; the no-argument constructor stores -1 here.
	 */
	private int _iconResource;
	/**
	 * Only setImages assigns this, so it stays 0 after any constructor.
	 */
	private int _smallIconResource;
	private Bitmap _iconBitmap;
	private Uri _iconBitmapUri;
	private String _titleForTask;
	private String _txtForTask;
	private String _titleForSuccess;
	private String _txtForSuccess;
	private String _titleForCancel;
	private String _txtForCancel;
	private String _titleForException;
	private String _txtForException;
	/**
	 * Set to "..." by the base constructor; only the tag-and-ellipsis constructor or
	 * setTextForEllipse change it.
	 */
	private String _txtForEllipse;
	/**
	 * Set to " - " by the base constructor; TaskNotifView places it between the current time and
	 * the stacked text in the expanded line.
	 */
	private String _stackedSeparator;
	/**
	 * The three stacked success strings are set only by setSuccess and are null until it is
	 * called.
	 */
	private String _stackedTitleSuccess;
	private String _stackedTextSuccess;
	private String _stackedSummarySuccess;
	
	/**
	 * Null unless one of the tagged constructors is used.
	 */
	private String _notifTag;

	/**
	 * Every other constructor chains to this one. It leaves the small icon, the stacked success
	 * strings and the tag unset, and writes the ellipsis and separator defaults.
	 */
	public TaskInfo(int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
			String titleForTask, String txtForTask, 
			String titleForSuccess, String txtForSuccess,
            String titleForCancel, String txtForCancel,
			String titleForException, String txtForException) {
		_intentProgressing = intentProgressing;
		_intentCompleted = intentCompleted;
		_intentCancelled = intentCancelled;
		_iconResource = icon;
		_iconBitmap = iconBitmap;
		_iconBitmapUri = iconBitmapUri;
		_titleForTask = titleForTask;
		_txtForTask= txtForTask;
		_titleForSuccess = titleForSuccess;
		_txtForSuccess = txtForSuccess;
        _titleForCancel = titleForCancel;
        _txtForCancel = txtForCancel;
		_titleForException = titleForException;
		_txtForException = txtForException;
		_txtForEllipse= "...";
		_stackedSeparator=" - ";
	}
	
	
	public TaskInfo(String tag, int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
			String titleForTask, String txtForTask, 
			String titleForSuccess, String txtForSuccess,
            String titleForCancel, String txtForCancel,
			String titleForException, String txtForException) {
		this(icon, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled,
				titleForTask, txtForTask, 
				titleForSuccess, txtForSuccess, titleForCancel, txtForCancel,
				titleForException, txtForException);	
		// The chained call has already filled everything else, so the tag is the only field this
		// overload adds.
		_notifTag = tag;
	}

	public TaskInfo(String tag, int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
			String titleForTask, String txtForTask, 
			String titleForSuccess, String txtForSuccess,
            String titleForCancel, String txtForCancel,
			String titleForException, String txtForException,
			String txtForEllipse) {
		this(icon, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled,
				titleForTask, txtForTask, 
				titleForSuccess, txtForSuccess, titleForCancel, txtForCancel,
				titleForException, txtForException);
		_notifTag = tag;
		// Assigned after the chained call, so it replaces the "..." default that the base
		// constructor wrote.
		_txtForEllipse= txtForEllipse;
	}

	public TaskInfo() {
		// The success title and text are empty here, so TaskNotifView's completion check fails and
		// a task without its own TaskInfo posts no success notification.
		this(-1,null,null, null, null, null
			,"", "", "", "", "", "", "", "");
        }

	/**
	 * @return the intentProgressing
	 */
	public Intent getIntentProgressing() {
		return _intentProgressing;
	}


	/**
	 * @return the intentCompleted
	 */
	public Intent getIntentCompleted() {
		return _intentCompleted;
	}


	/**
	 * @return the intentCancelled
	 */
	public Intent getIntentCancelled() {
		return _intentCancelled;
	}


	/**
	 * @return the titleForSuccess
	 */
	public String getTitleForSuccess() {
		return _titleForSuccess;
	}


	/**
	 * @return the txtForSuccess
	 */
	public String getTextForSuccess() {
		return _txtForSuccess;
	}
	
	/**
	 * @return the _iconResource
	 */
	public int getIconResource() {
		return _iconResource;
	}
	
    /**
     * @return the titleForCancel
     */
    public String getTitleForCancel() {
        return _titleForCancel;
    }
	
    public String getTextForCancel() {
        return _txtForCancel;
    }
	
	
	/**
	 * @return the titleForTask
	 */
	public String getTitleForTask() {
		return _titleForTask;
	}
	/**
	 * @return the txtForTask
	 */
	public String getTextForTask() {
		return _txtForTask;
	}
	/**
	 * @return the titleForException
	 */
	public String getTitleForException() {
		return _titleForException;
	}
	/**
	 * @return the txtForException
	 */
	public String getTextForException() {
		return _txtForException;
	}	

	public Bitmap getIconBitmap(){
		return _iconBitmap;
	}
	
	public Uri getIconBitmapUri(){
		return _iconBitmapUri;
	}

	public String getNotifTag() {
		return _notifTag;
	}

	/**
	 * Replaces only the completed intent and leaves the success strings untouched.
	 */
	public void setIntentCompleted(Intent intentCompleted) {
		_intentCompleted = intentCompleted;
	}
	
	public String getTextForEllipse() {
		return _txtForEllipse;
	}


	public void setTextForEllipse(String txtForEllipse) {
		this._txtForEllipse=txtForEllipse;
	}

	public String getStackedTitleSuccess() {
		return _stackedTitleSuccess;
	}


	public String getStackedTextSuccess() {
		return _stackedTextSuccess;
	}
	
	public String getStackedSummarySuccess() {
		return _stackedSummarySuccess;
	}
	
	public String getStackedSeparator() {
		return _stackedSeparator;
	}


	public void setStackedSeparator(String separator) {
		_stackedSeparator=separator;
	}


	public int getSmallIconResource() {
		return _smallIconResource;
	}


	/**
	 * Sets all four icon fields together; this is the only place the small icon handed to
	 * NotificationCompat gets a value.
	 */
	public void setImages(int icon, Bitmap iconBitmap, Uri iconBitmapUri, int smallIcon) {
		_iconResource = icon;
		_iconBitmap = iconBitmap;
		_iconBitmapUri = iconBitmapUri;
		_smallIconResource = smallIcon;
	}
	
	public void setProgressing(String titleForTask, String txtForTask, Intent intentProgressing) {
		_titleForTask = titleForTask;
		_txtForTask = txtForTask;
		_intentProgressing = intentProgressing;		
	}
	
	/**
	 * Sets the single success notification content together with the three stacked strings that
	 * TaskNotifView shows when several completion notifications are grouped.
	 */
	public void setSuccess(String titleForSuccess, String txtForSuccess, Intent intentCompleted, String stackTitleForSuccess, String stackTxtForSuccess, String stackTxtSummarySuccess) {
		_titleForSuccess = titleForSuccess;
		_txtForSuccess = txtForSuccess;
		_intentCompleted = intentCompleted;		
		_stackedTitleSuccess= stackTitleForSuccess;
		_stackedTextSuccess= stackTxtForSuccess;
		_stackedSummarySuccess= stackTxtSummarySuccess;
	}

	public void setCancel(String titleForCancel, String txtForCancel, Intent intentCancelled) {
		_titleForCancel = titleForCancel;
		_txtForCancel = txtForCancel;
		_intentCancelled = intentCancelled;		
	}

	public void setException(String titleForException, String txtForException) {
		_titleForException = titleForException;
		_txtForException = txtForException;
	}	
}
