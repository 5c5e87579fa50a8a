/*
 * Draws a PDF page's annotations over the page and turns selection gestures into a working
 * annotation. When the view gets a size, onSizeChanged builds displayContext from the host and
 * either refreshes the loaded annotations or queries the annotation cache for the document's
 * stored ones; LoadedCallback then fills the list and starts refreshAnnotations. Touches go
 * through SelectionTouchListener to the SelectionGestureHandler unless its mode is IDLE.
 * RangeObserver turns each reported range into the working annotation, restyles it, moves the
 * cursor handles and hands it to the action mode. displayContext must be set before
 * refreshAnnotations runs, and drawing and resetSelection wait for annotationsLoaded.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.annotations.AnnotationDatabaseHelper;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.pdf.persistence.AnnotationCache;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionController;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextLoadedListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionCallback;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionMode;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionObserver;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;
import com.ralvavan.dp.reader.layoutelements.pdf.textselection.TextSelectionActionMode;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View that renders the annotations of a Pdf page.
 * 
 */
public class AnnotationOverlay extends View implements SelectionCallback
{

   /**
    * Every field below is touched from the nested helper classes, hence package or public
    * access.
    */
   public SelectionGestureHandler selectionDetector;

   /**
    * Installed as the view's touch listener in the constructor; it forwards touches to
    * selectionDetector only while the detector is not IDLE.
    */
   public View.OnTouchListener touchListener;

   /**
    * Annotations drawn on the page; LoadedCallback replaces the whole list when stored annotations
    * arrive, and removeAnnotation shrinks it.
    */
   public List<Annotation> annotations;

   /**
    * Annotations held aside until restorePending merges them back into annotations, skipping nulls
    * and ones already present.
    */
   public List<Annotation> pendingAnnotations;

   /**
    * The annotation being selected or edited; it is null when no selection is active and is drawn
    * after the others so it sits on top.
    */
   SelectableAnnotation workingAnnotation;

   /**
    * Gates drawing, resetSelection and the refresh done on resize; volatile so a write made on one
    * thread is seen by the others.
    */
   public volatile boolean annotationsLoaded = false;

   /**
    * Last value given to setShowCarets; refreshAnnotations re-shows the handles only while it is
    * true.
    */
   private boolean showCarets = true;

   private boolean selecting = false;

   public SimpleCursorManager cursorManager;

   /**
    * Annotations that failed to refresh during a forced pass; they are unlinked from the page, and
    * resetSelection puts them back into annotations before clearing this list.
    */
   private List<Annotation> tempAnnotations;

   /**
    * Page geometry and document identity used for scaling, the database query and cursor
    * placement; onSizeChanged rebuilds it with x and y set to 0.
    */
   public volatile SelectionRange displayContext = null;

   public AnnotationSelectionController host;

   public SelectionObserver selectionListener;

   /**
    * Wires the two cursor handles, the empty annotation lists and the gesture pipeline; the touch
    * listener is installed last, once selectionDetector exists for it to forward to.
    */
   public AnnotationOverlay(Context context, AnnotationSelectionController host)
   {
      super(context);

      this.host = host;

      SimpleCursorManager.SelectionCursor left = new SimpleCursorManager.SelectionCursor(getContext())
            .setIcon(EngineResources.DrawableIds.text_select_handle_left).setAnchor(0.65f);
      SimpleCursorManager.SelectionCursor right = new SimpleCursorManager.SelectionCursor(getContext())
            .setIcon(EngineResources.DrawableIds.text_select_handle_right).setAnchor(0.35f);
      cursorManager = new SimpleCursorManager(new SimpleCursorManager.SelectionCursor[] { left, right }, this);

      annotations = new ArrayList<Annotation>();
      pendingAnnotations = new ArrayList<Annotation>();
      tempAnnotations = new ArrayList<Annotation>();

      selectionListener = new RangeObserver(this);
      // The detector gets the host's listeners and reports ranges to selectionListener, the
      // RangeObserver created just above.
      selectionDetector = new SelectionGestureHandler(context, host.listeners, selectionListener);
      touchListener = new SelectionTouchListener(this);
      setOnTouchListener(touchListener);
   }

