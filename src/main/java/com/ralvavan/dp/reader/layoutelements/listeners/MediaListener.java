/*
 * Callback for any media layout element, whatever its description type.
 */
package com.ralvavan.dp.reader.layoutelements.listeners;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

public interface MediaListener extends LayoutElementListener {

    void onMedia(LayoutElementMedia<?> le);

}
