package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionController;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionObserver;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;
import com.ralvavan.dp.reader.layoutelements.pdf.textselection.TextSelectionActionMode;

public final class AnnotationOverlay$4 implements SelectionObserver
{
   final AnnotationOverlay val$overlay;

   public AnnotationOverlay$4(AnnotationOverlay overlay)
   {
      val$overlay = overlay;
   }

   /**
    * Reuses the working annotation when present so its style survives while the range grows.
    */
   @Override
   public final void onRangeStart(TextRange2 selection)
   {
      if (val$overlay.workingAnnotation == null)
         val$overlay.workingAnnotation = new PointPairAnnotation(selection, val$overlay.displayContext,
               val$overlay.host.selectionModel);
      else
         val$overlay.workingAnnotation.setSelectionState(selection, val$overlay.displayContext);

      val$overlay.workingAnnotation.setSelectionEnabled(true);

      // Only non-plain selections are restyled through the annotation creator.
      if (val$overlay.workingAnnotation.isOfType(SelectionAnnotation.class) == false)
      {
         updateWorkingAnnotation();
      }

      if (val$overlay.cursorManager.cursorActive)
         val$overlay.cursorManager.showCursors(val$overlay.workingAnnotation, (ViewGroup) val$overlay.getParent(),
               val$overlay.displayContext);
      else
         val$overlay.cursorManager.hideCursors();

      val$overlay.invalidate();
   }

   @Override
   public final void onRangeEnd(TextRange2 selection)
   {
      if (val$overlay.workingAnnotation == null)
         val$overlay.workingAnnotation = new PointPairAnnotation(selection, val$overlay.displayContext,
               val$overlay.host.selectionModel);
      else
         val$overlay.workingAnnotation.setSelectionState(selection, val$overlay.displayContext);

      val$overlay.workingAnnotation.setSelectionEnabled(true);

      if (val$overlay.workingAnnotation.isOfType(SelectionAnnotation.class) == false)
      {
         updateWorkingAnnotation();
      }

      val$overlay.cursorManager.showCursors(val$overlay.workingAnnotation, (ViewGroup) val$overlay.getParent(),
            val$overlay.displayContext);
      val$overlay.cursorManager.endSelection();

      // hand the selected annotation to the contextual action mode
      AnnotationSelectionController controller = val$overlay.host;
      SelectableAnnotation annotation = val$overlay.workingAnnotation;
      if (controller.isSelectionEnabled())
      {
         TextSelectionActionMode selector = controller.annotationSelector;
         // The action mode is only updated when the selection is another annotation than the one
         // it holds.
         if ((annotation == null || !annotation.equals(selector.workingAnnotation))
               && annotation instanceof SelectableAnnotation)
         {
            selector.workingAnnotation = annotation;
            // The mode is started once; later selections only change its annotation and delete
            // icon.
            if (selector.actionMode == null)
            {
               selector.actionMode = selector.selection.getActivity().startSupportActionMode(selector);
               selector.actionMode.setTitleOptional(true);
               selector.actionMode.setTag(selector.workingAnnotation);
            }
            selector.updateDeleteIcon(selector.hasWorkingAnnotation());
         }
      }

      val$overlay.invalidate();
   }

   private void updateWorkingAnnotation()
   {

      // find annotation creator and create style based on selection
      val$overlay.workingAnnotation = val$overlay.host.annotationSelector.colorStyles.createAnnotation(
            val$overlay.workingAnnotation, val$overlay.host.selectionModel,
            val$overlay.host.annotationSelector.colorStyles.getSelectionStyle());

      if (val$overlay.workingAnnotation.isOfType(HighlightAnnotation.class))
      {
         HighlightAnnotation h = val$overlay.workingAnnotation.findOfType(HighlightAnnotation.class);

         // normalize to current page
         RectF[] translated = GeometryUtils.normalizeRects(val$overlay.displayContext.toRectF(), h.getRects());

         // encode the annotation from the displaycontext used to make it
         h.normalizedRects.set(translated);
      }

      val$overlay.workingAnnotation.setSelectionEnabled(true);
   }
}
