package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Class AveActionShowPopup wraps a showPopup action.<br>
 * This action allow to define a content that will appear in a popup.
 */
public class AveActionShowPopup extends AveActionDescription {

    private static final long serialVersionUID = 1L;
    /**
     * The element description shown in the popup; it stays null until it is set.
     */
    private LayoutElementDescription _content;

    /** Popup ghost opens on fullscreen mode. */
    public static final int POPUP_TYPE_FULLSCREEN = 2;

    /** Popup ghost opens in overlay. */
    public static final int POPUP_TYPE_POPUP_FULLSCREEN = 1;

    /** Popup ghost opens as classic in reader. */
    public static final int POPUP_TYPE_CLASSIC = 0;

    /**
     * Popups open as classic unless another type is set. The type must be one of the POPUP_TYPE
     * constants above.
     */
    private int popupType = POPUP_TYPE_CLASSIC;

    /**
     * Instantiates a new action show popup.
     */
    public AveActionShowPopup() {
        super(ACTION_TYPE_SHOWPOPUP);
    }

    /**
     * Gets the content to be displayed draw in the popup.
     *
     * @return the content
     */
    public LayoutElementDescription getContent() {
        return _content;
    }

    /**
     * Sets the content to display draw in the popup.
     *
     * @param content
     *            the new content
     */
    public void setContent(LayoutElementDescription content) {
        _content = content;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public int getPopupType() {
        return popupType;
    }
}
