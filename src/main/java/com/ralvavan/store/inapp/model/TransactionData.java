/*
 * Carries the raw results of one purchase transaction: receipt JSON, signature, API version, a
 * free-form tag object and a sandbox flag. Every field starts null or false and is filled only
 * through setters, so readers must handle unset values.
 */
package com.ralvavan.store.inapp.model;

public class TransactionData {

    private String _receipJson = null;
    private String _signature = null;
    private String _apiVersion = null;
    /**
     * Untyped attachment; the caller decides what it holds and must cast it on read.
     */
    private Object _tag = null;
    private boolean _isSandboxMode = false;

    public TransactionData() {
    }

    public String getReceipJson() {
        return _receipJson;
    }

    public void setReceipJson(String receipJson) {
        this._receipJson = receipJson;
    }

    public String getSignature() {
        return _signature;
    }

    public void setSignature(String signature) {
        this._signature = signature;
    }

    public String getApiVersion() {
        return _apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this._apiVersion = apiVersion;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public boolean isSandboxMode() {
        return _isSandboxMode;
    }

    public void setIsSandboxMode(boolean isSandboxMode) {
        this._isSandboxMode = isSandboxMode;
    }
}
