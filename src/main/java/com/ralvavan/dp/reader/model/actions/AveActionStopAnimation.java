package com.ralvavan.dp.reader.model.actions;

/**
 * Stops the animation of the targeted element.
 */
public class AveActionStopAnimation extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    public AveActionStopAnimation() {
        // Has no fields; the type constant alone picks the action.
        super(ACTION_TYPE_STOPANIMATION);
    }
}
