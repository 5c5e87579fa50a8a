package com.ralvavan.dp.reader.layoutelements.pdf.textselection;

/**
 * The highlight colours offered by the text selection menu.
 */
public final class ColorChoice
{
    /**
     * The values 0 to 3, one for each colour, none shared.
     */
    public static final int BLUE = 0;
    public static final int GREEN = 1;
    public static final int PINK = 2;
    public static final int YELLOW = 3;

    private ColorChoice()
    {
    }
}
