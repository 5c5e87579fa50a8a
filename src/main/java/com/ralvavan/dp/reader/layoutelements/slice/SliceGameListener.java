package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Callbacks from the slice game view to the element that hosts it.
 */
public interface SliceGameListener {

    void onGameEnd(SliceOutcome outcome);
    void onGameStart();
    
    public enum SliceOutcome {
        /**
         * CONTINUE means a round finished without ending the game.
         */
        CONTINUE, WIN, TIMEOUT
    }
    /**
     * Tells listener to show image, which is present in a list of image
     */
    void showImage(int imageIndex);
    
}
