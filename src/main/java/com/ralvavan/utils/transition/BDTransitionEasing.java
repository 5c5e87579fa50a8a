package com.ralvavan.utils.transition;

/**
 * Easing equations used to compute transition values.
 */
public class BDTransitionEasing {
    /**
     * Easing equation code: linear.
     */
    public static final int AFAveEasingLinear
            = 1;
    /**
     * Easing equation code AFAveEasingOutBounce.
     */
    public static final int AFAveEasingOutBounce
            = 2;
    /**
     * Easing equation code AFAveEasingInExpo.
     */
    public static final int AFAveEasingInExpo
            = 3;
    /**
     * Easing equation code AFAveEasingOutExpo.
     */
    public static final int AFAveEasingOutExpo
            = 4;
    /**
     * Easing equation code AFAveEasingInOutExpo.
     */
    public static final int AFAveEasingInOutExpo
            = 5;
    /**
     * Easing equation code AFAveEasingOutElastic.
     */
    public static final int AFAveEasingOutElastic
            = 6;
    /**
     * Easing equation code AFAveEasingInQuad.
     */
    public static final int AFAveEasingInQuad
            = 7;
    /**
     * Easing equation code AFAveEasingOutQuad.
     */
    public static final int AFAveEasingOutQuad
            = 8;
    /**
     * Easing equation code AFAveEasingInOutQuad.
     */
    public static final int AFAveEasingInOutQuad
            = 9;
    /**
     * Easing equation code AFAveEasingInSine.
     */
    public static final int AFAveEasingInSine
            = 10;
    /**
     * Easing equation code AFAveEasingOutSine.
     */
    public static final int AFAveEasingOutSine
            = 11;
    /**
     * Easing equation code AFAveEasingInOutSine.
     */
    public static final int AFAveEasingInOutSine
            = 12;
    /**
     * Easing equation code AFAveEasingOutInSine.
     */
    public static final int AFAveEasingOutInSine
            = 16;
    /**
     * Easing equation code AFAveEasingOutInQuad.
     */
    public static final int AFAveEasingOutInQuad
            = 20;
    /**
     * Easing equation code AFAveEasingInCubic.
     */
    public static final int AFAveEasingInCubic
            = 21;
    /**
     * Easing equation code AFAveEasingOutCubic.
     */
    public static final int AFAveEasingOutCubic
            = 22;
    /**
     * Easing equation code AFAveEasingOutInCubic.
     */
    public static final int AFAveEasingOutInCubic
            = 23;
    /**
     * Easing equation code AFAveEasingInQuart.
     */
    public static final int AFAveEasingInQuart
            = 24;
    /**
     * Easing equation code AFAveEasingOutQuart.
     */
    public static final int AFAveEasingOutQuart
            = 25;
    /**
     * Easing equation code AFAveEasingInOutQuart.
     */
    public static final int AFAveEasingInOutQuart
            = 26;
    /**
     * Easing equation code AFAveEasingOutInQuart.
     */
    public static final int AFAveEasingOutInQuart
            = 27;
    /**
     * Easing equation code AFAveEasingInQuint.
     */
    public static final int AFAveEasingInQuint
            = 28;
    /**
     * Easing equation code AFAveEasingOutQuint.
     */
    public static final int AFAveEasingOutQuint
            = 29;
    /**
     * Easing equation code AFAveEasingInOutQuint.
     */
    public static final int AFAveEasingInOutQuint
            = 30;
    /**
     * Easing equation code AFAveEasingOutInQuint.
     */
    public static final int AFAveEasingOutInQuint
            = 31;
    /**
     * Easing equation code AFAveEasingInOutCubic.
     */
    public static final int AFAveEasingInOutCubic
            = 63;
    /**
     * Easing equation code AFAveEasingOutInExpo.
     */
    public static final int AFAveEasingOutInExpo
            = 35;
    /**
     * Easing equation code AFAveEasingInCirc.
     */
    public static final int AFAveEasingInCirc
            = 36;
    /**
     * Easing equation code AFAveEasingOutCirc.
     */
    public static final int AFAveEasingOutCirc
            = 37;
    /**
     * Easing equation code AFAveEasingInOutCirc.
     */
    public static final int AFAveEasingInOutCirc
            = 38;
    /**
     * Easing equation code AFAveEasingOutInCirc.
     */
    public static final int AFAveEasingOutInCirc
            = 39;
    /**
     * Easing equation code AFAveEasingInElastic.
     */
    public static final int AFAveEasingInElastic
            = 40;
    /**
     * Easing equation code AFAveEasingInOutElastic.
     */
    public static final int AFAveEasingInOutElastic
            = 42;
    /**
     * Easing equation code AFAveEasingOutInElastic.
     */
    public static final int AFAveEasingOutInElastic
            = 43;
    /**
     * Easing equation code AFAveEasingInBack.
     */
    public static final int AFAveEasingInBack
            = 44;
    /**
     * Easing equation code AFAveEasingOutBack.
     */
    public static final int AFAveEasingOutBack
            = 45;
    /**
     * Easing equation code AFAveEasingInOutBack.
     */
    public static final int AFAveEasingInOutBack
            = 46;
    /**
     * Easing equation code AFAveEasingOutInBack.
     */
    public static final int AFAveEasingOutInBack
            = 47;
    /**
     * Easing equation code AFAveEasingInBounce.
     */
    public static final int AFAveEasingInBounce
            = 48;
    /**
     * Easing equation code AFAveEasingInOutBounce.
     */
    public static final int AFAveEasingInOutBounce
            = 50;
    /**
     * Easing equation code AFAveEasingOutInBounce.
     */
    public static final int AFAveEasingOutInBounce
            = 51;

