/*
 * Defines a drawable PDF annotation with note, label, title and created and updated times, plus a
 * root, a chain of annotations searched by the type lookups, refresh and selection toggling.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;

import java.util.List;

public interface Annotation
{

   void setUpdatedAt(long updatedTimestamp);

   void draw(Canvas canvas);

   void setNote(String note);

   void setLabel(String label);

   void setTitle(String title);

   Annotation getRoot();

   long getCreatedAt();

   <T extends Annotation> T findAnnotationOfType(Class<T> theClass);

   String getNote();

   boolean isOfType(Class type);

   long getUpdatedAt();

   <T extends AbstractAnnotation> T findOfType(Class<T> theClass);

   String getLabel();

   List<AbstractAnnotation> getChain();

   boolean refresh(boolean b);

   String getTitle();

   void setSelectionEnabled(boolean b);

}
