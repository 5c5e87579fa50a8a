/*
 * Callback from PartialImageView when an animateToState transition's enter animation ends.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

public interface PartialImageListener {

    void onAnimationFinished(PartialImageView view);

}
