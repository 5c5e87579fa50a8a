/*
 * Listener type whose callback receives an LEVideo element.
 */
package com.ralvavan.dp.reader.layoutelements.listeners;

import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

public interface VideoListener extends LayoutElementListener {
    void onVideo(LEVideo le);
}