   public ViewGroup.LayoutParams getOverlayLayoutParams()
   {
      // Fills the parent in both directions, so the overlay covers the whole page view it is added
      // to.
      return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
   }

   @Override
   protected void onDraw(Canvas canvas)
   {
      super.onDraw(canvas);
      // Nothing is drawn until the first load completes, and the working annotation is drawn last
      // so it appears above the stored ones.
      if (annotationsLoaded == true)
      {

         for (Annotation annotation : annotations)
         {
            annotation.draw(canvas);
         }

         if (workingAnnotation != null)
         {
            workingAnnotation.draw(canvas);
         }
      }
   }

   /**
    * Empty annotations and cancel selection.
    */
   public final void resetSelection()
   {
      // Does nothing before the first load, since refreshAnnotations below needs displayContext
      // and the loaded list.
      if (annotationsLoaded)
      {

         this.selectionDetector.reset();
         workingAnnotation = null;

         cursorManager.hideCursors();

         // Pending annotations go back without a refresh of their own; the single refresh at the
         // end covers them and the restored temporary ones.
         restorePending(false);

         // Returns the annotations a forced refresh unlinked, skipping nulls and duplicates, so a
         // reset starts from the full set again.
         for (Annotation annotation : tempAnnotations)
         {
            if (annotation != null && !annotations.contains(annotation))
            {
               annotations.add(annotation);
            }
         }
         tempAnnotations.clear();

         refreshAnnotations(false);
         invalidate();

      }
   }

   /**
    * @return Selection detector hooked on this layer.
    */
   public SelectionGestureHandler getSelectionDetector()
   {
      return selectionDetector;
   }

   /**
    * Force refresh of the annotation layer.
    */
   public final void refreshAnnotations(boolean forceLoad)
   {
      // Works on a copy so that a displayContext replaced during the pass, for example by
      // onSizeChanged, can be detected afterwards by comparing with the live field.
      final SelectionRange contextCopy = this.displayContext.copy();

      // nothing to lay out while the page has no size
      if (contextCopy.height > 0 && contextCopy.width > 0)
      {
         boolean needTileReload = false;

         for (Annotation annotation : this.annotations)
         {
            if (annotation instanceof SelectableAnnotation)
            {
               // sync the selection models (important, don't remove)
               SelectableAnnotation s = (SelectableAnnotation) annotation;

               s.setScale(contextCopy);
               s.setSelectionHelper(host.selectionModel);
            }

            // An annotation counts as refreshed when refresh(false) returns true, unless it is
            // selectable and getRects() is still null; such an annotation falls through to the
            // reload handling below.
            if (annotation.refresh(false)
                  && !(annotation instanceof SelectableAnnotation && ((SelectableAnnotation) annotation).getRects() == null))
            {
               continue;
            }

            // Without forceLoad the first failure stops the pass and schedules a tile load;
            // TileLoadedListener then calls back with forceLoad true, and that pass collects every
            // failing annotation instead of stopping.
            if (!forceLoad)
            {
               // the tile has to be reloaded, no need to pursue parsing others.
               needTileReload = true;
               break;
            }

            // if forceLoad is true, we keep to unlink these annotations
            tempAnnotations.add(annotation);
         }

         // unlink the annotations that could not be refreshed
         for (Annotation annotation : tempAnnotations)
         {
            // Each collected annotation is also dropped from pendingAnnotations, directly or by
            // matching root label.
            removeAnnotation(annotation);
         }

         // The working annotation is rescaled and refreshed whatever its refresh result, so it is
         // never unlinked here.
         if (workingAnnotation != null)
         {
            workingAnnotation.setScale(contextCopy);
            workingAnnotation.refresh(false);

            // Handles are re-shown only when running on the main thread, and not while a tile
            // reload is pending.
            if (Looper.getMainLooper().equals(Looper.myLooper()))
            {
               if (showCarets && !needTileReload)
               {
                  setShowCarets(true);
               }
            }

         }

         if (needTileReload)
         {
            // The live context rather than the copy is handed to the tile load, so the load uses
            // the page's current document and index.
            final SelectionRange context = this.displayContext;
            host.loadTileAsync(context.documentId, context.index,
                  new ContextLoadedListener(host, new TileLoadedListener(this), context));
         }
         // check for a context change
         else
         {
            // If displayContext changed during the pass, the pass reruns with the new geometry
            // before loading is marked done.
            if (!this.displayContext.copy().equals(contextCopy))
            {
               refreshAnnotations(forceLoad);
            }

            annotationsLoaded = true;
            // postInvalidateDelayed queues the redraw through the view's message queue, so this
            // path may also be reached off the main thread.
            postInvalidateDelayed(50);

         }
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);

      // set initial context.
      SelectionRange context = host.host.getRangeForView((View) getParent());

      // retain prev context
      if (this.displayContext != null)
      {
         context.text = this.displayContext.text;
         context.documentId = this.displayContext.documentId;
      }

      context.x = 0;
      context.y = 0;
      this.displayContext = context;

      // The first size change starts the database query for the document and later ones only
      // refresh; until LoadedCallback runs, annotationsLoaded stays false, so another resize in
      // between starts another query.
      if (annotationsLoaded == true)
         refreshAnnotations(false);
      else
         // the stored annotations of the document are loaded once the page has its context
         new AnnotationCache.QueryTask(host.annotationCache, new LoadedCallback(this)).executeOnExecutor(host.annotationCache.executor,
               new AnnotationDatabaseHelper.Selection[] { new DocumentSelection(this) });
   }

