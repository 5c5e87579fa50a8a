package com.ralvavan.dp.reader.model.actions;

/**
 * Starts the animation of the targeted element.
 */
public class AveActionStartAnimation extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    public AveActionStartAnimation() {
        // Has no fields; the type constant alone picks the action.
        super(ACTION_TYPE_STARTANIMATION);
    }
}
