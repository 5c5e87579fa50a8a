/*
 * Kinds of change, each with an integer code: NONE -1, ADDED 0, REMOVED 1.
 */
package com.ralvavan.tasks;

public enum ChangeType {

    NONE(-1),
    ADDED(0),
    REMOVED(1);

    private int _change = -1;

    private ChangeType(int change) {
        this._change = change;
    }

    public final int getChange() {
        return _change;
    }
}
