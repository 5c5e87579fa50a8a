/*
 * Turns a working selectable annotation into a styled one: createAnnotation takes the annotation,
 * the selection environment and a style, and getSelectionStyle supplies a style to pass in.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.textselection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

public interface AnnotationCreator
{

    SelectableAnnotation createAnnotation(SelectableAnnotation annotation, SelectionEnvironment environment,
                                          SelectionStyle styles);

    SelectionStyle getSelectionStyle();

}
