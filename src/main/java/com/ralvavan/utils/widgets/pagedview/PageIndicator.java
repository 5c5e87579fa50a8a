/*
 * LinearLayout that builds one ImageView per page from a dot drawable and marks pages through the
 * selected state of those views. XML attributes or setters give the drawable, count, spacing,
 * orientation and dot type; changing the drawable or the count rebuilds every dot, while changing
 * the active page only updates the selection.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.utils.R;

/**
 * Row (or column) of dots telling which page of a pager is shown: the dot of the active page is selected, so a dot
 * drawable with a selected state shows it.
 */
public class PageIndicator extends LinearLayout {

    /**
     * Only the dot of the active page is selected
     */
    public static final int DOT_TYPE_SINGLE = 0;

    /**
     * The dots up to the active page are selected
     */
    public static final int DOT_TYPE_MULTIPLE = 1;

    private Drawable _dotDrawable;

    private int _dotSpacing;

    private int _dotCount;

    private int _activeDot;

    /**
     * Only DOT_TYPE_MULTIPLE is tested for, so any other value behaves as DOT_TYPE_SINGLE.
     */
    private int _dotType = DOT_TYPE_SINGLE;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
        _dotDrawable = a.getDrawable(R.styleable.PageIndicator_afDotImage);
        _dotSpacing = a.getDimensionPixelSize(R.styleable.PageIndicator_afDotSpacing, 0);
        _dotCount = a.getInt(R.styleable.PageIndicator_afDotCount, 0);
        // Orientation is set before buildDots, since the spacing goes into the left margin when
        // horizontal and into the top margin otherwise.
        setOrientation(a.getInt(R.styleable.PageIndicator_afOrientation, HORIZONTAL));
        _dotType = a.getInt(R.styleable.PageIndicator_afDotType, DOT_TYPE_SINGLE);
        a.recycle();

        if (_dotDrawable == null) {
            _dotDrawable = getResources().getDrawable(R.drawable.paged_indicator_dot);
        }
        buildDots();
    }

    public void setDotDrawable(Drawable dotDrawable) {
        _dotDrawable = dotDrawable;
        buildDots();
    }

    public void setDotCount(int dotCount) {
        // Setting the same count again keeps the existing dots and their selection.
        if (_dotCount != dotCount) {
            _dotCount = dotCount;
            buildDots();
        }
    }


    public void setActiveDot(int activeDot) {
        // The index is not checked against the count: a negative one selects no dot, and one past
        // the last selects none in single mode but every dot in multiple mode.
        _activeDot = activeDot;
        updateDots();
    }


    private void buildDots() {
        removeAllViews();
        for (int i = 0; i < _dotCount; i++) {
            ImageView dot = new ImageView(getContext());
            if (_dotDrawable != null) {
                // each dot needs its own state
                Drawable.ConstantState state = _dotDrawable.getConstantState();
                // newDrawable gives each dot its own instance and mutate detaches its state; a
                // drawable without a constant state is shared by every dot.
                dot.setImageDrawable(state != null ? state.newDrawable(getResources()).mutate() : _dotDrawable);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only dots after the first get the spacing, so 3 dots with 8px spacing add 16px in
            // all.
            if (i > 0) {
                if (getOrientation() == HORIZONTAL) {
                    params.leftMargin = _dotSpacing;
                }
                else {
                    params.topMargin = _dotSpacing;
                }
            }
            addView(dot, params);
        }
        // New dots start unselected, so the current active dot is applied again.
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(_dotType == DOT_TYPE_MULTIPLE ? i <= _activeDot : i == _activeDot);
        }
    }
}
