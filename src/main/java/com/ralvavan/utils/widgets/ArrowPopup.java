package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.utils.R;

/**
 * Popup shown above or under its anchor, with an arrow pointing at the anchor. The content goes in
 * {@link #_containerLayout}; the popup fades in when shown.
 */
public class ArrowPopup extends AnchoredPopup implements OnAnimationEndListener {

    /**
     * Layout holding the content of the popup
     */
    protected FrameLayout _containerLayout;

    private final RemoveableLinearLayout _rootLayout;

    private final ImageView _arrowUp;

    private final ImageView _arrowDown;

    /**
     * Maximum width of the popup, 0 for none
     */
    private final int _maxWidth;

    public ArrowPopup(Context context) {
        this(context, 0);
    }

    public ArrowPopup(Context context, int maxWidth) {
        super(context);
        _maxWidth = maxWidth;

        _rootLayout = new RemoveableLinearLayout(context);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _rootLayout.setOnAnimationEnd(this);

        _arrowUp = new ImageView(context);
        _arrowUp.setImageResource(R.drawable.popup_arrow_top);
        _arrowUp.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _containerLayout = new FrameLayout(context);
        _containerLayout.setBackgroundResource(R.drawable.popup_edges);
        // Zero height with weight 1: the container takes the height left between the arrows.
        _containerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));

        _arrowDown = new ImageView(context);
        _arrowDown.setImageResource(R.drawable.popup_arrow_bottom);
        _arrowDown.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _rootLayout.addView(_arrowUp);
        _rootLayout.addView(_containerLayout);
        _rootLayout.addView(_arrowDown);

        // The override below would put the root layout inside its own container, so the
        // PopupWindow one is called.
        super.setContentView(_rootLayout);
    }

    /**
     * Puts the view in the popup.
     */
    @Override
    public void setContentView(View contentView) {
        if (_containerLayout == null) {
            // called by the PopupWindow constructor
            super.setContentView(contentView);
            return;
        }
        _containerLayout.removeAllViews();
        if (contentView != null) {
            _containerLayout.addView(contentView);
        }
    }

    /**
     * Draws the edges and the arrows of the popup fully opaque.
     */
    public void useOpaqueDrawables() {
        // mutate() so the change does not reach other drawables loaded from the same resource.
        _containerLayout.getBackground().mutate().setAlpha(255);
        _arrowUp.getDrawable().mutate().setAlpha(255);
        _arrowDown.getDrawable().mutate().setAlpha(255);
    }

    /**
     * Colors the edges and the arrows of the popup.
     */
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        _containerLayout.getBackground().mutate().setColorFilter(color, mode);
        _arrowUp.setColorFilter(color, mode);
        _arrowDown.setColorFilter(color, mode);
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int maxWidth = _maxWidth > 0 ? Math.min(_maxWidth, screenWidth) : screenWidth;

        // Exactly one arrow is visible while measuring, so the measured height counts one arrow,
        // as when shown.
        _arrowUp.setVisibility(View.VISIBLE);
        _arrowDown.setVisibility(View.GONE);
        // contentView is the root layout. Its width is capped at maxWidth and its height is left
        // free.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (contentView.getMeasuredWidth() >= maxWidth) {
            setWidth(maxWidth);
        }
        int popupHeight = contentView.getMeasuredHeight();

        // The popup goes where there is more room: above the anchor, pointing down, or under it, pointing up
        boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
        _arrowUp.setVisibility(onTop ? View.GONE : View.VISIBLE);
        _arrowDown.setVisibility(onTop ? View.VISIBLE : View.GONE);

        // Clamped at 0 so the top stays on screen. A tall popup may then cover the anchor.
        setWidgetSpecs(onTop ? Math.max(0, anchorRect.top - popupHeight) : anchorRect.bottom);
    }

    @Override
    protected int computeXOffset(Rect anchorRect, View contentView, View anchor) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int popupWidth = Math.min(contentView.getMeasuredWidth(), screenWidth);

        // Centered on the anchor, but kept on screen
        int left = anchorRect.centerX() - popupWidth / 2;
        // Example: a 400-pixel popup for an anchor centered at 1000 on a 1080-pixel screen gives
        // left 800, clamped to 680.
        left = Math.max(0, Math.min(left, screenWidth - popupWidth));

        // The arrow points at the center of the anchor
        ImageView arrow = _arrowUp.getVisibility() == View.VISIBLE ? _arrowUp : _arrowDown;
        LinearLayout.LayoutParams arrowParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // LEFT gravity makes leftMargin count from the left edge of the popup. Example: 1000 - 680
        // - a 40-pixel arrow / 2 = 300.
        arrowParams.gravity = Gravity.LEFT;
        arrowParams.leftMargin = Math.max(0, anchorRect.centerX() - left - arrow.getMeasuredWidth() / 2);
        arrow.setLayoutParams(arrowParams);

        // Back to the center-relative offset of show(). Example: 680 + 200 - 540 = 340.
        return (int) (left + popupWidth / 2.0f - screenWidth / 2.0f + 0.5f);
    }

    @Override
    public void onFinishedAppear(View animatedView) {
    }

    @Override
    public void onFinishedDisappear(View animatedView) {
    }
}
