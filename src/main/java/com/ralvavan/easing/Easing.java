package com.ralvavan.easing;

import com.ralvavan.utils.transition.BDTransitionEasing;

/**
 * Easing curves of the animations: each gives the value at a time of an animation from begin to begin + change.
 */
public enum Easing {
    LINEAR(BDTransitionEasing.AFAveEasingLinear),
    QUADRATIC_IN(BDTransitionEasing.AFAveEasingInQuad),
    QUADRATIC_OUT(BDTransitionEasing.AFAveEasingOutQuad),
    QUADRATIC_IN_OUT(BDTransitionEasing.AFAveEasingInOutQuad),
    CUBIC_OUT(BDTransitionEasing.AFAveEasingOutCubic);

    /**
     * The code given to BDTransitionEasing to pick the curve. It is fixed per constant.
     */
    private final int _equationCode;

    Easing(int equationCode) {
        _equationCode = equationCode;
    }

    /**
     * @param time
     *            time elapsed since the start
     * @param begin
     *            value at the start
     * @param change
     *            change of the value at the end
     * @param duration
     *            duration of the animation
     * @return the value at the time
     */
    public float ease(float time, float begin, float change, float duration) {
        // All four values are passed on unchanged. Only the curve differs between the constants.
        return BDTransitionEasing.getEquationResultforCode(_equationCode, time, begin, change, duration);
    }
}
