/*
 * Holds a status message, progress text and progress value, all set by the constructor and read
 * back through getters.
 */
package com.ralvavan.tasks;

public class SimpleProgress {

    protected String _message;
    protected String _progressText;
    protected Integer _progress;
    protected Integer _incrementProgress;

    public String getStatusMessage() {
        return _message;
    }

    public String getProgressText() {
        return _progressText;
    }

    public Integer getProgress() {
        return _progress;
    }

    public Integer getIncrementProgress() {
        return _incrementProgress;
    }

    /**
     * _incrementProgress is left null here; only subclasses can set it, through the protected
     * field.
     */
    public SimpleProgress(String message, String progressText, Integer progress) {
        _message = message;
        _progressText = progressText;
        _progress = progress;
    }
}
