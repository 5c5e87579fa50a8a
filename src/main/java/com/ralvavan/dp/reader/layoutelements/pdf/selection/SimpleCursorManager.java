/*
 * Places, shows and hides the two drag handles that mark the ends of a selected annotation, and
 * reports presses on them. showCursors anchors cursor 0 at the bottom-left of the annotation's
 * first rectangle and cursor 1 at the bottom-right of its last, adds them to the given ViewGroup
 * when needed, and on its first full run gives them ids 1 and 2 and makes this manager their touch
 * listener. onTouch uses those ids to set which side is being dragged and notifies the
 * SelectionCallback; a touch release ends the drag. SelectionCursor is a FrameLayout whose size
 * follows a clamped scale and whose margins are recomputed after layout so its anchor point lands
 * on the reference point.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.SelectableAnnotation;

import java.security.InvalidParameterException;

public final class SimpleCursorManager implements android.view.View.OnTouchListener
{
    private SelectionCallback listener;
    private SelectionCursor[] cursors;
    private int[] bounds;
    private boolean initialized;

    public boolean enabled;
    public boolean cursorActive;
    public int activeSide = SelectionController.Side.START;
    private boolean fadingOut;

    public SimpleCursorManager(SelectionCursor[] cursors, SelectionCallback controller)
    {
        listener = controller;
        this.cursors = cursors;
        fadingOut = false;
        enabled = true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        if(enabled)
        {
            // Any ACTION_UP on either cursor releases, even if the matching press was ignored.
            if(motionevent.getAction() == MotionEvent.ACTION_UP)
            {
                endSelection();
            } else
            if(motionevent.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Pressing cursor 0 (id 1, at the selection start) sets activeSide to END, and
                // cursor 1 (id 2) sets START; a press is ignored while a cursor is already active.
                if(view.getId() == 1 && !cursorActive)
                {
                    activeSide = SelectionController.Side.END;
                    cursorActive = true;
                    listener.onCursorPressed();
                } else
                if(view.getId() == 2 && !cursorActive)
                {
                    activeSide = SelectionController.Side.START;
                    cursorActive = true;
                    listener.onCursorPressed();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private void applyBounds(TextRange2 range)
    {
        // Stores the annotation's selection start and end as a two-element array.
        bounds = (new int[] {
                range.getStart(), range.getEnd()
        });
    }

    public final void endSelection()
    {
        // The active flag is cleared before notifying, so the next press is accepted.
        cursorActive = false;
        listener.onCursorReleased();
    }

    public final View[] showCursors(SelectableAnnotation annotation, ViewGroup subject, SelectionRange currentSelection)
    {
        RectF selrect = null;
        RectF lastRect = null;
        Object shownCursors = null;

        // With a null annotation or no rectangles nothing is placed and null is returned.
        RectF[] rects = getRects(annotation);



        if(rects != null && rects.length > 0)
            selrect = rects[0];

        if(selrect != null) {
            cursors[0].setReference(new Point((int) selrect.left, (int) selrect.bottom));
            cursors[0].setScale(currentSelection.scaleX);
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) cursors[0].getLayoutParams();
            // The margins put the cursor's anchor point on the reference: width 128, anchorX 0.5
            // and reference x 200 give a left margin of 136; height 128, anchorY 0.125 and
            // reference y 300 give a top margin of 284.
            params.setMargins(
                    (cursors[0].reference).x - (int) (cursors[0].getWidth() * cursors[0].anchorX),
                    (cursors[0].reference).y - (int) (cursors[0].getHeight() * cursors[0].anchorY),
                    0, 0);
            cursors[0].setLayoutParams(params);


            // A cursor is added only once; one that already has a parent stays where it is.
            if(cursors[0].getParent() == null) subject.addView(cursors[0]);

            // The rectangles are fetched again, and the last one positions the end handle.
            rects = getRects(annotation);

            if(rects != null && rects.length > 0)
                lastRect = rects[rects.length - 1];

            if(lastRect == null) {
                shownCursors = cursors;
            } else {
                cursors[1].setReference(new Point((int) lastRect.right, (int) lastRect.bottom));
                cursors[1].setScale(currentSelection.scaleX);
                if(cursors[1].getParent() == null) subject.addView(cursors[1]);
                // The first run wires ids and touch listeners; later runs only refresh the bounds.
                if(!initialized) {

                    TextRange2 range = annotation.getSelectionState();
                    cursorActive = false;
                    initialized = false;
                    if(cursors == null || cursors.length != 2)
                        throw new InvalidParameterException("Manager need two cursors");
                    applyBounds(range);
                    // These ids are what onTouch uses to tell the two handles apart.
                    cursors[0].setId(1);
                    cursors[1].setId(2);
                    cursors[0].setOnTouchListener(this);
                    cursors[1].setOnTouchListener(this);
                    initialized = true;
                } else {
                    applyBounds(annotation.getSelectionState());
                }

                FrameLayout.LayoutParams endParams = (android.widget.FrameLayout.LayoutParams) cursors[1].getLayoutParams();
                endParams.setMargins(
                        (cursors[1].reference).x - (int) (cursors[1].getWidth() * cursors[1].anchorX),
                        (cursors[1].reference).y - (int) (cursors[1].getHeight() * cursors[1].anchorY),
                        0, 0);
                cursors[1].setLayoutParams(endParams);
                // Both cursors are made visible and raised above the page content each time they
                // are shown.
                cursors[0].setVisibility(View.VISIBLE);
                cursors[1].setVisibility(View.VISIBLE);
                cursors[0].bringToFront();
                cursors[1].bringToFront();
                shownCursors = cursors;
            }
        }

        // Returns the manager's own cursor array, not a copy.
        return (View[])(Object[])shownCursors;
    }

    private static RectF[] getRects(SelectableAnnotation annotation) {
        if(annotation == null)
            return null;
        else
            return annotation.getRects();
    }

    public final void hideCursors()
    {
        for(int i = 0; i < cursors.length; i++)
        {
            // With fadingOut set, each cursor fades over 300 ms and is set GONE when its animation
            // ends; otherwise it is hidden at once.
            if(fadingOut)
            {
                final View view = cursors[i];
                Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
                animation.setDuration(300L);
                animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

                    @Override
                    public final void onAnimationEnd(Animation animation)
                    {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public final void onAnimationStart(Animation animation)
                    {
                    }
                });
                view.startAnimation(animation);
            } else
            {
                cursors[i].setVisibility(View.GONE);
            }
        }

    }

    public static void removeLayoutListener(View view, android.view.ViewTreeObserver.OnGlobalLayoutListener ongloballayoutlistener)
    {
        // API levels below 16 (Jelly Bean) only have removeGlobalOnLayoutListener; later levels
        // use removeOnGlobalLayoutListener.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.getViewTreeObserver().removeGlobalOnLayoutListener(ongloballayoutlistener);
        else
            view.getViewTreeObserver().removeOnGlobalLayoutListener(ongloballayoutlistener);
    }

    /**
     * A square frame holding an icon, sized by a clamped scale and positioned so that a point
     * inside it, given by anchorX and a fixed anchorY, lands on its reference point.
     */
    public static class SelectionCursor extends FrameLayout
    {
        private Point reference;
        private float scale;
        private int maxSize;
        private int minSize;
        private int size;
        private int baseSize;
        private float anchorX;
        private float anchorY;
        private int gravity;
        private View content;
        private float contentScale;

        public SelectionCursor(Context context)
        {
            super(context);
            scale = 0.0F;
            // All size limits are 128 px, so with these values the size stays 128 for any scale.
            maxSize = 0x80;
            minSize = 0x80;
            size = 0x80;
            baseSize = 0x80;
            int i = baseSize;
            int j = minSize;
            // When baseSize is not above minSize the size is minSize; here both are 128, so the
            // size is 128.
            if(i > j) j = Math.min(baseSize, maxSize);
            size = j;
            setLayoutParams(new android.widget.FrameLayout.LayoutParams(size, size));
        }

        private void registerLayoutListener()
        {
            // The size is applied first, and the listener below repositions the cursor once it has
            // been laid out at that size.
            setLayoutParams(new android.widget.FrameLayout.LayoutParams(size, size));
            final View self = this;

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public final void onGlobalLayout()
                {
                    // The listener removes itself so it runs once per registration, then resizes
                    // the icon and recomputes the margins from the measured width and height.
                    removeLayoutListener(self, this);
                    updateLayout();
                    FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) getLayoutParams();
                    params.setMargins((reference).x - (int) (getWidth() * anchorX),
                            (reference).y - (int) (getHeight() * anchorY),
                            0, 0);
                    setLayoutParams(params);
                }
            });
        }

        public void setReference(Point point)
        {
            reference = point;
        }

        public void setScale(float scale)
        {
            // An unchanged scale does nothing; the initial 0 means the first call always proceeds.
            // With baseSize, minSize and maxSize all 128, scale 0.5 gives 64, which is clamped to
            // size 128 and stored scale 1.0, and scale 2 gives 256, which is also clamped to 128
            // and 1.0.
            if(this.scale == scale) return;
            if(baseSize * scale < minSize) {
                size = minSize;
                scale = (float)minSize / (float)baseSize;
                this.scale = scale;
                registerLayoutListener();
                return;
            }
            if(baseSize * scale > maxSize) {
                size = maxSize;
                scale = (float)maxSize / (float)baseSize;
                this.scale = scale;
                registerLayoutListener();
                return;
            }
            this.scale = scale;
            size = (int)(scale * (float)baseSize);
            registerLayoutListener();
        }

        public final SelectionCursor setIcon(int resId)
        {
            // 17 is Gravity.CENTER, which centers the icon in both directions.
            gravity = 17;
            ImageView imageview = new ImageView(getContext());
            imageview.setImageDrawable(imageview.getResources().getDrawable(resId));
            content = imageview;
            // The icon takes three quarters of the cursor's width and height.
            contentScale = 0.75F;
            // Before the first layout, getWidth and getHeight are 0, so the icon stays at size 0
            // until the layout listener registered by setScale calls updateLayout again.
            updateLayout();
            addView(content);
            return this;
        }

        public final void updateLayout()
        {
            // A 128 px cursor gives a centered 96 px icon.
            android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams((int)((float)getWidth() * contentScale), (int)((float)getHeight() * contentScale), gravity);
            content.setLayoutParams(layoutparams);
        }

        public final SelectionCursor setAnchor(float anchorX)
        {
            this.anchorX = anchorX;
            // anchorY is fixed at 0.125, so the reference point sits one eighth of the way down
            // the cursor.
            anchorY = 0.125F;
            return this;
        }

    }

}