   public SelectionRange getDisplayContext()
   {
      return displayContext;
   }

   /**
    * Retrieves the gesture detector that handles touch input.
    */
   public SelectionGestureHandler getGestureDetector()
   {
      return selectionDetector;
   }

   @Override
   public final void onCursorPressed()
   {
      // next gesture to pursue
      this.selectionDetector.selectionType = cursorManager.activeSide;

      this.selectionDetector.setMode(SelectionMode.EXPANDING);

      // set initial context
      this.host.setSelection(displayContext);

   }

   @Override
   public final void onCursorReleased()
   {
      // Releasing a handle returns the detector to SELECTED, where the selection is kept but not
      // expanded.
      this.selectionDetector.setMode(SelectionMode.SELECTED);

   }

   public void setShowCarets(boolean enableCarets)
   {
      // Stores the flag and at once shows the handles around workingAnnotation in the parent view
      // group, or hides them.
      this.showCarets = enableCarets;

      if (showCarets == true)
      {
         this.cursorManager.showCursors(workingAnnotation, (ViewGroup) getParent(), displayContext);
      }
      else
      {
         cursorManager.hideCursors();
      }
   }

   /**
    * Call this method to enable gestures as selection.
    */
   public final void startSelection()
   {
      // With no current selection the detector waits for a gesture and handles stay hidden; with
      // one, it resumes in SELECTED with the handles shown.
      if (this.selectionDetector.selection == null)
      {
         this.selectionDetector.setMode(SelectionMode.WAITING);
         this.setShowCarets(false);

      }
      else
      {
         this.selectionDetector.setMode(SelectionMode.SELECTED);
         this.setShowCarets(true);
      }

      this.selecting = true;
   }

   /**
    * Call this method to disable gestures as selection
    */
   public final void endSelection()
   {
      // In IDLE, SelectionTouchListener returns false, so touches pass through to the views below.
      this.selectionDetector.setMode(SelectionMode.IDLE);
      this.selecting = false;

   }

   public SelectableAnnotation getWorkingAnnotation()
   {
      return workingAnnotation;
   }

   public void setWorkingAnnotation(SelectableAnnotation annotation)
   {

      // A null annotation just clears the slot; a non-null one has selection enabled at once.
      workingAnnotation = annotation;
      if (workingAnnotation != null)
         workingAnnotation.setSelectionEnabled(true);
   }

   /**
    * Adds the pending annotations to the active set.
    * 
    * @param forceLoad
    *           whether {@link #refreshAnnotations(boolean)} is called afterwards
    */

