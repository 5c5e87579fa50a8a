package com.ralvavan.store.inapp.model;

/**
 * A purchase made through the store: the transaction with the request it answers and the issue,
 * subscription or title it buys; all start null.
 */
public class PurchaseData extends TransactionData {

    private String _requestId = null;
    /**
     * The payload has a setter but no getter in this class.
     */
    private String _payload = null;
    private String _issueId = null;
    private String _subscriptionId = null;
    private String _titleId = null;

    /**
     * Every field stays null until its setter is called.
     */
    public PurchaseData() {
    }

    public String getRequestId() {
        return _requestId;
    }

    public void setRequestId(String requestId) {
        this._requestId = requestId;
    }

    public void setPayload(String payload) {
        this._payload = payload;
    }

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }

    public String getSubscriptionId() {
        return _subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this._subscriptionId = subscriptionId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        this._titleId = titleId;
    }
}
