/*
 * Callback receiving a selection as two integers, a range and an environment.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionCallback2 {
    void select(int first, TextRange2 range, int second, SelectionEnvironment model);
}
