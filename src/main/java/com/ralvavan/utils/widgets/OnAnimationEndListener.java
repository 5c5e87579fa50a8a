package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a removeable layout has finished appearing or disappearing.
 */
public interface OnAnimationEndListener {

    /**
     * Both methods receive the view whose animation ended.
     */
    void onFinishedAppear(View animatedView);

    void onFinishedDisappear(View animatedView);
}
