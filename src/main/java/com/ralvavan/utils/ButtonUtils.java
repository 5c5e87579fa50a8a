package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ButtonUtils {

    /**
     * Retourne un listener on touch
     * qui applique un filtre sur le background lorsque l'on
     * appuie dessus
     */
    public static View.OnTouchListener getFilterTouchListener() {
        // The default filter is semi-transparent black (alpha 0x77) drawn over the background,
        // which darkens it while pressed.
        return getFilterTouchListener(new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Retourne un listener on touch
     * qui applique le filtre donné sur le background lorsque l'on
     * appuie dessus
     */
    public static View.OnTouchListener getFilterTouchListener(final ColorFilter pressedColorFilter) {
        return getFilterTouchListener(null, pressedColorFilter);
    }

    /**
     * @param defaultColorFilter for normal state
     * @param pressedColorFilter in pressed state
     */
    public static View.OnTouchListener getFilterTouchListener(final ColorFilter defaultColorFilter, final ColorFilter pressedColorFilter) {
        return new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                // The background is tried first. Only ImageViews with no background get the filter
                // on their image.
                if (v.getBackground() != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.getBackground().setColorFilter(pressedColorFilter);
                        // Padding is saved and then restored, because setting a background can
                        // replace the view's padding with the drawable's own padding.
                        int bottom = v.getPaddingBottom();
                        int top = v.getPaddingTop();
                        int left = v.getPaddingLeft();
                        int right = v.getPaddingRight();
                        ViewUtils.setBackgroundDrawable(v, v.getBackground());
                        v.setPadding(left, top, right, bottom);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // With the single-filter overload, defaultColorFilter is null, which
                        // clears the filter on release.
                        v.getBackground().setColorFilter(defaultColorFilter);
                        int bottom = v.getPaddingBottom();
                        int top = v.getPaddingTop();
                        int left = v.getPaddingLeft();
                        int right = v.getPaddingRight();
                        ViewUtils.setBackgroundDrawable(v, v.getBackground());
                        v.setPadding(left, top, right, bottom);
                    }
                }
                else if (v instanceof ImageView) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageView) v).setColorFilter(pressedColorFilter);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        ((ImageView) v).setColorFilter(defaultColorFilter);
                    }
                }

                v.requestLayout();
                v.invalidate();

                // Returning false lets the view still handle the touch itself, so click listeners
                // keep working.
                return false;
            }
        };
    }

    /**
     * Recentre le texte du bouton avec les drawables
     *
     * @param button
     */
    public static void centerTextWithDrawables(Button button) {
        Drawable[] drawables = button.getCompoundDrawables();

        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            // Only the left drawable is measured. Its width is added as right padding to
            // balance it.
            int graphicOffset = drawables[0].getIntrinsicWidth();
            button.setPadding(button.getPaddingLeft(), button.getPaddingTop(), graphicOffset + button.getPaddingRight(), button.getPaddingBottom());
        }
    }

    /**
     * Affiche un progressBar dans un layout de fond
     *
     * @param context
     * @param layout
     * @param backgroundColor
     * @param progressRessourceDrawable
     * @param progressLevel
     */
    public static void drawProgressBarBackground(Context context, View layout, String backgroundColor, int progressRessourceDrawable, int progressLevel) {
        drawProgressBarBackground(context, layout, new ColorDrawable(Color.parseColor(backgroundColor)), context.getResources().getDrawable(progressRessourceDrawable), progressLevel);
    }


    /**
     * Affiche un progressBar dans un layout de fond
     *
     * @param context
     * @param layout
     * @param backgroundDrawableResource la ressource du drawable de fond
     * @param progressRessourceDrawable
     * @param progressLevel
     */
    public static void drawProgressBarBackground(Context context, View layout, int backgroundDrawableResource, int progressRessourceDrawable, int progressLevel) {
        drawProgressBarBackground(context, layout, context.getResources().getDrawable(backgroundDrawableResource), context.getResources().getDrawable(progressRessourceDrawable), progressLevel);

    }

    /**
     * Affiche un progressBar dans un layout de fond
     *
     * @param context
     * @param layout
     * @param backgroundDrawable le drawable de fond
     * @param progressRessourceDrawable
     * @param progressLevel
     */
    @SuppressLint("NewApi")
    public static void drawProgressBarBackground(Context context, View layout, Drawable backgroundDrawable, Drawable progressRessourceDrawable, int progressLevel) {
        if (progressLevel < 0) {
            progressLevel = 0;

        } else if (progressLevel > 100) {
            progressLevel = 100;
        }

        Drawable[] layers = new Drawable[2];
        ClipDrawable progressDrawable = new ClipDrawable(progressRessourceDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // ClipDrawable levels run from 0 to 10000, so a percentage is multiplied by 100. For
        // example, 45% becomes 4500.
        progressDrawable.setLevel(100 * progressLevel);
        layers[0] = backgroundDrawable;
        layers[1] = progressDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // setBackground exists only from Jelly Bean, so earlier versions use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackgroundDrawable(layerDrawable);

        } else {
            layout.setBackground(layerDrawable);
        }
    }




    /**
     * Affiche un progressBar dans un layout de fond
     *
     * @param context
     * @param layout
     * @param drawableResource la ressource du drawable
     * @param progressLevel
     */
    @SuppressLint("NewApi")
    public static void drawProgressBar9patchBackground(Context context, View layout, int drawableResource, int progressLevel) {
        if (progressLevel < 0) {
            progressLevel = 0;

        } else if (progressLevel > 100) {
            progressLevel = 100;
        }

        Drawable[] layers = new Drawable[1];
        Drawable fillingDrawable = context.getResources().getDrawable(drawableResource);
        ClipDrawable progressDrawable = new ClipDrawable(fillingDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressDrawable.setLevel(100 * progressLevel);
        layers[0] = progressDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackgroundDrawable(layerDrawable);

        } else {
            layout.setBackground(layerDrawable);
        }
    }
}
