package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;

/**
 * Refreshes with forceLoad once the requested tile arrived.
 */
final class AnnotationOverlay$5 implements SelectionListener
{
   final AnnotationOverlay this$0;

   AnnotationOverlay$5(AnnotationOverlay overlay)
   {
      this$0 = overlay;
   }

   @Override
   public final void onSelectionChanged(SelectionRange context)
   {
      this$0.refreshAnnotations(true);
   }
}
