package com.ralvavan.dp.reader.model.actions;

/**
 * Class AveActionGoToAnchor wraps a goToAnchor action.<br>
 * This action allow to jump to a specific location into a text content.
 */
public class AveActionGoToAnchor extends AveActionDescription {
    private static final long serialVersionUID = 6621L;
    private String _anchorName;

    /**
     * The anchor name stays null until set; the type is fixed to go-to-anchor.
     */
    public AveActionGoToAnchor() {
        super(ACTION_TYPE_GOTOANCHOR);
        _anchorName = null;
    }

    /**
     * Allow to set the anchor name of the action.
     *
     * @param anchorName the anchor name
     */
    public void setAnchorName(String anchorName) {
        _anchorName = anchorName;
    }

    /**
     * Gets the anchor name of the action.
     *
     * @return the anchor name
     */
    public String getAnchorName() {
        return _anchorName;
    }
}
