package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * Snapshot of what a layout element shows, kept when the reader leaves the page (full screen,
 * modal reader) and given back to the element when it comes back.
 */
public interface LayoutElementState extends Serializable {

}
