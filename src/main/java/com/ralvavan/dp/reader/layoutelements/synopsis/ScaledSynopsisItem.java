/*
 * A synopsis row whose title stays on one line, used when the synopsis scales its text.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.text.TextUtils;

public class ScaledSynopsisItem extends SynopsisItem {

    public ScaledSynopsisItem(Context context) {
        super(context);
        // Use single line instead of multiple lines
        titleView.setSingleLine();
        // A title that is too long ends with an ellipsis instead of wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
