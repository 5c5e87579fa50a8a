/*
 * Listener type whose callback receives an LESound element.
 */
package com.ralvavan.dp.reader.layoutelements.listeners;

import com.ralvavan.dp.reader.layoutelements.sound.LESound;

public interface SoundListener extends LayoutElementListener {
    void onSound(LESound le);
}
