package com.ralvavan.dp.reader.model.actions;

/**
 * Moves a sub layout to one of its markers.
 */
public class AveActionGoToMarker extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set; it names the marker of the target sub layout.
     */
    private String _markerId;

    public AveActionGoToMarker() {
        super(SPECIAL_ACTION_TYPE_GOTO_MARKER);
    }

    public String getMarkerId() {
        return _markerId;
    }

    public void setMarkerId(String markerId) {
        _markerId = markerId;
    }
}
