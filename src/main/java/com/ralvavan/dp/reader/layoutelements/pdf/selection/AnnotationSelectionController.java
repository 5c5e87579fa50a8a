/*
 * Turns gestures on rendered PDF pages into text selection and annotation editing. onGesture
 * dispatches on the gesture type: a long press binds the page's annotation overlay and starts a
 * selection, a confirmed tap on an existing annotation opens it for editing, and a tap elsewhere
 * releases the current one. Each path resolves a SelectionRange for the touched point through
 * setSelection, which may call refreshSelection to load that document page on the decoder's
 * executor. While loading is set, the gesture is held in pendingEvent and replayed on the main
 * thread by selectionRunnable. release saves the working annotation, finishes the action mode and
 * unbinds the overlay.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.persistence.AnnotationCache;
import com.ralvavan.dp.reader.layoutelements.pdf.textselection.AnnotationCallback;
import com.ralvavan.dp.reader.layoutelements.pdf.textselection.TextSelectionActionMode;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.BitmapDecoder;
import com.ralvavan.utils.os.Task;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One controller per host; the constructor stores itself in the static instance field, so the most
 * recently built controller is the one reachable from there, until a reader back on top sets its own
 * again; destroy clears the field when it holds this one.
 */
public final class AnnotationSelectionController {
    public static AnnotationSelectionController instance;
    /**
     * Set by refreshSelection before a page load is posted and cleared when that load reports
     * back; meanwhile gestures are held in pendingEvent, setSelection ignores new ranges, and the
     * decoder listener's onLoaded does not reload.
     */
    AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set by the decoder listener when the shared decoder switches to another document than the
     * selection's while an annotation is being worked on; the next decoder onLoaded then reloads
     * the selection's page with force, and the flag clears when that load completes.
     */
    AtomicBoolean contextPending = new AtomicBoolean(false);
    public boolean scaling = false;
    /**
     * Action-mode wrapper holding the annotation being edited in workingAnnotation, plus the
     * callback built in the constructor; release reads and then clears both its actionMode and
     * workingAnnotation.
     */
    public TextSelectionActionMode annotationSelector;
    public AnnotationCache annotationCache;
    private boolean editing = false;
    public SelectionHost host;
    /**
     * Synthetic gesture held back while a load runs; selectionRunnable replays and clears it, and
     * a touch-up arriving during the load drops it.
     */
    MotionEvent pendingEvent;
    /**
     * Overlay of the page being worked on, held weakly so the page view can still be collected;
     * null when nothing is bound, and the guards below treat a cleared reference like no binding.
     */
    public WeakReference<AnnotationOverlay> overlayRef;
    public PdfTextSelector selectionModel;
    /**
     * Built in the constructor as a SelectionManager over selectionModel with the four-way and
     * then the two-way candidate selector added; setSelection passes it each new range.
     */
    public SelectionController listeners;
    private BitmapDecoder.TileListener tileListener;

    /**
     * True only when an overlay is still bound and reachable and it has a working annotation;
     * several callbacks below use it as the guard before touching the overlay.
     */
    public boolean hasWorkingAnnotation() {
        return overlayRef != null && overlayRef.get() != null && overlayRef.get().getWorkingAnnotation() != null;
    }

    /**
     * Text is selected only while the page is not being scaled.
     */
    public boolean isSelectionEnabled() {
        return !scaling;
    }

    /**
     * Posted to the main looper when a page load finishes, so the overlay and the replayed gesture
     * are handled on the main thread rather than on the decoder's executor.
     */
    Runnable selectionRunnable;

