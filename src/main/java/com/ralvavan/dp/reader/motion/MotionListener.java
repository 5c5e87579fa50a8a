package com.ralvavan.dp.reader.motion;

/**
 * Receives reading motion events.
 */
public interface MotionListener {

    /**
     * Receives one shared event object per dispatch; every listener sees the same instance.
     */
    public void onMotionEvent(MotionEvent2 event);
    public void onMotionReset();
}
