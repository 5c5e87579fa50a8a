package com.ralvavan.utils.widgets;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Layout direction (left to right or right to left) of views, on every Android version.
 */
public final class LayoutDirectionCompat {

    public enum Directions {
        LTR, RTL
    }

    /**
     * A view whose children can be laid out right to left.
     */
    public interface LayoutDirectionViewCompat {

        void setLayoutDirectionCompat(Directions layoutDirection);

        Directions getLayoutDirectionCompat();
    }

    private LayoutDirectionCompat() {
    }

    /**
     * Gives the direction the view is to use: the given one, or the view's own when none is given. On Android 4.2 and
     * later the view's layout direction is set to it.
     * 
     * @param view
     *            the view laid out
     * @param layoutDirection
     *            the wanted direction, may be null
     * @return the direction of the view
     */
    public static Directions resolveLayoutDirection(View view, Directions layoutDirection) {
        if (layoutDirection == null) {
            // With no direction given, the view's own is only read, never changed.
            return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL ? Directions.RTL : Directions.LTR;
        }
        // View.setLayoutDirection exists only from Android 4.2. Before that the direction is just
        // returned, for the caller to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setLayoutDirection(layoutDirection == Directions.RTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        return layoutDirection;
    }
}
