/*
 * Describes a page transition: its type, duration, fade flag, parallax settings, and position and
 * size fields. Defaults depend on the document type: a magazine gets a push with duration 0.7 and
 * DOUBLE parallax at amplitude 2.0, while a PDF gets a scroll with duration 0.0 and no parallax.
 * The two nested enums map stored values back to constants with linear scans that return null when
 * nothing matches.
 */
package com.ralvavan.dp.reader.model;

public class PageTransition {

    public enum ParallaxType {
        NONE(0),
        SIMPLE(1),
        DOUBLE(2),
        MULTIPLE(3);

        private int _value;

        ParallaxType(int value) {
            this._value = value;
        }

        public final int getValue() {
            return this._value;
        }

        /**
         * Get the type of parallax specified with a given value
         * @param value
         * @return Return null is the value can't be found
         */
        public static ParallaxType getParallaxType(int value) {
            // Scans all four constants. For example, 2 returns DOUBLE and 7 returns null, so
            // callers must handle null.
            for (ParallaxType parallaxType : ParallaxType.values()) {
                if (parallaxType.getValue() == value) {
                    return parallaxType;
                }
            }
            return null;
        }
    }

    /**
     * Each constant carries the lowercase text that getTransitionType searches.
     */
    public enum TransitionType {
        NONE("none"),
        PUSH("push"),
        SCROLL("scroll");

        private String _value;

        TransitionType(String value) {
            this._value = value;
        }

        public final String getValue() {
            return this._value;
        }

        /**
         * The same than getParallaxType except we use string instead of integer
         * @param value
         * @return the matching transition type, or null if none matches
         */
        public static TransitionType getTransitionType(String value) {
            for (TransitionType transitionType : TransitionType.values()) {
                // Matches when a constant's text contains the argument, not only when they are
                // equal, and the first match in declaration order wins. For example, "scr" returns
                // SCROLL, and "u" returns PUSH because "none" has no u. The argument is not
                // lowercased, so "PUSH" returns null, and a null argument makes contains throw
                // NullPointerException.
                if (transitionType.getValue().toLowerCase().contains(value)) {
                    return transitionType;
                }
            }
            return null;
        }
    }

    /**
     * The constructor first applies the PDF defaults, then this call overwrites them with the
     * given type's values. A type other than magazine or PDF keeps the PDF values.
     */
    public static PageTransition getDefault(Constants.AVEDocumentType type) {
       PageTransition defaultTransition = new PageTransition();
        defaultTransition.initWithDocumentType(type);
        return defaultTransition;
    }

    private String _id;
    private float _duration;
    private int _x;
    private int _y;
    private int _width;
    private int _height;
    private boolean _hidden;
    private TransitionType _transitionType;
    private boolean _useFade;
    private ParallaxType _parallaxType;
    private float _parallaxAmplitude;

    public PageTransition() {
        // These assignments are overwritten by the PDF initialisation below, so a new instance
        // ends with duration 0.0, not 0.7.
        this._duration = 0.7f;
        this._x = 0;
        this._y = 0;
        this._width = 0;
        this._height = 0;
        this._hidden = false;

       initWithDocumentType(Constants.AVEDocumentType.AVEDocumentTypePdf);
    }

    /**
     * Sets every field for the two known types. The default branch changes nothing, so fields keep
     * whatever they held before the call. A null type throws NullPointerException at the switch.
     */
    private void initWithDocumentType(Constants.AVEDocumentType type) {
        switch (type) {
            case AVEDocumentTypeMag:
                this._id = "";
                this._duration = 0.7f;
                this._x = 0;
                this._y = 0;
                this._width = 0;
                this._height = 0;
                this._hidden = false;
                this._transitionType = TransitionType.PUSH;
                this._useFade = false;
                this._parallaxType = ParallaxType.DOUBLE;
                this._parallaxAmplitude = 2.0f;
                break;

            case AVEDocumentTypePdf:
                this._id = "";
                this._duration = 0.0f;
                this._x = 0;
                this._y = 0;
                this._width = 0;
                this._height = 0;
                this._hidden = false;
                this._transitionType = TransitionType.SCROLL;
                this._useFade = false;
                this._parallaxType = ParallaxType.NONE;
                this._parallaxAmplitude = 0.0f;
                break;

            default:
                break;
        }
    }

    public String getId() {
        return this._id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public float getDuration() {
        return this._duration;
    }

    public void setDuration(float duration) {
        this._duration = duration;
    }

    public int getX() {
        return _x;
    }

    public void setX(int x) {
        this._x = x;
    }

    public int getY() {
        return _y;
    }

    public void setY(int y) {
        this._y = y;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public boolean isHidden() {
        return this._hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public TransitionType getType() {
        return this._transitionType;
    }

    public void setType(TransitionType transitionType) {
        this._transitionType = transitionType;
    }

    public boolean isUseFade() {
        return this._useFade;
    }

    public void setUseFade(boolean useFade) {
        this._useFade = useFade;
    }

    public ParallaxType getParallaxType() {
        return this._parallaxType;
    }

    public void setParallaxType(ParallaxType parallaxType) {
        this._parallaxType = parallaxType;
    }

    public float getParallaxAmplitude() {
        return this._parallaxAmplitude;
    }

    public void setParallaxAmplitude(float parallaxAmplitude) {
        this._parallaxAmplitude = parallaxAmplitude;
    }
}