    /**
     * Debug mode flag.
     */
    public static boolean DEBUG_MODE = false;

    /**
     * Easing equation function for a simple linear tween.
     * <p/>
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.
     */
    private static float easeNoneLinear(float time, float begin, float change, float duration) {
        // Also the fallback for unknown codes. As in every equation here, a duration of 0 divides
        // by zero in float arithmetic and yields infinity or NaN rather than an exception.
        return change * time / duration + begin;
    }

    /**
     * Easing equation function for a Back easing in: starts to go backward then flips and accelerates toward target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInBack(float time, float begin, float change, float duration) {
        float s = 1.70158f;

        // With the default s = 1.70158 the curve dips below begin before moving to the target. At
        // normalized t = 0.5 it gives 0.25 * (2.70158 * 0.5 - 1.70158), about -0.088, so the value
        // is about 8.8% of change behind begin. The assignment inside the expression rewrites time
        // before the later factors read it.
        return change * (time /= duration) * time * ((s + 1) * time - s) + begin;
    }

    /**
     * Easing equation function for a Back easing in: starts to go backward then flips and accelerates toward target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @param overshoot
     *            Overshoot ammount: higher overshoot == greater starting offset.<br>
     * @return The correct value.<br>
     */
    private static float easeInBack(float time, float begin, float change, float duration, float overshoot) {
        float s = overshoot;

        // An overshoot of 0 is replaced by the default, so callers cannot ask for zero overshoot
        // through this parameter. A value close to 0, such as 0.0001, has to be passed to get an
        // almost plain cubic.
        if (s == 0) {
            s = 1.70158f;
        }

        return change * (time /= duration) * time * ((s + 1) * time - s) + begin;
    }

    /**
     * Easing equation function for a back easing out: goes forward, backward and then forward again to reach the
     * target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutBack(float time, float begin, float change, float duration) {
        float s = 1.70158f;

        // time becomes t - 1 in [-1, 0], which mirrors easeInBack. The result overshoots past
        // begin + change near the end and settles on it at t = 1.
        return change * ((time = time / duration - 1) * time * ((s + 1) * time + s) + 1) + begin;
    }

    /**
     * Easing equation function for a back easing out: goes forward, backward and then forward again to reach the
     * target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @param overshoot
     *            Overshoot ammount: higher overshoot == greater starting offset.<br>
     * @return The correct value.<br>
     */
    private static float easeOutBack(float time, float begin, float change, float duration, float overshoot) {
        float s = overshoot;

        // Same rule as easeInBack: 0 means the default 1.70158, not "no overshoot".
        if (s == 0) {
            s = 1.70158f;
        }

        return change * ((time = time / duration - 1) * time * ((s + 1) * time + s) + 1) + begin;
    }