   public final void restorePending(boolean forceLoad)
   {
      for (Annotation annotation : pendingAnnotations)
      {
         if (annotation != null && !annotations.contains(annotation))
         {
            annotations.add(annotation);
         }
      }

      // Cleared after the merge, so each pending annotation is restored at most once.
      pendingAnnotations.clear();

      if (forceLoad == true)
      {
         refreshAnnotations(false);
      }

   }

   /**
    * Opposite of add; remove from this model.
    * 
    * @param annotation
    */
   public final void removeAnnotation(Annotation annotation)
   {
      if (annotation != null)
      {
         // Null is ignored; the annotation is taken off the page and then out of the pending list.
         annotations.remove(annotation);

         // attempt removal from pending
         if (!pendingAnnotations.remove(annotation))
         {
            // otherwise remove the pending annotation with the same root label
            final String label = annotation.getRoot().getLabel();
            // When the exact object is not pending, the first pending annotation whose root label
            // equals this annotation's root label is removed instead.
            CollectionsUtils.Predicate predicate = new RootLabelPredicate(this, label);

            Annotation match = CollectionsUtils.find(pendingAnnotations, predicate);

            pendingAnnotations.remove(match);
         }
      }

   }

   // selects the annotations of the displayed document
   public static final class DocumentSelection implements AnnotationDatabaseHelper.Selection
   {
      /**
       * Query filter selecting rows whose pdf_path equals displayContext's documentId, read at the
       * time the query asks for its arguments.
       */
      final AnnotationOverlay overlay;

      public DocumentSelection(AnnotationOverlay overlay)
      {
         this.overlay = overlay;
      }

      @Override
      public final String getWhereClause()
      {
         return "pdf_path=?";
      }

      @Override
      public final String[] getWhereArgs()
      {
         return new String[] { String.valueOf(overlay.displayContext.documentId) };
      }
   }

   public static final class LoadedCallback implements AnnotationDatabaseHelper.Callback
   {
      final AnnotationOverlay overlay;

      public LoadedCallback(AnnotationOverlay overlay)
      {
         this.overlay = overlay;
      }

      @Override
      public final void onResult(Object data)
      {
         List results = (List) data;
         // A null or empty result only marks loading done; otherwise the results replace
         // annotations and refreshAnnotations sets the flag once a pass ends without a tile
         // reload.
         if (results == null || results.isEmpty())
         {
            overlay.annotationsLoaded = true;
         }
         else
         {
            overlay.annotations = new ArrayList<>(results);
            overlay.refreshAnnotations(false);
         }
      }
   }

   public static final class SelectionTouchListener implements View.OnTouchListener
   {
      final AnnotationOverlay overlay;

      public SelectionTouchListener(AnnotationOverlay overlay)
      {
         this.overlay = overlay;
      }

      @Override
      public final boolean onTouch(View view, MotionEvent motionEvent)
      {
         // Returning false in IDLE lets the touch go to other handlers instead of being consumed.
         if (overlay.selectionDetector.mode == SelectionGestureHandler.SelectionMode.IDLE)
            return false;
         else
            return overlay.selectionDetector.onTouch(view, motionEvent);
      }
   }

   public static final class RangeObserver implements SelectionObserver
   {
      final AnnotationOverlay overlay;

      public RangeObserver(AnnotationOverlay overlay)
      {
         this.overlay = overlay;
      }

      @Override
      public final void onRangeStart(TextRange2 selection)
      {
         // The first report creates a PointPairAnnotation; later ones update the existing working
         // annotation's selection state.
         if (overlay.workingAnnotation == null)
            overlay.workingAnnotation = new PointPairAnnotation(selection, overlay.displayContext,
                  overlay.host.selectionModel);
         else
            overlay.workingAnnotation.setSelectionState(selection, overlay.displayContext);

         overlay.workingAnnotation.setSelectionEnabled(true);

         // An annotation that is not yet a SelectionAnnotation is restyled through the creator on
         // every range start.
         if (overlay.workingAnnotation.isOfType(SelectionAnnotation.class) == false)
         {
            updateWorkingAnnotation();
         }

         // While a range grows, handles follow it only if the cursor manager has an active cursor.
         if (overlay.cursorManager.cursorActive)
            overlay.cursorManager.showCursors(overlay.workingAnnotation, (ViewGroup) overlay.getParent(),
                  overlay.displayContext);
         else
            overlay.cursorManager.hideCursors();

         overlay.invalidate();
      }

