package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.utils.CollectionsUtils;

/**
 * Matches an annotation whose root label equals the given label; a null root label throws.
 */
final class AnnotationOverlay$6 implements CollectionsUtils.Predicate
{
   final AnnotationOverlay this$0;
   final String val$label;

   AnnotationOverlay$6(AnnotationOverlay overlay, String label)
   {
      this$0 = overlay;
      val$label = label;
   }

   @Override
   public final boolean apply(Object object)
   {
      return ((Annotation) object).getRoot().getLabel().equals(val$label);
   }
}
