package com.ralvavan.dp.reader.model.actions;

/**
 * Class AveActionHideElement wraps a hideElement action.<br>
 * This action allow to hide specified elements from the a layout.
 */
public class AveActionHideElement extends AveActionDescription {

    private static final long serialVersionUID = -3866174395133362035L;

    /**
     * Values accepted by setHidden: show, hide, or toggle the current visibility.
     */
    public static final int HIDDEN_STATE_DISPLAYED = 0;
    public static final int HIDDEN_STATE_HIDDEN = 1;
    public static final int HIDDEN_STATE_TOGGLED = 2;

    private int _hidden;
    /**
     * Persistence defaults to true, while the hidden state defaults to 0, which means displayed.
     */
    private boolean _persistent = true;
    private float _fadeDuration;

    public AveActionHideElement() {
        super(ACTION_TYPE_HIDEELEMENT);
    }

    /**
     * Allow to know if the element specified in this action will be hidden.
     *
     * @return the state of the hidden elements
     */
    public int getHidden() {
        return _hidden;
    }

    /**
     * Allow to set if the element will be hidden/shown or toggled.
     *
     * @param hidden
     *            the new hidden state.
     */
    public void setHidden(int hidden) {
        _hidden = hidden;
    }

    /**
     * Sets the persistence.
     *
     * @param persistent
     *            the new persistence
     */
    public void setPersistent(boolean persistent) {
        _persistent = persistent;
    }

    /**
     * Gets the persistence.
     *
     * @return true, if persistence is set
     */
    public boolean isPersistent() {
        return _persistent;
    }

    /**
     * Allow to get the fadeDuration of the hide/show of the element.
     *
     * @return the fade duration
     */
    public float getFadeDuration() {
        return _fadeDuration;
    }

    /**
     * Allow to set the duration of the hide/show of the element.
     *
     * @param fadeDuration
     *            the new fade duration
     */
    public void setFadeDuration(float fadeDuration) {
        _fadeDuration = fadeDuration * 1000.0f;

    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "(AveActionHideElement contentID:" + getContentID() + " hidden:" + _hidden + ")";
    }

}