      @Override
      public final void onRangeEnd(TextRange2 selection)
      {
         if (overlay.workingAnnotation == null)
            overlay.workingAnnotation = new PointPairAnnotation(selection, overlay.displayContext,
                  overlay.host.selectionModel);
         else
            overlay.workingAnnotation.setSelectionState(selection, overlay.displayContext);

         overlay.workingAnnotation.setSelectionEnabled(true);

         if (overlay.workingAnnotation.isOfType(SelectionAnnotation.class) == false)
         {
            updateWorkingAnnotation();
         }

         // Unlike onRangeStart, the end of a range always shows the handles and ends the cursor
         // manager's selection.
         overlay.cursorManager.showCursors(overlay.workingAnnotation, (ViewGroup) overlay.getParent(),
               overlay.displayContext);
         overlay.cursorManager.endSelection();

         // hand the selected annotation to the contextual action mode
         AnnotationSelectionController controller = overlay.host;
         SelectableAnnotation annotation = overlay.workingAnnotation;
         if (controller.isSelectionEnabled())
         {
            TextSelectionActionMode selector = controller.annotationSelector;
            // Only a selectable annotation different from the one the action mode holds is handed
            // over, and instanceof also rules out null; the action mode is started once and tagged
            // with it, later ranges just swap its annotation and refresh the delete icon.
            if ((annotation == null || !annotation.equals(selector.workingAnnotation))
                  && annotation instanceof SelectableAnnotation)
            {
               selector.workingAnnotation = annotation;
               if (selector.actionMode == null)
               {
                  selector.actionMode = selector.selection.getActivity().startSupportActionMode(selector);
                  selector.actionMode.setTitleOptional(true);
                  selector.actionMode.setTag(selector.workingAnnotation);
               }
               selector.updateDeleteIcon(selector.hasWorkingAnnotation());
            }
         }

         overlay.invalidate();
      }

      private void updateWorkingAnnotation()
      {

         // find annotation creator and create style based on selection
         overlay.workingAnnotation = overlay.host.annotationSelector.colorStyles.createAnnotation(
               overlay.workingAnnotation, overlay.host.selectionModel,
               overlay.host.annotationSelector.colorStyles.getSelectionStyle());

         if (overlay.workingAnnotation.isOfType(HighlightAnnotation.class))
         {
            HighlightAnnotation h = overlay.workingAnnotation.findOfType(HighlightAnnotation.class);

            // normalize to current page
            RectF[] translated = GeometryUtils.normalizeRects(overlay.displayContext.toRectF(), h.getRects());

            // encode the annotation from the displaycontext used to make it
            h.normalizedRects.set(translated);
         }

         overlay.workingAnnotation.setSelectionEnabled(true);
      }
   }

   static final class TileLoadedListener implements SelectionListener
   {
      final AnnotationOverlay overlay;

      TileLoadedListener(AnnotationOverlay overlay)
      {
         this.overlay = overlay;
      }

      @Override
      public final void onSelectionChanged(SelectionRange context)
      {
         // The forced pass unlinks annotations that still fail instead of requesting another tile
         // load.
         overlay.refreshAnnotations(true);
      }
   }

   static final class RootLabelPredicate implements CollectionsUtils.Predicate
   {
      final AnnotationOverlay overlay;
      final String label;

      RootLabelPredicate(AnnotationOverlay overlay, String label)
      {
         this.overlay = overlay;
         this.label = label;
      }

      @Override
      public final boolean apply(Object object)
      {
         // Matches annotations whose root's label equals the label given at construction.
         return ((Annotation) object).getRoot().getLabel().equals(label);
      }
   }

}
