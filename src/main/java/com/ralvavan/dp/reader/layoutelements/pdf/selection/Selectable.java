/*
 * Content that accepts or refuses a text range and supplies its text.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface Selectable {
    boolean accepts(TextRange2 range);

    String getText();
}
