package com.ralvavan.dp.reader.model.actions;

/**
 * Changes the index shown by a content element (a collection, a slider...), either to a given
 * index or one step back or forth.
 */
public class AveActionChangeContentIndex extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Direction of the change; NONE means the index is taken as is.
     */
    public static enum Direction {
        /**
         * fromInt maps these ints back, so -1 gives PREVIOUS, 1 NEXT and 0 NONE.
         */
        NONE(0),
        PREVIOUS(-1),
        NEXT(1);

        private final int _value;

        private Direction(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Unknown values give NONE.
         */
        public static Direction fromInt(int value) {
            // Searches the three values; an int such as 2 or -5 matches none and gives NONE.
            for (Direction direction : values()) {
                if (direction._value == value) {
                    return direction;
                }
            }
            return NONE;
        }
    }

    private int _index;
    private Direction _direction;

    public AveActionChangeContentIndex() {
        super(ACTION_TYPE_CHANGECONTENTINDEX);
        // The defaults target index 0 with no direction, so the index is taken as is.
        _index = 0;
        _direction = Direction.NONE;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int index) {
        _index = index;
    }

    public Direction getDirection() {
        return _direction;
    }

    public void setDirection(Direction direction) {
        _direction = direction;
    }
}
