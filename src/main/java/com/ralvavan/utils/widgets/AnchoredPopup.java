package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow shown beside a view (its anchor). Subclasses measure the content and choose the vertical position in
 * {@link #onMeasureAndLayout(Rect, View)} (calling {@link #setWidgetSpecs(int)}), and give the horizontal offset, from
 * the center of the screen, in {@link #computeXOffset(Rect, View, View)}.
 */
public class AnchoredPopup extends PopupWindow {

    private final Context _context;

    /**
     * View the popup is shown beside
     */
    protected View anchoredView;

    /**
     * Top of the popup on screen
     */
    private int _yPos;

    public AnchoredPopup(Context context) {
        super(context);
        _context = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Focusable so the popup takes key events, such as back, while shown.
        setFocusable(true);
        setOutsideTouchable(true);
        // a background is needed for the outside touches to dismiss the popup
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Shows the popup beside the anchor.
     */
    public void show(View anchor) {
        anchoredView = anchor;
        Rect anchorRect = getAnchorRect(anchor);
        View contentView = getContentView();

        // This must run before computeXOffset(). It measures the content whose size the offset
        // reads, and it sets _yPos through setWidgetSpecs().
        onMeasureAndLayout(anchorRect, contentView);
        int xPos = computeXOffset(anchorRect, contentView, anchor);

        // CENTER_HORIZONTAL | TOP makes x an offset from the horizontal center of the screen and y
        // a distance from the top. This is why computeXOffset() returns a center-relative value.
        showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.TOP, xPos, _yPos);
    }

    /**
     * Places the popup beside the anchor again, with the given size (-1 keeps the current one).
     */
    @Override
    public void update(View anchor, int width, int height) {
        // A hidden popup is left hidden; only show() puts it on screen.
        if (!isShowing()) {
            return;
        }
        anchoredView = anchor;
        Rect anchorRect = getAnchorRect(anchor);
        View contentView = getContentView();

        onMeasureAndLayout(anchorRect, contentView);
        int xPos = computeXOffset(anchorRect, contentView, anchor);

        update(xPos, _yPos, width, height);
    }

    private static Rect getAnchorRect(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
    }

    /**
     * Measures the content and sets the vertical position of the popup: under the anchor by default.
     */
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidgetSpecs(anchorRect.bottom);
    }

    /**
     * @return the horizontal offset of the center of the popup from the center of the screen: centered on the anchor
     *         by default
     */
    protected int computeXOffset(Rect anchorRect, View contentView, View anchor) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Example: an anchor centered at 800 on a 1080-pixel screen gives 800 - 540 + 0.5 = 260.5,
        // truncated to 260.
        return (int) (anchorRect.centerX() - (wm.getDefaultDisplay().getWidth() / 2.0f) + 0.5f);
    }

    /**
     * Sets the top of the popup on screen.
     */
    protected void setWidgetSpecs(int yPos) {
        _yPos = yPos;
    }
}
