/*
 * Tablet cell identical to MatricePageGridItem except for a 16sp caption; MatriceViewActivity uses
 * it on non-phone devices.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

public class MatricePageGridItemForTablet extends MatricePageGridItem {

    public MatricePageGridItemForTablet(Context context) {
        super(context);
        this.captionView.setTextSize(16);
    }

}
