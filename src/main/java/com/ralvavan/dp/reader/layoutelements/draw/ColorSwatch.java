package com.ralvavan.dp.reader.layoutelements.draw;

/**
 * An colored element in the picker.
 *
 */
final class ColorSwatch {

    /** Whether the element is selected or not. */
    boolean selected;
    /** The color the element represents. */
    Integer color;

    /**
     * Constructor.
     *
     * @param color to set.
     */
    public ColorSwatch(final Integer color) {
        // selected starts false; the activity marks one swatch through selectColorPickerCell.
        this.color = color;
        this.selected = false;
    }
}
