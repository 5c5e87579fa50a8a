/*
 * Describes the view that hosts text selection: it maps points to views and selection ranges,
 * tests points for hits on the selection, and exposes its context and activity.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public interface SelectionHost {

    View findViewAt(Point point);
    boolean hitsSelection(Point point);
    SelectionRange getRangeAt(Point point);
    SelectionRange getRangeForView(View view);
    Context getContext();
    ActionBarActivity getActivity();
}
