/*
 * Drives text selection on a touch view as a state machine keyed by SelectionMode. onTouch,
 * onScroll, onLongPress and the selection callbacks forward to the ModeHandler registered for the
 * current mode. Those handlers read and change the shared selection, pendingSelection, lastPoint
 * and mode fields. setMode records each outgoing mode in modeHistory, which LoadingContextState
 * uses to return to an earlier mode, and isValid decides whether a selection is committed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SelectionGestureHandler implements GestureDetector.OnGestureListener,
		View.OnTouchListener, SelectionGestureListener {
	/**
	 * Base class of the per-mode states; because it is an inner class, each subclass is built with
	 * outer.super() against the owning handler.
	 */
	public abstract class ModeHandler implements SelectionGestureListener {
		public abstract boolean handleTouch(MotionEvent event);

		public abstract void handleLongPress(MotionEvent event);

		public abstract boolean handleScroll(MotionEvent e2);
	}

	public enum SelectionMode

	{
		WAITING, LONGPRESSED, SELECTED, EXPANDING, LOADING_CONTEXT, IDLE, EDITING
	}
	
	public static final class Tolerance
	{
		public Tolerance(int x, int y)
		{
			this.xTolerance = x;
			this.yTolerance = y;
		}
		int xTolerance = 0;
		int yTolerance = 0;
	}

	private GestureDetector gestureDetector;
	private Handler handler;

	private Runnable longPressRunnable;
	private MotionEvent lastEvent;
	public SelectionMode mode;
	/**
	 * History of previously active modes, appended by setMode. The first entry is null, because
	 * the constructor's setMode runs while mode is still null.
	 */
	List<SelectionMode> modeHistory;
	
	private Tolerance tapTolerance;
	Tolerance expandTolerance;

	Map<SelectionMode, ModeHandler> handlers;
	SelectionController selectionFinder;
	SelectionObserver listener;
	
	public int selectionType;
	
	private List<Selectable> validators;
	
	private void addValidator(Selectable s)
	{
		validators.add(s);
	}
	
	public TextRange2 selection;
	TextRange2 pendingSelection;
	PointF lastPoint;

	public SelectionGestureHandler(Context context,
			SelectionController selectionFinder, SelectionObserver listener) {
		super();	
		this.gestureDetector = new GestureDetector(context, this);
		this.selectionFinder = selectionFinder;
		this.listener = listener;
		// The detector's own long-press detection is off, so onLongPress runs only when it is
		// called directly, such as from longPressRunnable.
		gestureDetector.setIsLongpressEnabled(false);
		this.handler = new Handler(Looper.getMainLooper());
		this.longPressRunnable = new Runnable() {

			@Override
			public void run() {
				SelectionGestureHandler.this.onLongPress(lastEvent);
			}
		};
		this.modeHistory = new ArrayList<SelectionGestureHandler.SelectionMode>();

		this.tapTolerance = new Tolerance(10,10);
		// In EXPANDING, a scroll must move more than 5 pixels on one axis before the selection is
		// recomputed.
		this.expandTolerance = new Tolerance(5,5);
		this.handlers = new HashMap<SelectionGestureHandler.SelectionMode, SelectionGestureHandler.ModeHandler>();

		// Every SelectionMode value gets one handler, so handlers.get(mode) finds an entry once
		// mode is set.
		this.handlers.put(SelectionMode.WAITING, new WaitingState(
				this));
		this.handlers.put(SelectionMode.LONGPRESSED, new LongPressedState(
				this));
		this.handlers.put(SelectionMode.SELECTED, new SelectedState(this));
		this.handlers.put(SelectionMode.EXPANDING, new ExpandingState(
				this));
		this.handlers.put(SelectionMode.LOADING_CONTEXT,
				new LoadingContextState(this));
		this.handlers.put(SelectionMode.IDLE, new IdleState(this));
		
		this.handlers.put(SelectionMode.EDITING, new EditingState(this));

		this.setMode(SelectionMode.IDLE);
		this.selectionType = SelectionController.Side.START;
		this.validators = new ArrayList<Selectable>();
		
		addValidator(new Selectable() {
			
			@Override
			public boolean accepts(TextRange2 newSel) {
				return newSel != null;
			}

			@Override
			public String getText() {
				return "The selection can't be null";
			}
		});
		// the selection can't be null
		
		// the selection can't have only spaces
		addValidator(new Selectable() {
			
			@Override
			public boolean accepts(TextRange2 newSel) {
				// Accepts only text with at least one non-whitespace character; for example, "  a
				// " passes at index 2, while "   " and empty text fail.
				if (newSel.getText() == null || newSel.getText().length() == 0)
					return false;
				for (int i = 0; i < newSel.getText().length(); ++i)
				{
					if (!Character.isWhitespace(newSel.getText().charAt(i)))
						return true;
				}
				return false;
			}

			@Override
			public String getText() {
				return "The selection can't be blank";
			}
		});
		addValidator(new Selectable() {
			
			@Override
			public boolean accepts(TextRange2 newSel) {
				return true;
			}

			@Override
			public String getText() {
				return "The selection didn't change";
			}
		});
		addValidator(new Selectable() {
			
			@Override
			public boolean accepts(TextRange2 newSel) {
				return true;
			}

			@Override
			public String getText() {
				return "The selection indexes are not valid";
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		handlers.get(this.mode).handleLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return handlers.get(this.mode).handleScroll(e2);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		handlers.get(this.mode);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mode handler sees the event first and may switch mode before the detector dispatches
		// scroll callbacks for the same event. The detector is always fed, because it is the left
		// operand of the OR.
		boolean touch = handlers.get(this.mode).handleTouch(event);
		return this.gestureDetector.onTouchEvent(event) || touch;
	}

	public void setMode(SelectionMode mode) {
		// Setting the current mode again is ignored, so modeHistory never holds two equal
		// consecutive entries.
		if (mode != this.mode) {
			this.modeHistory.add(this.mode);
			this.mode = mode;
		}
	}

	/**
	 * Returns to IDLE and clears the selection and stored touch state; pendingSelection and
	 * modeHistory are kept.
	 */
	public void reset() {
		setMode(SelectionMode.IDLE);
		this.selection = null;
		this.lastEvent = null;
		this.lastPoint = null;
	}

	@Override
	public void onSelectionChanged(SelectionRange selection) {
		onSelectionGesture(selection, null);
	}

	@Override
	public void onSelectionGesture(SelectionRange selection, MotionEvent event) {
		// Selection callbacks go to whichever mode is current, so the same notification may start
		// a selection, restore a mode or be ignored.
		handlers.get(this.mode).onSelectionGesture(selection, event);
	}
	
	boolean isValid(TextRange2 newSel)
	{
		// Validators run in insertion order and stop at the first rejection. A null range
		// therefore fails the first check and returns before the blank-text check would call
		// getText on it.
		for (Selectable s:validators)
		{
			if (!s.accepts(newSel))
			{
				new StringBuilder("Invalid selection : ").append(s.getText());
				return false;
			}
		}
		return true;
	}
}
