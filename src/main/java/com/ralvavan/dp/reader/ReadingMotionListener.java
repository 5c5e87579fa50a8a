/*
 * Receives the current reading motion whenever the controller dispatches a change.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.ReadingMotion;

public interface ReadingMotionListener {
    void onReadingMotionChanged(ReadingMotion currentReadingMotion);
}
