/*
 * Holds a page's extracted text and the indices where its character codes were zero.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.List;

/**
 * Represents data for page
 */
public final class PageTextData {

    private int offset = 0;

    private String key = null;
    public String text = null;

    public List<Integer> nullIndices;
}