    /**
     * Easing equation function for a Back easing in/out: goes forward, backward then forward again before reaching the
     * target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutBack(float time, float begin, float change, float duration) {
        float s = 1.70158f;

        // The comparison both normalizes time to [0, 2] over half-durations and picks the half.
        // Values below 1 take the ease-in half.
        if ((time /= duration / 2) < 1) {
            // s is scaled by 1.525, giving about 2.595, so the overshoot over each half-curve is
            // of the same visible size as the single-sided curves. Only one branch runs per call,
            // so s is multiplied exactly once.
            return change / 2 * (time * time * (((s *= 1.525) + 1) * time - s)) + begin;
        }

        // time -= 2 maps the second half onto [-1, 0]. The + 2 inside lifts that half so both
        // halves meet at change/2 at the midpoint.
        return change / 2 * ((time -= 2) * time * (((s *= 1.525) + 1) * time + s) + 2) + begin;
    }

    /**
     * Easing equation function for a Back easing in/out: goes forward, backward then forward again before reaching the
     * target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @param overshoot
     *            Overshoot ammount: higher overshoot == greater starting offset.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutBack(float time, float begin, float change, float duration, float overshoot) {
        float s = overshoot;

        if (s == 0) {
            s = 1.70158f;
        }

        if ((time /= duration / 2) < 1) {
            // Same doubling of s as the fixed version. A caller-supplied overshoot is scaled by
            // 1.525 too.
            return change / 2 * (time * time * (((s *= 1.525) + 1) * time - s)) + begin;
        }

        return change / 2 * ((time -= 2) * time * (((s *= 1.525) + 1) * time + s) + 2) + begin;
    }

    /**
     * Easing equation function for a Back easing out/in: backward, forward, then backward-to/forward-from target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInBack(float time, float begin, float change, float duration) {
        // Out/in pattern shared by all the *OutIn* methods: the first half plays the Out curve
        // over change/2 with time doubled. Each half thus runs over the full duration argument.
        if (time < duration / 2) {
            return easeOutBack(time * 2, begin, change / 2, duration);
        }

        // Second half restarts time at 0 (time * 2 - duration) and plays the In curve from the
        // midpoint value begin + change/2. With duration 1 and time 0.75, the In curve is
        // evaluated at 0.5.
        return easeInBack((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a bounce easing in: bouncing toward the target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInBounce(float time, float begin, float change, float duration) {
        // Mirrors easeOutBounce in time and value: running the bounce backwards from the end and
        // subtracting it from change makes the bounces happen near the start. At time 0 the inner
        // call sees duration - time = duration, returns change, and the result is begin.
        return change - easeOutBounce(duration - time, 0, change, duration) + begin;
    }

    /**
     * Easing equation function for a bounce easing out: bouncing away before reaching target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutBounce(float time, float begin, float change, float duration) {
        // Piecewise bounce on normalized time t = time/duration in [0, 1]. The breakpoints 1/2.75,
        // 2/2.75 and 2.5/2.75 (about 0.364, 0.727 and 0.909) split the curve into four parabolas
        // that share the factor 7.5625 = 2.75 squared. Each parabola reaches exactly 1 at its
        // edges, so the pieces join without jumps.
        if ((time /= duration) < (1 / 2.75)) {
            // First arc rises from 0 to 1. At t = 1/2.75, 7.5625 * (1/2.75)^2 = 1, so the value
            // has reached the target.
            return change * (7.5625f * time * time) + begin;
        } else if (time < (2 / 2.75)) {
            // Second arc dips to 0.75 at its centre 1.5/2.75 and is back at 1 at both ends. For
            // example, t = 0.5 shifts to about -0.0455 and gives 7.5625 * 0.00207 + 0.75, about
            // 0.766 of change.
            return change * (7.5625f * (time -= (1.5f / 2.75f)) * time + 0.75f) + begin;
        } else if (time < (2.5 / 2.75)) {
            // Third arc dips only to 0.9375, so each bounce is a quarter the height of the
            // previous one.
            return change * (7.5625f * (time -= (2.25f / 2.75f)) * time + .9375f) + begin;
        } else {
            // Last arc dips to 0.984375 and returns to 1 at t = 1. Times past duration keep
            // following this parabola and grow beyond begin + change.
            return change * (7.5625f * (time -= (2.625f / 2.75f)) * time + .984375f) + begin;
        }
    }

    /**
     * Easing equation function for a bounce easing in/out: bouncing away before(In) reaching target.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutBounce(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            // First half is easeInBounce at double speed with begin 0, halved, so it covers 0 to
            // change/2. begin is added once outside the call, so it is never scaled by 0.5.
            return easeInBounce(time * 2, 0, change, duration) * .5f + begin;
        }

        // Second half starts from 0 at time = duration/2, so a full bounce-out over half the time
        // adds change/2 on top of the first half. The two halves meet at begin + change/2.
        return easeOutBounce(time * 2 - duration, 0, change, duration) * .5f + change * .5f + begin;
    }

    /**
     * Easing equation function for a bounce easing out/in: bouncing away from beginning (out),
     * then leaping toward beginning (in).
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInBounce(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutBounce(time * 2, begin, change / 2, duration);
        }

        return easeInBounce((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a circular easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInCirc(float time, float begin, float change, float duration) {
        // The square root needs |t| <= 1. A time outside [0, duration] makes 1 - t^2 negative, and
        // the result is NaN.
        return (float) (-change * (Math.sqrt(1 - (time /= duration) * time) - 1) + begin);
    }

    /**
     * Easing equation function for a circular easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutCirc(float time, float begin, float change, float duration) {
        // time becomes t - 1 in [-1, 0], the mirror of easeInCirc. The same NaN occurs for time
        // beyond [0, duration].
        return (float) (change * Math.sqrt(1 - (time = time / duration - 1) * time) + begin);
    }

    /**
     * Easing equation function for a circular easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutCirc(float time, float begin, float change, float duration) {
        // Normalized to [0, 2] over half-durations. Each half is a quarter circle scaled to
        // change/2.
        if ((time /= duration / 2) < 1) {
            return (float) (-change / 2 * (Math.sqrt(1 - time * time) - 1) + begin);
        }

        // time -= 2 maps the second half to [-1, 0]. The + 1 lifts it to meet the first half at
        // change/2.
        return (float) (change / 2 * (Math.sqrt(1 - (time -= 2) * time) + 1) + begin);
    }

    /**
     * Easing equation function for a circular easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInCirc(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutCirc(time * 2, begin, change / 2, duration);
        }

        return easeInCirc((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a cubic easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInCubic(float time, float begin, float change, float duration) {
        // The assignment inside the product normalizes time once; the later factors read the
        // updated value.
        return change * (time /= duration) * time * time + begin;
    }

    /**
     * Easing equation function for a cubic easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutCubic(float time, float begin, float change, float duration) {
        // Odd power as in the quintic curve: (t - 1)^3 + 1 rises from 0 to 1.
        return change * ((time = time / duration - 1) * time * time + 1) + begin;
    }

    /**
     * Easing equation function for a cubic easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutCubic(float time, float begin, float change, float duration) {
        // Normalized to [0, 2] over half-durations; each half covers change/2.
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time * time + begin;
        }

        // time -= 2 maps [1, 2] to [-1, 0]; + 2 joins the halves at change/2.
        return change / 2 * ((time -= 2) * time * time + 2) + begin;
    }

    /**
     * Easing equation function for a cubic easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInCubic(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutCubic(time * 2, begin, change / 2, duration);
        }

        return easeInCubic((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for an elastic easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInElastic(float time, float begin, float change, float duration) {
        return easeInElastic(time, begin, change, duration, change, duration * .3f);
    }

    /**
     * Easing equation function for an elastic easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @param amplitude
     *            Amplitude of the oscillation.<br>
     * @param period
     *            Period of the oscillation.<br>
     * @return The correct value.<br>
     */
    private static float easeInElastic(float time, float begin, float change, float duration, float amplitude,
                                       float period) {
        // The exact zero test returns begin before the exponential runs. At t = 0 the formula
        // would give 2^-10 times a sine term, which is not exactly begin.
        if (time == 0) {
            return begin;
        }
        // Exact float comparison after normalization. Only a time equal to duration hits the
        // shortcut; values just beyond it go through the formula.
        if ((time /= duration) == 1) {
            return begin + change;
        }
        // A period of 0 falls back to 0.3 * duration, the same default used by the four-argument
        // overload.
        if (period == 0) {
            period = duration * .3f;
        }
        float s;
        // An amplitude that is 0 or smaller than |change| is replaced by change. Then s =
        // period/4, a quarter wave, starts the sine at its peak so the curve lands on the target.
        // The four-argument overload passes amplitude = change: for positive change it takes the
        // asin branch, asin(1) = pi/2, which yields the same period/4. For negative change it
        // takes this branch.
        if (amplitude == 0 || amplitude < Math.abs(change)) {
            amplitude = change;
            s = period / 4;
        } else {
            // For a larger amplitude, the phase shift s is chosen so that amplitude * sin(phase)
            // equals change at the end point.
            s = (float) (period / (2 * Math.PI) * Math.asin(change / amplitude));
        }

        // time -= 1 moves t to [-1, 0], so 2^(10 * (t - 1)) shrinks the oscillation toward the
        // start. At t = 0.5 the envelope is 2^-5 = 1/32 of amplitude. time * duration converts
        // back to absolute units before dividing by period.
        return (float) (-(amplitude * Math.pow(2, 10 * (time -= 1)) * Math
                .sin((time * duration - s) * (2 * Math.PI) / period)) + begin);
    }

