/*
 * EditText that puts a clear icon in its right compound-drawable slot whenever it holds text, and
 * empties itself when a touch lifts over that icon. A TextWatcher calls updateClearButton on each
 * change, so clearing the text also removes the icon.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText showing a clear button at its right end while it holds text; touching the button empties it.
 */
public class ClearableEditText extends EditText {

    private final Drawable _clearDrawable;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);

        _clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws a drawable at its own bounds, so without this setBounds the
        // icon would have no size.
        _clearDrawable.setBounds(0, 0, _clearDrawable.getIntrinsicWidth(), _clearDrawable.getIntrinsicHeight());
        updateClearButton();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Slot 2 is the right side; the left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? _clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test on the lift: with width 300, right padding 10 and a 48-pixel icon, x must
        // exceed 242. Downs and every other event go to the EditText.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
            && event.getX() > getWidth() - getPaddingRight() - _clearDrawable.getIntrinsicWidth()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
