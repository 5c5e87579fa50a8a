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
     * Returns a range that covers both this range and the other one.
     */
    TextRange2 extendTo(TextRange2 other);

    void setEnd(int end);

    void setStart(int start);

    void setText(String text);
}
