package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface TextRange2 {
    int getEnd();

    int getLength();

    int getOffset();

    int getPage();

    int getStart();

    String getText();

    boolean isValid();

    /**
     * Copies this range's start, end and text into the other range, or into a new range when it
     * is null, and returns that range.
     */
    TextRange2 extendTo(TextRange2 other);

    void setEnd(int end);

    void setStart(int start);

    void setText(String text);
}
