/*
 * Describes a media seek action whose type code is fixed by its constructor.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Moves a media element to a position and sets whether it plays.
 */
public class AveActionMediaGoTo extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Position the media is moved to; 0 until assigned.
     */
    private int _targetPosition;
    /**
     * Whether the media plays after the move; false by default.
     */
    private boolean _playing;
    private boolean _allowedFullScreen;

    public AveActionMediaGoTo() {
        super(SPECIAL_ACTION_TYPE_MEDIA_GOTO);
    }

    public int getTargetPosition() {
        return _targetPosition;
    }

    public boolean isPlaying() {
        return _playing;
    }

    public void setPlaying(boolean playing) {
        _playing = playing;
    }

    public boolean isAllowedFullScreen() {
        return _allowedFullScreen;
    }
}
