package com.ralvavan.dp.reader.layoutelements.pdf.textselection;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told what the text selection menu does with the annotation being worked on.
 */
public interface AnnotationCallback
{
    /**
     * The selection was copied and is given up.
     */
    void cancelSelection();

    /**
     * The style of the selection changed and is to be shown.
     */
    void applySelection();

    /**
     * The annotation was saved, or not.
     */
    void onAnnotationStateChanged(Annotation annotation, Boolean working);

    /**
     * The menu asked for this annotation to be removed.
     */
    void deleteAnnotation(Annotation annotation);

    /**
     * The menu was closed on this annotation.
     */
    void saveAnnotation(Annotation annotation);
}
