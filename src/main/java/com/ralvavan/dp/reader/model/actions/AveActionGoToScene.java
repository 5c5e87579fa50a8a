package com.ralvavan.dp.reader.model.actions;

/**
 * Goes to a scene of the guided reading.
 */
public class AveActionGoToScene extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    public AveActionGoToScene() {
        // Has no fields; the type constant alone picks the action.
        super(SPECIAL_ACTION_TYPE_GOTOSCENE);
    }
}
