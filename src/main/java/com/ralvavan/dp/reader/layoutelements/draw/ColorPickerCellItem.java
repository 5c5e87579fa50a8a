/*
 * Draws one swatch of the shared color picker list as a button that cannot be focused or clicked,
 * whose background stacks three layers: a shadow drawable, a rounded color fill and a rounded
 * ring. The constructor builds the layers once. updateModel then recolors the fill with the swatch
 * color and the ring with opaque yellow when the swatch is selected or opaque white otherwise, so
 * taps reach the list's own item click handling rather than the button.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFItem;

/**
 * Item of the adapter for the shared color picker.
 *
 */
public class ColorPickerCellItem extends AFItem {

    /** The button this class represents. */
    Button cellButton = new Button(getContext());

    public ColorPickerCellItem(final Context context) {
        super(context);

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(5, 5, 5, 0);
        cellButton.setLayoutParams(cellParams);
        cellButton.setFocusable(false);
        cellButton.setClickable(false);

        // Eight radii give the x and y radius for each of the four corners, all 10 px.
        float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };

        // LayerDrawable composed of:
        // shadow image, color, selection
        Resources resources = getContext().getResources();
        Drawable shadow = resources.getDrawable(EngineResources.DrawableIds.afdpreaderengine_simpledraw_cellshadow);

        ShapeDrawable color = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        color.getPaint().setColor(0xffff0000);

        // The 3 px inset with matching inner radii leaves only a 3 px rounded ring, so this layer
        // frames the fill without covering it.
        ShapeDrawable select = new ShapeDrawable(new RoundRectShape(outerR, new RectF(3, 3, 3, 3), outerR));
        select.getPaint().setColor(0xffffffff);

        // updateModel reaches the fill and the ring by index 1 and 2, so this layer order has to
        // stay as it is.
        Drawable[] layers = new Drawable[] { shadow, color, select };
        LayerDrawable layer = new LayerDrawable(layers);

        ViewUtils.setBackgroundDrawable(cellButton, layer);

        addView(cellButton);

    }

    @Override
    public void updateModel(Object model) {
        ColorSwatch cell = (ColorSwatch) model;

        // The cast holds because the constructor installed this LayerDrawable as the button
        // background.
        LayerDrawable layer = (LayerDrawable) cellButton.getBackground();
        ShapeDrawable colorLayer = (ShapeDrawable) layer.getDrawable(1);
        ShapeDrawable selectLayer = (ShapeDrawable) layer.getDrawable(2);

        colorLayer.getPaint().setColor(cell.color);
        selectLayer.getPaint().setColor(cell.selected ? 0xffffff00 : 0xffffffff);

        invalidate();
    }

}
