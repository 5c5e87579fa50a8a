/*
 * Accumulates overall progress as a double, kept no higher than size(). size() is the explicit max
 * when one is set, and otherwise the task count, which starts at 1.
 */
package com.ralvavan.tasks;

public class GlobalProgress {

    double _progress = 0;
    int _max = 0;

    Object _taskProgress;
    int _nbTotalTasks = 1;
    int _nbFinishedTasks = 0;

    /**
     * A max of 0 means unset, so setSize(0) falls back to _nbTotalTasks.
     */
    public int size() {
        return (_max == 0) ? _nbTotalTasks : _max;
    }

    public void setSize(int max) {
        _max = max;
    }

    public void setGlobalProgress(int progress) {
        int max = size();
        if (progress < max) {
            _progress = progress;
        } else {
            _progress = max;
        }
    }

    /**
     * Adds, then caps at size(): with size 3 and progress 2.5, adding 1 gives 3.
     */
    public void addGlobalProgress(double progress) {
        int max = size();
        if (_progress + progress < max) {
            _progress += progress;
        } else {
            _progress = max;
        }
    }

    public double getGlobalProgress() {
        return _progress;
    }

    public Object getProgress() {
        return _taskProgress;
    }
}