    /**
     * Easing equation function for an elastic easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutElastic(float time, float begin, float change, float duration) {
        return easeOutElastic(time, begin, change, duration, change, duration * .3f);
    }

    /**
     * Easing equation function for an elastic easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @param amplitude
     *            Amplitude of the oscillation.<br>
     * @param period
     *            Period of the oscillation.<br>
     * @return The correct value.<br>
     */
    private static float easeOutElastic(float time, float begin, float change, float duration, float amplitude,
                                        float period) {
        if (time == 0) {
            return begin;
        }

        // Exact end-point test after normalization. It returns begin + change because the damped
        // term 2^-10 * sin(...) would leave the value slightly off the target.
        if ((time /= duration) == 1) {
            return begin + change;
        }

        if (period == 0) {
            period = duration * .3f;
        }

        float s;
        // Same amplitude and phase rule as easeInElastic. If change is 0, amplitude becomes 0, and
        // the result is begin for every time.
        if (amplitude == 0 || amplitude < Math.abs(change)) {
            amplitude = change;
            s = period / 4;
        } else {
            s = (float) (period / (2 * Math.PI) * Math.asin(change / amplitude));
        }

        // The envelope 2^(-10 * t) decays from 1 to about 0.001 over the duration, so the
        // oscillation dies out around begin + change.
        return (float) (amplitude * Math.pow(2, -10 * time)
                * Math.sin((time * duration - s) * (2 * Math.PI) / period) + change + begin);
    }

