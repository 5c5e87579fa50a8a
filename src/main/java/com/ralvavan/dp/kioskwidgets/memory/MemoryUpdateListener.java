package com.ralvavan.dp.kioskwidgets.memory;

/**
 * Informed when issues have been removed to free memory
 */
public interface MemoryUpdateListener {
    /**
     * Called after issues have been removed to free memory.
     */
    void onMemoryUpdateIssue();
}
