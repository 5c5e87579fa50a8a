package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationOverlay$2 implements AnnotationDatabaseHelper.Callback
{
   final AnnotationOverlay val$overlay;

   public AnnotationOverlay$2(AnnotationOverlay overlay)
   {
      val$overlay = overlay;
   }

   /**
    * An empty or missing result still marks the overlay loaded so drawing can start.
    */
   @Override
   public final void onResult(Object data)
   {
      List results = (List) data;
      if (results == null || results.isEmpty())
      {
         val$overlay.annotationsLoaded = true;
      }
      else
      {
         // The list is copied so later edits on the overlay do not touch the result list.
         val$overlay.annotations = new ArrayList<>(results);
         val$overlay.refreshAnnotations(false);
      }
   }
}
