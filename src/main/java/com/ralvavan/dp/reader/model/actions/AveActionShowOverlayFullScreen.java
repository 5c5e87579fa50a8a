package com.ralvavan.dp.reader.model.actions;

/**
 * Shows the targeted element's overlay in full screen.
 */
public class AveActionShowOverlayFullScreen extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    public AveActionShowOverlayFullScreen() {
        // Has no fields; the type constant alone picks the action.
        super(ACTION_TYPE_SHOWOVERLAYFULLSCREEN);
    }
}
