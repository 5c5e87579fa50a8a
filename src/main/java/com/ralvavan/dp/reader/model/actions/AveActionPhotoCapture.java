package com.ralvavan.dp.reader.model.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes a photo for the targeted element; the ratio of the element is kept per screen orientation.
 */
public class AveActionPhotoCapture extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Keyed by orientation; adding a ratio for an orientation already present replaces it.
     */
    private Map<Integer, Float> _orientationRatios = new HashMap<Integer, Float>();

    public AveActionPhotoCapture() {
        super(ACTION_TYPE_CAPTURE);
    }

    public void addOrientationRatio(int orientation, float ratio) {
        _orientationRatios.put(orientation, ratio);
    }

    /**
     * Gives 0 when no ratio was set for that orientation.
     */
    public float getOrientationRatio(int orientation) {
        Float ratio = _orientationRatios.get(orientation);
        // A missing ratio gives 0, so a stored 0 can't be told apart from no ratio.
        return ratio == null ? 0f : ratio;
    }
}
