package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;

// selects the annotations of the displayed document
public final class AnnotationOverlay$1 implements AnnotationDatabaseHelper.Selection
{
   final AnnotationOverlay val$overlay;

   public AnnotationOverlay$1(AnnotationOverlay overlay)
   {
      val$overlay = overlay;
   }

   @Override
   public final String getWhereClause()
   {
      return "pdf_path=?";
   }

   @Override
   public final String[] getWhereArgs()
   {
      // Read at query time, so the document shown then is the one selected.
      return new String[] { String.valueOf(val$overlay.displayContext.documentId) };
   }
}
