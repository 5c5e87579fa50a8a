/*
 * Creates highlight annotations for new selections and holds the paint styles and colors used by
 * the text selection action mode. createAnnotation keeps an annotation that is already a highlight
 * and wraps any other in a HighlightAnnotation with the given style. The color constants feed the
 * color menu items, and the underline, cross-out and highlight styles feed the matching menu
 * actions.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.textselection;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

public final class DefaultAnnotationCreator implements AnnotationCreator
{

    /**
     * The highlight colors are partly transparent, with alpha 128 or 140 out of 255; BLACK is
     * fully opaque.
     */
    public static final int SLATE_GRAY = Color.argb(140, 119, 136, 153);
    public static final int BLACK = Color.argb(255, 0, 0, 0);
    public static final int PINK = Color.argb(140, 255, 10, 150);
    public static final int YELLOW = Color.argb(128, 255, 255, 0);
    public static final int BLUE = Color.argb(140, 10, 10, 255);
    public static final int GREEN = Color.argb(140, 0, 255, 0);

    public static final int DEFAULT_COLOR = BLUE;

    // base styles
    private SelectionStyle fillStyle = createFillStyle();

    // predefined styles
    public SelectionStyle underlineStyle;
    public SelectionStyle crossOutStyle;
    SelectionStyle highlightStyle;

    public DefaultAnnotationCreator()
    {
        super();

        // Underline draws an opaque red 2-pixel stroke and sets mode to 2 on its style.
        Paint underlineStyleP = new Paint();
        underlineStyleP.setColor(Color.argb(255, 255, 0, 0));
        underlineStyleP.setStyle(Paint.Style.STROKE);
        underlineStyleP.setStrokeWidth(2.0f);
        underlineStyle = new SelectionStyle(underlineStyleP);
        underlineStyle.mode = 2;

        // Cross-out uses the same red 2-pixel stroke but leaves the style's mode unchanged.
        Paint crossOutStyleP = new Paint();
        crossOutStyleP.setColor(Color.argb(255, 255, 0, 0));
        crossOutStyleP.setStyle(Paint.Style.STROKE);
        crossOutStyleP.setStrokeWidth(2.0f);
        crossOutStyle = new SelectionStyle(crossOutStyleP);

        // highlightStyle is the same object as fillStyle, not a new style, unlike
        // getSelectionStyle, which builds a fresh one per call.
        highlightStyle = fillStyle;
    }

    @Override
    public final SelectableAnnotation createAnnotation(SelectableAnnotation working, SelectionEnvironment env, SelectionStyle styles)
    {
        // Returns the same object for a highlight, so a repeated call does not wrap it twice.
        if (working.isOfType(HighlightAnnotation.class))
            return working;
        else
            return new HighlightAnnotation(working, env, styles);
    }

    @Override
    public final SelectionStyle getSelectionStyle()
    {
        // Each call builds a new Paint, so a caller can change the returned style's color without
        // affecting other styles.
        return createFillStyle();
    }

    private static SelectionStyle createFillStyle()
    {
        Paint m = new Paint();
        m.setColor(Color.argb(128, 0, 0, 255));
        m.setStyle(Paint.Style.FILL);
        return new SelectionStyle(m);
    }

}
