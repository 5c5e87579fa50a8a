package com.ralvavan.utils;

/**
 * Display state of a view that animates when it is added to or removed from its parent.
 */
public enum DisplayStateType {
    /**
     * ADDING and REMOVING are the animated states between ADDED and REMOVED.
     */
    ADDING, ADDED, REMOVING, REMOVED
}