    /**
     * Easing equation function for an elastic easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutElastic(float time, float begin, float change, float duration) {
        // The in/out default period is 0.45 * duration, 1.5 times the single-sided default,
        // because each half only gets half the time.
        return easeInOutElastic(time, begin, change, duration, change, (float) (duration * (.3 * 1.5)));
    }

    /**
     * Easing equation function for an elastic easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @param amplitude
     *            Amplitude of the oscillation.<br>
     * @param period
     *            Period of the oscillation.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutElastic(float time, float begin, float change, float duration, float amplitude,
                                          float period) {
        if (time == 0) {
            return begin;
        }

        // time is normalized to [0, 2] over half-durations, so the end point is 2, not 1.
        if ((time /= duration / 2) == 2) {
            return begin + change;
        }

        if (period == 0) {
            // The zero-period fallback matches the 0.45 * duration default of the four-argument
            // overload.
            period = duration * (.3f * 1.5f);
        }

        float s;
        if (amplitude == 0 || amplitude < Math.abs(change)) {
            amplitude = change;
            s = period / 4;
        } else {
            s = (float) (period / (2 * Math.PI) * Math.asin(change / amplitude));
        }

        if (time < 1) {
            // First half: the ease-in oscillation at half weight. time -= 1 maps [0, 1) to [-1, 0)
            // for the growing envelope.
            return (float) (-.5 * (amplitude * Math.pow(2, 10 * (time -= 1)) * Math
                    .sin((time * duration - s) * (2 * Math.PI) / period)) + begin);
        }

        // Second half: the decaying oscillation at half weight around begin + change. time -= 1
        // maps [1, 2) to [0, 1).
        return (float) (amplitude * Math.pow(2, -10 * (time -= 1))
                * Math.sin((time * duration - s) * (2 * Math.PI) / period) * .5 + change + begin);
    }

    /**
     * Easing equation function for an elastic easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInElastic(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutElastic(time * 2, begin, change / 2, duration);
        }

        return easeInElastic((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for an exponential easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInExpo(float time, float begin, float change, float duration) {
        // 2^(10 * (t - 1)) is 2^-10, about 0.001, at t = 0, not 0. The time == 0 test returns
        // begin exactly so the animation starts on the start value.
        return (time == 0) ? begin : (float) (change * Math.pow(2, 10 * (time / duration - 1)) + begin);
    }

    /**
     * Easing equation function for an exponential easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutExpo(float time, float begin, float change, float duration) {
        // Conversely, 1 - 2^-10 at the end leaves about 0.1% of change missing. The exact test on
        // time == duration snaps to begin + change.
        return (time == duration) ? begin + change : (float) (change * (-Math.pow(2, -10 * time / duration) + 1) + begin);
    }

    /**
     * Easing equation function for an exponential easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutExpo(float time, float begin, float change, float duration) {
        // Both end points are snapped, for the same 2^-10 residue as in the single-sided
        // exponential curves.
        if (time == 0) {
            return begin;
        }

        if (time == duration) {
            return begin + change;
        }

        if ((time /= duration / 2) < 1) {
            return (float) (change / 2 * Math.pow(2, 10 * (time - 1)) + begin);
        }

        // --time maps the second half [1, 2) onto [0, 1) for the decaying exponential. The + 2
        // lifts it so both halves meet at change/2.
        return (float) (change / 2 * (-Math.pow(2, -10 * --time) + 2) + begin);
    }

    /**
     * Easing equation function for an exponential easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInExpo(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutExpo(time * 2, begin, change / 2, duration);
        }

        return easeInExpo((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a quadratic easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInQuad(float time, float begin, float change, float duration) {
        return change * (time /= duration) * time + begin;
    }

    /**
     * Easing equation function for a quadratic easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutQuad(float time, float begin, float change, float duration) {
        // Parabola -t(t - 2), which is 0 at t = 0, 1 at t = 1, and has zero slope at the end.
        return -change * (time /= duration) * (time - 2) + begin;
    }

    /**
     * Easing equation function for a quadratic easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutQuad(float time, float begin, float change, float duration) {
        // The test doubles as normalization to [0, 2] over half-durations. Below 1 is the
        // accelerating half.
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time + begin;
        }

        // --time shifts the second half by one before the parabola is evaluated. For example, time
        // 0.75 of duration 1 becomes 1.5, then 0.5, so -0.5 * (0.5 * -1.5 - 1) = 0.875 of change.
        return -change / 2 * (--time * (time - 2) - 1) + begin;
    }

    /**
     * Easing equation function for a quadratic easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInQuad(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutQuad(time * 2, begin, change / 2, duration);
        }

        return easeInQuad((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a quartic (t^4) easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInQuart(float time, float begin, float change, float duration) {
        return change * (time /= duration) * time * time * time + begin;
    }

    /**
     * Easing equation function for a quartic (t^4) easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutQuart(float time, float begin, float change, float duration) {
        // time becomes t - 1 in [-1, 0]. Since (t - 1)^4 is non-negative, the minus sign and the -
        // 1 turn it into 1 - (t - 1)^4.
        return -change * ((time = time / duration - 1) * time * time * time - 1) + begin;
    }

    /**
     * Easing equation function for a quartic (t^4) easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutQuart(float time, float begin, float change, float duration) {
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time * time * time + begin;
        }

        // Second half uses (t - 2)^4 in [-1, 0]. The - 2 makes it meet the first half at change/2.
        return -change / 2 * ((time -= 2) * time * time * time - 2) + begin;
    }

    /**
     * Easing equation function for a quartic (t^4) easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInQuart(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutQuart(time * 2, begin, change / 2, duration);
        }

        return easeInQuart((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a quintic (t^5) easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInQuint(float time, float begin, float change, float duration) {
        return change * (time /= duration) * time * time * time * time + begin;
    }

    /**
     * Easing equation function for a quintic (t^5) easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutQuint(float time, float begin, float change, float duration) {
        // Odd power, so (t - 1)^5 is negative on [0, 1). Adding 1 gives the decelerating curve
        // without an extra sign flip.
        return change * ((time = time / duration - 1) * time * time * time * time + 1) + begin;
    }

    /**
     * Easing equation function for a quintic (t^5) easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutQuint(float time, float begin, float change, float duration) {
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time * time * time * time + begin;
        }

        // (t - 2)^5 is negative on the second half; + 2 lifts it to meet the first half at
        // change/2.
        return change / 2 * ((time -= 2) * time * time * time * time + 2) + begin;
    }

    /**
     * Easing equation function for a quintic (t^5) easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInQuint(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutQuint(time * 2, begin, change / 2, duration);
        }

        return easeInQuint((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Easing equation function for a sinusoidal easing in: accelerating from zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInSine(float time, float begin, float change, float duration) {
        // Cosine of a quarter turn: 1 at t = 0 and 0 at t = 1, so -change * cos + change runs from
        // 0 to change. The result is not clamped, so time past duration keeps following the
        // cosine.
        return (float) (-change * Math.cos(time / duration * (Math.PI / 2)) + change + begin);
    }

    /**
     * Easing equation function for a sinusoidal easing out: decelerating to zero velocity.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutSine(float time, float begin, float change, float duration) {
        // A quarter sine from 0 to 1 with zero slope at the end. It is not clamped either.
        return (float) (change * Math.sin(time / duration * (Math.PI / 2)) + begin);
    }

    /**
     * Easing equation function for a sinusoidal easing in/out: acceleration until halfway, then deceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeInOutSine(float time, float begin, float change, float duration) {
        // A half cosine over the whole duration gives symmetric acceleration and deceleration
        // without splitting into halves.
        return (float) (-change / 2 * (Math.cos(Math.PI * time / duration) - 1) + begin);
    }

    /**
     * Easing equation function for a sinusoidal easing out/in: deceleration until halfway, then acceleration.
     *
     * @param time
     *            Current time.<br>
     * @param begin
     *            Starting value.<br>
     * @param change
     *            Change needed in value.<br>
     * @param duration
     *            Expected easing duration.<br>
     * @return The correct value.<br>
     */
    private static float easeOutInSine(float time, float begin, float change, float duration) {
        if (time < duration / 2) {
            return easeOutSine(time * 2, begin, change / 2, duration);
        }

        return easeInSine((time * 2) - duration, begin + change / 2, change / 2, duration);
    }

