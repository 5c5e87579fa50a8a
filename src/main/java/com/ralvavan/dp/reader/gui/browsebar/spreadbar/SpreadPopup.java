/*
 * Builds a popup whose content sits in a framed box above an arrow image, and places it over or
 * under an anchor view. The constructor builds the view tree once, and `setContentView` then puts
 * the caller's view inside the frame. On layout, the popup goes on whichever side of the anchor
 * has more window height. It is shifted so its arrow points at the cursor of a `SpreadSeekBar`
 * anchor. Near the screen edges, the arrow slides sideways instead of the box moving past them.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.utils.widgets.AnchoredPopup;

/**
 * Custom popup containing an arrow.
 *
 */
public final class SpreadPopup extends AnchoredPopup {

	private FrameLayout arrowContainer;
	private LinearLayout arrowRow;
	private ImageView arrowView;
	/**
	 * Sideways shift of the arrow from the centre of its row, in pixels. A negative value moves it
	 * left. It is kept so that `show` and `onMeasureAndLayout` can apply it again.
	 */
	private int arrowOffset = 0;
	protected FrameLayout contentContainer;
	protected int width = 200;
	
	/**
	 * Creates a new popup.
	 *
	 */
	public SpreadPopup(Context context, int width) {
		super(context);
		this.width = width;
		

		// The children stack vertically: the content frame first and the arrow row under it.
		LinearLayout mainLayout = new LinearLayout(getContext());
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		contentContainer = new FrameLayout(getContext());
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentContainer.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_spread_bar_popup_edges);

		arrowContainer = new FrameLayout(getContext());
		arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		arrowRow = new LinearLayout(getContext());
		// The arrow row starts centred. `setArrowOffset` later swaps its gravity and padding.
		arrowRow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		
		arrowView = new ImageView(getContext());
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		arrowView.setImageResource(ResourceIds.DrawableIds.afdpreader_spread_bar_popup_arrow);

		arrowRow.addView(arrowView);

		arrowContainer.addView(arrowRow);

		mainLayout.addView(contentContainer);
		mainLayout.addView(arrowContainer);

		// This calls the superclass directly, because the override below puts views into the
		// content frame.
		super.setContentView(mainLayout);
	}
	
	@Override
	public final void setContentView(View view) {
		// Each call adds one more child to the frame, and no view is removed.
		contentContainer.addView(view);
	}

	@Override
	public final void show(View anchorView) {
		// This applies the stored offset again so the arrow row matches it before the popup is
		// shown.
		setArrowOffset(arrowOffset);

		super.show(anchorView);
	}

	@Override
	protected final void onMeasureAndLayout(Rect anchorRect, View contentView) {
		contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		boolean onTop = true;
		int popupHeight = contentView.getMeasuredHeight();
		
		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int windowHeight = manager.getDefaultDisplay().getHeight();
		int distanceToTop = anchorRect.top;
		int distanceToBottom = windowHeight - anchorRect.bottom;

		
		// The side with more room wins, and a tie puts the popup below. For example, in an 800px
		// window with the anchor spanning 700–740, 700 > 60, so the popup is placed above at y =
		// 700 − popupHeight.
		onTop =  distanceToTop > distanceToBottom;

		int popUpYPos = onTop ? anchorRect.top - popupHeight : anchorRect.bottom;

		setWidgetSpecs(popUpYPos);

		setArrowOffset(arrowOffset);
	}

	private void setArrowOffset(int xOffset) {
		arrowOffset = xOffset;
		// Left padding that puts the arrow's centre at the row centre plus the offset. For
		// example, a 200px row, a 20px arrow and an offset of −30 give 100 − 10 − 30 + 0.5 = 60.5,
		// which truncates to 60.
		int calculatedXOffset= (int)((arrowContainer.getMeasuredWidth() / 2.0f) - (arrowView.getMeasuredWidth() / 2.0f) + arrowOffset + 0.5f);
		
    	// A result of zero keeps the arrow centred with no padding. Any other value left-aligns
    	// the row and uses the padding as its position.
    	if(calculatedXOffset != 0){
    		arrowRow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));
    	}else{
			arrowRow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
    	arrowRow.setPadding(calculatedXOffset, 0,0, 0);
	}
	
	public final void reposition() {
		if (anchoredView != null) {
			// Nothing happens until the superclass has stored an anchored view.
			update(anchoredView, -1, -1);
		}
	}

	
	@Override
	public final void update(View anchor, int width, int height) {
		super.update(anchor, width, height);
	}

	@Override
	protected final int computeXOffset(Rect anchorRect, View contentView, View anchorView) {
		int anchorXOffset = 0;
		// Only a `SpreadSeekBar` anchor supplies a cursor position. Any other anchor gives 0, so
		// the popup shifts left by half the anchor width.
		if (anchorView instanceof SpreadSeekBar) {
			SpreadSeekBar seekBar = (SpreadSeekBar) anchorView;
			anchorXOffset = (int) (seekBar.getCursorOffset() + .5f);
		}
		// center the beak of the tooltip on the cursor position
		int anchorXPos = (int) (anchorXOffset - (anchorRect.width() / 2f) + .5f);

		WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();

		// Left edge case: with the anchor at x=0, width 400 and the cursor at 50, `anchorXPos` is
		// −150 and the cursor's screen x is 50. A 200px popup needs 100, so the arrow offset is
		// −(100 − 50) = −50.
		if (anchorXPos + (anchorRect.width() / 2f) + anchorRect.left < contentView.getMeasuredWidth() / 2f) {
			setArrowOffset(((int) ((contentView.getMeasuredWidth() / 2f) - (anchorXPos + (anchorRect.width() / 2f) + anchorRect.left) + .5f)) * -1);
		} else if (width - (contentView.getMeasuredWidth() / 2f) < anchorXPos + (anchorRect.width() / 2f) + anchorRect.left) {
			// Right edge case: on a 480px screen with the cursor's screen x at 450, the popup
			// needs 100px but only 30px remain on the right, so the arrow offset is 100 − 30 =
			// +70.
			setArrowOffset(((int) ((contentView.getMeasuredWidth() / 2f) - (width - (anchorRect.left + anchorXPos + (anchorRect.width() / 2f))) + .5f)));
		}else{
			setArrowOffset(0);
		}
		// The returned shift centres the popup on the cursor. Only the arrow adjusts for the
		// screen edges.
		return anchorXPos;
	}

}
