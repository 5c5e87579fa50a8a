/*
 * Spinner whose setSelection delegates to the framework, and which can hold an
 * OnEachItemSelectedListener whose interface declares no methods.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.widget.Spinner;

public class SpinnerView extends Spinner {

    private OnEachItemSelectedListener itemListener;

    public SpinnerView(Context context) {
        super(context);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        getSelectedView();
        getAdapter().getItemId(position);
    }

    public interface OnEachItemSelectedListener {
    }

    /**
     * Replaces any listener stored before.
     */
    public void setOnEachItemSelectedListener(SpinnerView.OnEachItemSelectedListener onEachItemSelectedListener) {
        this.itemListener = onEachItemSelectedListener;
    }
}
