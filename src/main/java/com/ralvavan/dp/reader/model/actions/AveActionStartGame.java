package com.ralvavan.dp.reader.model.actions;

/**
 * Class AveActionStartGame wraps a startGame action.
 */
public class AveActionStartGame extends AveActionDescription implements IAveActionXML {

    private static final long serialVersionUID = 1L;
    private int _timeLeft;
    private int _score;

    /**
     * Gets the time left.
     *
     * @return the time left
     */
    public int getTimeLeft() {
        return _timeLeft;
    }

    /**
     * Sets the time left.
     *
     * @param timeLeft
     *            the new time left
     */
    public void setTimeLeft(int timeLeft) {
        _timeLeft = timeLeft;
    }

    /**
     * Gets the score.
     *
     * @return the score
     */
    public int getScore() {
        return _score;
    }

    /**
     * Sets the score.
     *
     * @param score
     *            the new score
     */
    public void setScore(int score) {
        _score = score;
    }

    /**
     * Instantiates a new action start game.
     */
    public AveActionStartGame() {
        super(ACTION_TYPE_START);
    }

    @Override
    public String getXML() {
        return "<action targetId='self' name='start' />";
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "(AveActionStartGame contentID:" + getContentID() + " timeLeft:" + _timeLeft + " score:" + _score + ")";
    }
}