    public  AnnotationSelectionController(SelectionHost host) {
        // The cache is built from the host's context before host is stored; the same cache is
        // handed to the action mode, which saves through it in release.
        this.annotationCache = new AnnotationCache(host.getContext());

        // Replays the pending gesture once the document context has been loaded
        selectionRunnable = new Runnable() {
            @Override
            public void run() {
                // A load may finish after release has unbound the overlay; the held gesture is
                // then dropped.
                if (AnnotationSelectionController.this.overlayRef == null || AnnotationSelectionController.this.overlayRef.get() == null) {
                    AnnotationSelectionController.this.pendingEvent = null;
                    return;
                }
                AnnotationOverlay overlay = AnnotationSelectionController.this.overlayRef.get();
                if (overlay != null) {
                    // Hands the deferred gesture and the current range to the detector, then turns
                    // the cursor back on, which the decoder listener turns off while a document
                    // switch is pending.
                    overlay.getSelectionDetector().onSelectionGesture(AnnotationSelectionController.this.selection, AnnotationSelectionController.this.pendingEvent);
                    overlay.cursorManager.enabled = true;
                    AnnotationSelectionController.this.pendingEvent = null;
                }
            }
        };

        this.selectionModel = new PdfTextSelector(BitmapDecoder.getInstance());
        this.listeners = new SelectionManager(this.selectionModel);
        this.host = host;
        this.listeners.addFinder(new CandidateSelector.FourWayCandidateSelector());
        this.listeners.addFinder(new CandidateSelector.TwoWayCandidateSelector());

        this.tileListener = new BitmapDecoder.TileListener() {
            @Override
            public void onDocumentChanged(String documentId) {
                // Acts only on a switch to a document other than the selection's, once until the
                // pending reload completes, and only while an annotation is being worked on; the
                // detector then waits in LOADING_CONTEXT with its cursor off.
                if (AnnotationSelectionController.this.selection != null && !AnnotationSelectionController.this.selection.documentId.equals(documentId) && !AnnotationSelectionController.this.contextPending.get() && AnnotationSelectionController.this.hasWorkingAnnotation()) {
                    AnnotationSelectionController.this.contextPending.set(true);
                    AnnotationSelectionController.this.overlayRef.get().getSelectionDetector().setMode(SelectionGestureHandler.SelectionMode.LOADING_CONTEXT);
                    AnnotationSelectionController.this.overlayRef.get().cursorManager.enabled = false;
                }
            }

            @Override
            public void onLoaded() {
                // Reloads the selection's page after the decoder finished a load of another
                // document, but not while this controller's own load runs; force makes
                // refreshSelection reload even if the decoder already reports the same document as
                // ready.
                if (AnnotationSelectionController.this.contextPending.get() && AnnotationSelectionController.this.contextPending.get() && !AnnotationSelectionController.this.loading.get() && AnnotationSelectionController.this.selection != null && AnnotationSelectionController.this.overlayRef != null && AnnotationSelectionController.this.overlayRef.get() != null) {
                    AnnotationSelectionController.this.refreshSelection(true);
                }
            }
        };
        // Registers with the shared decoder singleton; the listener keeps this controller
        // reachable until destroy unregisters it.
        BitmapDecoder.getInstance().addListener(this.tileListener);
        this.annotationSelector = new TextSelectionActionMode(new AnnotationCallback() {
            @Override
            public void cancelSelection() {
                Toast.makeText(AnnotationSelectionController.this.overlayRef.get().getContext(), "Copied", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void applySelection() {
                if (AnnotationSelectionController.this.hasWorkingAnnotation()) {
                    // Pushes the action mode's copy of the working annotation back to the overlay
                    // and redraws it.
                    AnnotationSelectionController.this.overlayRef.get().setWorkingAnnotation(AnnotationSelectionController.this.annotationSelector.workingAnnotation);
                    AnnotationSelectionController.this.overlayRef.get().invalidate();
                }
            }

            @Override
            public void onAnnotationStateChanged(Annotation annotation, Boolean success) {
                // After a successful save, takes the annotation out of the overlay's drawn list
                // and removes it, then adds it to the pending list; a second report for an
                // annotation already pending only removes it from the drawn list again.
                if (success && AnnotationSelectionController.this.hasWorkingAnnotation() && (annotation instanceof SelectableAnnotation)) {
                    AnnotationOverlay overlay = AnnotationSelectionController.this.overlayRef.get();
                    overlay.annotations.remove(annotation);
                    if (!overlay.pendingAnnotations.contains(annotation)) {
                        if (annotation != null) {
                            overlay.removeAnnotation((SelectableAnnotation) annotation);
                            overlay.pendingAnnotations.add((SelectableAnnotation) annotation);
                        }
                    }
                }
            }

            @Override
            public void deleteAnnotation(Annotation annotation) {
                // Removes the annotation only from a bound overlay, then releases in every case,
                // which also ends the action mode.
                if (AnnotationSelectionController.this.hasWorkingAnnotation()) {
                    AnnotationSelectionController.this.overlayRef.get().removeAnnotation(annotation);
                }
                AnnotationSelectionController.this.release();
            }

            @Override
            public void saveAnnotation(Annotation annotation) {
                // Releases only while an action mode and a working annotation exist, so that
                // release saves the annotation through the cache.
                if (AnnotationSelectionController.this.annotationSelector.actionMode != null && AnnotationSelectionController.this.annotationSelector.workingAnnotation != null) {
                    AnnotationSelectionController.this.release();
                }
            }
        }, this.host, this.selectionModel, this.annotationCache);
        instance = this;
    }

    /**
     * Ends the current selection or edit. With an annotation being worked on, it stamps it with
     * the current time in seconds and fixed title and note values, saves it through the cache and
     * reports the save result to the callback. It then finishes any action mode and clears the
     * working annotation; only when an overlay is still reachable does it reset that overlay's
     * selection and clear overlayRef, pendingEvent and editing, otherwise those stay as they are.
     */
    public void release() {
        if (hasWorkingAnnotation() && this.annotationSelector.workingAnnotation != null) {
            TextSelectionActionMode textSelectionActionMode = this.annotationSelector;
            // Milliseconds divided by 1000 with integer truncation, e.g. 123456 ms becomes 123.
            textSelectionActionMode.workingAnnotation.setUpdatedAt(System.currentTimeMillis() / 1000);
            textSelectionActionMode.workingAnnotation.setTitle("514652a8fe661ed71195db09991029f9");
            textSelectionActionMode.workingAnnotation.setNote("f71dbe52628a3f83a77ab494817525c6");
            SelectableAnnotation selectableAnnotation = textSelectionActionMode.workingAnnotation;
            // The save result becomes the success flag of onAnnotationStateChanged, which moves
            // the annotation to the overlay's pending list only when saving succeeded.
            textSelectionActionMode.callback.onAnnotationStateChanged(selectableAnnotation, Boolean.valueOf(textSelectionActionMode.taskRunner.cache.save(selectableAnnotation)));
        }
        if (this.annotationSelector.actionMode != null) {
            this.annotationSelector.actionMode.finish();
        }
        this.annotationSelector.actionMode = null;
        this.annotationSelector.workingAnnotation = null;
        if (!(this.overlayRef == null || this.overlayRef.get() == null)) {
            this.overlayRef.get().resetSelection();
            this.overlayRef = null;
            this.pendingEvent = null;
            this.editing = false;
        }
    }

    /**
     * Unregisters from the shared decoder when the host goes away, so that the controller no
     * longer follows its document changes, and clears the static instance field when it holds this
     * one.
     */
    public void destroy() {
        BitmapDecoder.getInstance().removeListener(this.tileListener);
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Range last accepted by setSelection, with x and y zeroed; refreshSelection loads its
     * document and page, and the decoder listener compares its documentId with the decoder's
     * document.
     */
    public SelectionRange selection;

    // Hit test against the annotation rects, widened by 10 units on each side
    private static SelectableAnnotation findAnnotationAt(AnnotationOverlay overlay, Point p) {
        if (!(overlay == null || overlay == null)) {
            RectF selectionRect = new RectF();
            // Returns the first selectable annotation, in list order, with any rect containing the
            // point, skipping other annotations and null rect arrays. E.g. a rect from (100,100)
            // to (200,120) is tested as (90,90) to (210,130), so a tap at (95,125) hits it.
            for (Annotation annotation : overlay.annotations) {
                if (annotation instanceof SelectableAnnotation) {
                    SelectableAnnotation selectable = (SelectableAnnotation) annotation;
                    RectF[] rects = selectable.getRects();
                    if (rects != null) {
                        for (RectF orig : rects) {
                            selectionRect.left = orig.left - 10.0f;
                            selectionRect.top = orig.top - 10.0f;
                            selectionRect.right = orig.right + 10.0f;
                            selectionRect.bottom = orig.bottom + 10.0f;
                            if (selectionRect.contains((float) p.x, (float) p.y)) {
                                return selectable;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns whether the gesture was consumed: true for a long press inside the host's selectable
     * area, a tap that opened an annotation, a tap that cleared an existing detector selection, a
     * touch-up during a load, and a touch-up on a page while an overlay reference is held; scale
     * gestures and other cases return false.
     */
    public boolean onGesture(SelectionEvent rawEvent) {
        if (rawEvent.action == GestureListener.GestureType.Scale) {
            // Only the first scale event of a gesture acts; scaling lasts until the touch-up that
            // ends the gesture, and blocks long-press selection and selection refreshes meanwhile.
            if (!this.scaling) {
                this.scaling = true;
                if (this.overlayRef != null) {
                    AnnotationOverlay overlay = this.overlayRef.get();
                    if (overlay != null && overlay.getWorkingAnnotation() != null) {
                        // A selection still in LONGPRESSED mode is reset and released; any other
                        // mode only ends the selection and keeps it. Carets are hidden either way.
                        if (overlay.getSelectionDetector().mode == SelectionGestureHandler.SelectionMode.LONGPRESSED) {
                            overlay.resetSelection();
                            release();
                        } else {
                            overlay.endSelection();
                        }
                        overlay.setShowCarets(false);
                    }
                }
            }
        } else if (rawEvent.action == GestureListener.GestureType.LongPress) {
            if (!this.scaling) {
                // Outside the host's selectable area the long press is not consumed.
                if (this.host.hitsSelection(rawEvent.point)) {
                    if (hasWorkingAnnotation()) {
                        release();
                    }
                    Point pt = rawEvent.point;
                    AbsLEPDF page = findPageAt(pt);
                    if (page != null) {
                        // Binds the overlay before the range is resolved, since setSelection may
                        // call refreshSelection, which dereferences overlayRef.
                        bindOverlay(page.getAnnotationOverlay());
                        // The detector gets page-relative coordinates, while the range lookup uses
                        // the screen point.
                        Point tested = toOverlayCoords(pt, page);
                        bindOverlayAt(pt);
                        // During a load the press is held and replayed when the load finishes; if
                        // the overlay's annotations are not loaded yet, the press is dropped.
                        if (this.loading.get()) {
                            this.pendingEvent = createMotionEvent(tested, MotionEvent.ACTION_DOWN);
                        } else if (this.overlayRef.get().annotationsLoaded) {
                            this.overlayRef.get().startSelection();
                            this.overlayRef.get().getSelectionDetector().onLongPress(createMotionEvent(tested, MotionEvent.ACTION_DOWN));
                        }
                    }
                    return true;
                }
            }
        } else if (rawEvent.action == GestureListener.GestureType.SingleTapUpConfirmed) {
            Point tapPoint = rawEvent.point;
            AbsLEPDF tappedPage = findPageAt(tapPoint);
            AnnotationOverlay tappedOverlay = null;
            if (tappedPage != null) {
                tappedOverlay = tappedPage.getAnnotationOverlay();
            }
            // Hit test in page coordinates; a tap off any page never finds an annotation.
            SelectableAnnotation tapped = tappedPage == null ? null : findAnnotationAt(tappedOverlay, toOverlayCoords(tapPoint, tappedPage));
            if (tapped != null) {
                // Releasing first saves any annotation already being edited before the tapped one
                // is opened; the page and hit are then looked up again from the same point.
                if (hasWorkingAnnotation()) {
                    release();
                }
                Point pt = rawEvent.point;
                AbsLEPDF page = findPageAt(pt);
                if (page != null) {
                    SelectableAnnotation hit = findAnnotationAt(page.getAnnotationOverlay(), toOverlayCoords(pt, page));
                    if (hit != null) {
                        loadAnnotation(hit, page.getAnnotationOverlay(), pt, toOverlayCoords(pt, page));
                        return true;
                    }
                }
            } else if (this.overlayRef != null && this.overlayRef.get() != null) {
                // A tap off every annotation clears the selection and is consumed only if the
                // detector had one.
                boolean hadSelection = this.overlayRef.get().getSelectionDetector().selection != null;
                release();
                return hadSelection;
            }
        } else if (rawEvent.action == GestureListener.GestureType.TouchUp) {
            // Every touch-up ends scaling, so the next scale gesture acts again.
            this.scaling = false;
            // A touch-up during a load drops the held gesture and is consumed.
            if (this.loading.get()) {
                this.pendingEvent = null;
                return true;
            }
            AbsLEPDF page = findPageAt(rawEvent.point);
            if (page != null && this.overlayRef != null && this.overlayRef.get() == null) {
                return true;
            }
            // Forwards the release, as a synthetic up event at the screen point, only to a
            // detector whose mode is not IDLE.
            if (!(page == null || this.overlayRef == null || this.overlayRef.get() == null || this.overlayRef.get().getSelectionDetector().mode == SelectionGestureHandler.SelectionMode.IDLE)) {
                this.overlayRef.get().getSelectionDetector().onTouch(page, createMotionEvent(rawEvent.point, MotionEvent.ACTION_UP));
            }
            return page != null && this.overlayRef != null;
        }
        return false;
    }

    /**
     * Returns the view under the point as a PDF page, or null when the point is outside the host's
     * selectable area or over no view.
     */
    private AbsLEPDF findPageAt(Point pt) {
        View page = null;
        if (this.host.hitsSelection(pt)) {
            page = this.host.findViewAt(pt);
        }
        if (page == null) {
            return null;
        }
        return (AbsLEPDF) page;
    }

    /**
     * Builds a single-pointer event at the point with no meta state; the down time is now and the
     * event time is 100 ms later.
     */
    private static MotionEvent createMotionEvent(Point pt, int eventType) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), 100 + SystemClock.uptimeMillis(), eventType, (float) pt.x, (float) pt.y, 0);
    }

    /**
     * Makes the given overlay the bound one. A previously bound overlay has its selection reset
     * and its reference cleared first; when it is the same overlay, its pending annotations are
     * restored and it is redrawn before that reset.
     */
    private void bindOverlay(AnnotationOverlay overlay) {
        if (!(this.overlayRef == null || this.overlayRef.get() == null)) {
            if (this.overlayRef.get().equals(overlay)) {
                overlay.restorePending(true);
                overlay.invalidate();
            }
            this.overlayRef.get().resetSelection();
            this.overlayRef.clear();
        }
        this.overlayRef = new WeakReference<>(overlay);
    }

    /**
     * Opens an existing annotation for editing: it becomes the working annotation and is taken out
     * of the drawn list, and the detector switches to EDITING with the annotation's saved
     * selection state. The range under the screen point is then resolved, and an up event at the
     * page point goes to the detector at once, or is held until the running load finishes.
     */
    private void loadAnnotation(SelectableAnnotation annotation, AnnotationOverlay overlay, Point screenPoint, Point overlayPoint) {
        bindOverlay(overlay);
        overlay.setWorkingAnnotation(annotation);
        overlay.removeAnnotation(annotation);
        overlay.getSelectionDetector().setMode(SelectionGestureHandler.SelectionMode.EDITING);
        overlay.getSelectionDetector().selection = annotation.getSelectionState();
        this.editing = true;
        bindOverlayAt(screenPoint);
        if (this.loading.get()) {
            this.pendingEvent = createMotionEvent(overlayPoint, MotionEvent.ACTION_UP);
        } else if (this.overlayRef.get().annotationsLoaded) {
            this.overlayRef.get().getSelectionDetector().onTouch(this.overlayRef.get(), createMotionEvent(overlayPoint, MotionEvent.ACTION_UP));
        }
    }

    // Converts a screen point into coordinates relative to the page view
    private static Point toOverlayCoords(Point pt, AbsLEPDF page) {
        // E.g. a tap at screen (300,500) on a page whose top-left corner is at (40,120) gives
        // (260,380).
        int[] pageLoc = new int[2];
        page.getLocationOnScreen(pageLoc);
        return new Point(pt.x - pageLoc[0], pt.y - pageLoc[1]);
    }

    /**
     * Does nothing while a load runs. Zeroes x and y before comparing with the current range. Only
     * a changed range is resolved by the selection model and passed to the manager, but any call
     * outside scaling refreshes the page, including one with a null range. That refresh starts a
     * load when the current range's document is not the decoder's current one.
     */
    public void setSelection(SelectionRange sel) {
        boolean changed;
        if (!this.loading.get()) {
            if (sel == null) {
                changed = false;
            } else {
                sel.x = 0;
                sel.y = 0;
                if (sel.equals(this.selection)) {
                    changed = false;
                } else {
                    this.selection = sel;
                    this.selection.x = 0;
                    this.selection.y = 0;
                    changed = true;
                }
            }
            if (changed) {
                SelectionRange current = this.selection;
                this.selectionModel.resolveView(current);
                this.listeners.setListener(current);
            }
            if (!this.scaling) {
                refreshSelection(false);
            }
        }
    }

    private void bindOverlayAt(Point pt) {
        setSelection(this.host.getRangeAt(pt));
    }

    /**
     * Input to onGesture: the gesture type and its screen point; the constructor leaves event
     * null, and onGesture reads only action and point.
     */
    public static final class SelectionEvent {
        public GestureListener.GestureType action;
        public MotionEvent event;
        public Point point;

        public SelectionEvent(GestureListener.GestureType action, Point point) {
            this.action = action;
            this.event = null;
            this.point = point;
        }
    }

    // Loads the selection's document page in the background unless it is already current
    final void refreshSelection(boolean force) {
        SelectionRange sel = this.selection;
        // With a selection, loads when the decoder is not loaded or a different document is
        // current; force always reloads. Nothing loads without a selection. Needs a bound overlay,
        // since it is dereferenced directly.
        if (sel != null && ((!(BitmapDecoder.getInstance().isReady() && BitmapDecoder.getInstance().getCurrentKey().equals(sel.documentId))) || force)) {
            // Set before the load is posted, so gestures from here on are held and setSelection
            // ignores new ranges until onLoaded clears it.
            this.loading.set(true);
            this.overlayRef.get().getSelectionDetector().setMode(SelectionGestureHandler.SelectionMode.LOADING_CONTEXT);
            // Loads the selection's document and page index; the one-off listener below is called
            // from the executor task, not on the main thread.
            loadTileAsync(this.selection.documentId, this.selection.index, new BitmapDecoder.TileListener() {
                @Override
                public void onDocumentChanged(String documentId) {
                }

                @Override
                public void onLoaded() {
                    // Posts the replay first and then clears both flags; the replay itself runs
                    // later on the main thread.
                    new Handler(Looper.getMainLooper()).post(AnnotationSelectionController.this.selectionRunnable);
                    AnnotationSelectionController.this.loading.set(false);
                    AnnotationSelectionController.this.contextPending.set(false);

                }
            });
        }
    }

    /**
     * Posts a task that switches the shared decoder to the document, then to the page index, and
     * then calls the listener from that task; a null document id posts nothing and the listener is
     * not called.
     */
    public void loadTileAsync(String docId, final int page, final BitmapDecoder.TileListener listener) {
        if (docId != null) {
            BitmapDecoder.getExecutor().post(new Task(docId) {
                @Override
                public Object doInBackground() {
                    BitmapDecoder.getInstance().setDocument((String) _data);
                    BitmapDecoder.getInstance().setPageIndex(page);
                    listener.onLoaded();
                    return null;
                }

                @Override
                public void postExecute(Object obj) {
                }
            });
        }
    }
}
