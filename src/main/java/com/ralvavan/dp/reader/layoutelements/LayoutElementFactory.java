/*
 * Builds one layout element for a context; the registry keys these factories by description class.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

public interface LayoutElementFactory {

    public LayoutElement<?> create(Context pContext);

}
