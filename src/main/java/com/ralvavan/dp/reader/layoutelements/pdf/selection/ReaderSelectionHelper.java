/*
 * Adapts a reader view to SelectionHost: it locates the layout element under a screen point and
 * describes it as a SelectionRange, with PDF page elements carrying their page index, file paths
 * and scale. The reader view and activity are held through weak references, so every lookup
 * returns null once they are gone.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.lang.ref.WeakReference;

public final class ReaderSelectionHelper implements SelectionHost {

    private WeakReference<ReaderView> readerView;
    private WeakReference<ActionBarActivity> activity;

    public ReaderSelectionHelper(ReaderView readerView, ActionBarActivity activity) {
        this.readerView = new WeakReference<ReaderView>(readerView);
        this.activity = new WeakReference<ActionBarActivity>(activity);
    }

    @Override
    public final View findViewAt(Point p) {
        ReaderView rv = readerView.get();
        if (rv != null) {
            rv.getCurrentLayoutContainer()
                    .getLayoutElements();

            // The point is shifted by each element's on-screen location and tested against its
            // bounds inclusively; the first element containing it wins. Example: an element at
            // (50, 80) sized 200x100 contains screen point (250, 180), local (200, 100).
            for (LayoutElement lE : rv
                    .getCurrentLayoutContainer()
                    .getLayoutElements()) {
                int[] l = new int[2];
                lE.getLocationOnScreen(l);
                Point local = new Point(p.x - l[0], p.y - l[1]);
                if (local.x >= 0 && local.x <= lE.getBounds().size.width &&
                        local.y >= 0 && local.y <= lE.getBounds().size.height) {
                    return lE;
                }
            }
        }

        return null;
    }

    @Override
    public final boolean hitsSelection(Point p) {
        View view = findViewAt(p);
        // True only when the point lands on an AbsLEPDF element.
        return isPdfView(view);
    }

    @Override
    public final SelectionRange getRangeAt(Point p) {
        View view = findViewAt(p);
        return getRangeForView(view);
    }

    private static boolean isPdfView(View view) {
        return view != null && view instanceof AbsLEPDF;
    }

    @Override
    public final SelectionRange getRangeForView(View v) {
        SelectionRange r;
        if (v == null) {
            r = null;
        } else if (isPdfView(v)) {
            AbsLEPDF lePdf = (AbsLEPDF) v;
            // A PDF view can still carry a description of another type; that case and non-PDF
            // views get page -1 and a false flag.
            boolean isPdf = lePdf.getLayoutElementDescription() instanceof LEPDFDescription;

            if (isPdf) {
                LEPDFDescription desc = (LEPDFDescription) lePdf.getLayoutElementDescription();

                // Geometry comes from the view's size and position in its parent; the same parent
                // scale is applied to both axes.
                r = new SelectionRange(v.getWidth(), v.getHeight(), v.getLeft(), v.getTop(), 0, desc.getPageIndex(), true);
                r.documentId = desc.getFileSource().getAbsoluteFilePath();

                r.text = desc.getFileSource().getRelativePath();
                r.scaleX = (float) lePdf.getParentScale();
                r.scaleY = (float) lePdf.getParentScale();

            } else {
                r = new SelectionRange(v.getWidth(), v.getHeight(), v.getLeft(), v.getTop(), 0, -1, false);
            }


        } else {
            r = new SelectionRange(v.getWidth(), v.getHeight(), v.getLeft(), v.getTop(), 0, -1, false);
        }

        return r;
    }

    @Override
    public final Context getContext() {
        ReaderView rv = readerView.get();
        if (rv == null) {
            return null;
        } else {
            // The application context is returned rather than the view's own context.
            return rv.getContext().getApplicationContext();
        }
    }

    @Override
    public final ActionBarActivity getActivity() {
        return activity.get();
    }
}
