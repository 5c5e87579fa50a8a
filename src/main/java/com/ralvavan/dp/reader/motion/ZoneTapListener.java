/*
 * Callback for taps on a reading zone. It receives the container, the motion that was hit, the tap
 * point and the gesture type.
 */
package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

public interface ZoneTapListener {
    public void onZoneTap(LayoutContainer container, ReadingMotion motion, Constants.Point tapPoint, GestureType type);
}
