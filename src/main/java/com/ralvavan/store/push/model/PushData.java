package com.ralvavan.store.push.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the fields of one received push message; every field except the additional-fields map
 * starts as null or false until its setter is called.
 */
public class PushData {

    private String _message;
    private boolean _isContentAvailable;
    private boolean _isNewContent;
	private Map<String, String> _additionalFields;
    private String _issueId;
    private String _titleId;
    private Date _sendingDate;
    private boolean _isSubscriber;
    private String _issueName;

    /**
     * Starts with an empty map so getAdditionalFields never returns null unless a caller passes
     * null to setAdditionalFields.
     */
    public PushData() {
		_additionalFields = new HashMap<String, String>();
	}
    /**
     * @return the message
     */
    public String getMessage() {
        return _message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this._message = message;
    }

    /**
     * @return the is_isContentAvailable
     */
    public boolean isContentAvailable() {
        return _isContentAvailable;
    }

    /**
     * @param isContentAvailable
     *            the is_isContentAvailable to set
     */
    public void setContentAvailable(boolean isContentAvailable) {
        this._isContentAvailable = isContentAvailable;
    }

    /**
     * @return the is_isNewContent
     */
    public boolean isNewContent() {
        return _isNewContent;
    }

    /**
     * @param isNewContent
     *            the is_isNewContent to set
     */
    public void setNewContent(boolean isNewContent) {
        this._isNewContent = isNewContent;
    }

	/**
	 * @return the _additionalFields
	 */
	public Map<String, String> getAdditionalFields() {
		// Returns the stored map itself, so changes made by the caller show up in this object.
		return _additionalFields;
	}

	/**
	 * @param additionalFields the _additionalFields to set
	 */
	public void setAdditionalFields(Map<String, String> additionalFields) {
		// Stores the given map as is, including null, which later callers of getAdditionalFields
		// would then receive.
		this._additionalFields = additionalFields;
	}

    /**
     * @return the _issueId
     */
    public String getIssueId() {
        return _issueId;
    }

    /**
     * @param issueId the _issueId to set
     */
    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }

    /**
     * @return the _titleId
     */
    public String getTitleId() {
        return _titleId;
    }

    /**
     * @param titleId the _titleId to set
     */
    public void setTitleId(String titleId) {
        this._titleId = titleId;
    }

    /**
     * @return the sendingDate
     */
    public Date getSendingDate() {
        // Returns the stored Date instance, so changing it changes this object's sending date.
        return _sendingDate;
    }

    /**
     * @param date the sendingDate to set
     */
    public void setSendingDate(Date date) {
        this._sendingDate = date;
    }

    /**
     * @return the is_isSubscriber
     */
    public boolean isSubscriber() {
        return _isSubscriber;
    }

    /**
     * @param isSubscriber the is_isSubscriber to set
     */
    public void setSubscriber(boolean isSubscriber) {
        this._isSubscriber = isSubscriber;
    }

    /**
     * @return the issueName
     */
    public String getIssueName() {
        return _issueName;
    }

    /**
     * @param issueName the issueName to set
     */
    public void setIssueName(String issueName) {
        this._issueName = issueName;
    }

}