    /**
     * Constants
     */
    public static final double M_E         = 2.718281828459045;
    /**
     * Double-precision values of the usual math constants: log2 e, log10 e, ln 2, ln 10, pi and
     * its fractions, 2/sqrt(pi), sqrt 2 and 1/sqrt 2.
     */
    public static final double M_LOG2E     = 1.4426950408889634;
    public static final double M_LOG10E    = 0.4342944819032518;
    public static final double M_LN2       = 0.6931471805599453;
    public static final double M_LN10      = 2.302585092994046;
    public static final double M_PI        = 3.141592653589793;
    public static final double M_PI_2      = 1.5707963267948966;
    public static final double M_PI_4      = 0.7853981633974483;
    public static final double M_1_PI      = 0.3183098861837907;
    public static final double M_2_PI      = 0.6366197723675814;
    public static final double M_2_SQRTPI  = 1.1283791670955126;
    public static final double M_SQRT2     = 1.4142135623730951;
    public static final double M_SQRT1_2   = 0.7071067811865476;

    /**
     * Get the Ease result
     * @param easeType
     *            The easing equation code, one of the AFAveEasing* constants;
     *            any other value gives the linear result.<br>
     * @param time
     *            Current time
     * @param begin
     *            Starting value
     * @param change
     *            Change needed in value
     * @param duration
     *            Expected easing duration
     * @return The correct value
     */
    public static float getEquationResultforCode(int easeType, float time, float begin, float change, float duration) {
        float result;
        // Codes are not contiguous: 13 to 15, 17 to 19, 32 to 34, 41 and 49 have no equation, and
        // in/out cubic is 63. Any code without a case falls through to linear instead of failing.
        switch (easeType)
        {
            case AFAveEasingLinear:
                result= easeNoneLinear(time, begin, change, duration);
                break;
            case AFAveEasingOutBounce:
                result= easeOutBounce(time, begin, change, duration);
                break;
            case AFAveEasingInExpo:
                result= easeInExpo(time, begin, change, duration);
                break;
            case AFAveEasingOutExpo:
                result= easeOutExpo(time, begin, change, duration);
                break;
            case AFAveEasingInOutExpo:
                result= easeInOutExpo(time, begin, change, duration);
                break;
            case AFAveEasingOutElastic:
                result= easeOutElastic(time, begin, change, duration);
                break;
            case AFAveEasingInQuad:
                result= easeInQuad(time, begin, change, duration);
                break;
            case AFAveEasingOutQuad:
                result= easeOutQuad(time, begin, change, duration);
                break;
            case AFAveEasingInOutQuad:
                result= easeInOutQuad(time, begin, change, duration);
                break;
            case AFAveEasingInSine:
                result= easeInSine(time, begin, change, duration);
                break;
            case AFAveEasingOutSine:
                result= easeOutSine(time, begin, change, duration);
                break;
            case AFAveEasingInOutSine:
                result= easeInOutSine(time, begin, change, duration);
                break;
            case AFAveEasingOutInSine:
                result= easeOutInSine(time, begin, change, duration);
                break;
            case AFAveEasingOutInQuad:
                result= easeOutInQuad(time, begin, change, duration);
                break;
            case AFAveEasingInCubic:
                result= easeInCubic(time, begin, change, duration);
                break;
            case AFAveEasingOutCubic:
                result= easeOutCubic(time, begin, change, duration);
                break;
            case AFAveEasingOutInCubic:
                result= easeOutInCubic(time, begin, change, duration);
                break;
            case AFAveEasingInQuart:
                result= easeInQuart(time, begin, change, duration);
                break;
            case AFAveEasingOutQuart:
                result= easeOutQuart(time, begin, change, duration);
                break;
            case AFAveEasingInOutQuart:
                result= easeInOutQuart(time, begin, change, duration);
                break;
            case AFAveEasingOutInQuart:
                result= easeOutInQuart(time, begin, change, duration);
                break;
            case AFAveEasingInQuint:
                result= easeInQuint(time, begin, change, duration);
                break;
            case AFAveEasingOutQuint:
                result= easeOutQuint(time, begin, change, duration);
                break;
            case AFAveEasingInOutQuint:
                result= easeInOutQuint(time, begin, change, duration);
                break;
            case AFAveEasingOutInQuint:
                result= easeOutInQuint(time, begin, change, duration);
                break;
            case AFAveEasingInOutCubic:
                result= easeInOutCubic(time, begin, change, duration);
                break;
            case AFAveEasingOutInExpo:
                result= easeOutInExpo(time, begin, change, duration);
                break;
            case AFAveEasingInCirc:
                result= easeInCirc(time, begin, change, duration);
                break;
            case AFAveEasingOutCirc:
                result= easeOutCirc(time, begin, change, duration);
                break;
            case AFAveEasingInOutCirc:
                result= easeInOutCirc(time, begin, change, duration);
                break;
            case AFAveEasingOutInCirc:
                result= easeOutInCirc(time, begin, change, duration);
                break;
            case AFAveEasingInElastic:
                result= easeInElastic(time, begin, change, duration);
                break;
            case AFAveEasingInOutElastic:
                result= easeInOutElastic(time, begin, change, duration);
                break;
            case AFAveEasingOutInElastic:
                result= easeOutInElastic(time, begin, change, duration);
                break;
            case AFAveEasingInBack:
                result= easeInBack(time, begin, change, duration);
                break;
            case AFAveEasingOutBack:
                result= easeOutBack(time, begin, change, duration);
                break;
            case AFAveEasingInOutBack:
                result= easeInOutBack(time, begin, change, duration);
                break;
            case AFAveEasingOutInBack:
                result= easeOutInBack(time, begin, change, duration);
                break;
            case AFAveEasingInBounce:
                result= easeInBounce(time, begin, change, duration);
                break;
            case AFAveEasingInOutBounce:
                result= easeInOutBounce(time, begin, change, duration);
                break;
            case AFAveEasingOutInBounce:
                result= easeOutInBounce(time, begin, change, duration);
                break;
            // Unknown codes, including 0 and negatives, give the linear result so a caller always
            // gets a value.
            default:
                result= easeNoneLinear(time, begin, change, duration);
                break;
        }
        return  result;
    }
}
