package com.ralvavan.dp.reader.model.actions;

/**
 * Switches the reader to its reflow reader.
 */
public class AveActionGoToReflow extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    public AveActionGoToReflow() {
        // Carries no data beyond its action type.
        super(ACTION_TYPE_GOTOREFLOW);
    }
}
