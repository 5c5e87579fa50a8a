package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler;

public final class AnnotationOverlay$3 implements View.OnTouchListener
{
   final AnnotationOverlay val$overlay;

   public AnnotationOverlay$3(AnnotationOverlay overlay)
   {
      val$overlay = overlay;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent motionEvent)
   {
      // In IDLE mode touches pass through so the page can scroll and zoom.
      if (val$overlay.selectionDetector.mode == SelectionGestureHandler.SelectionMode.IDLE)
         return false;
      else
         return val$overlay.selectionDetector.onTouch(view, motionEvent);
   }
}
