/*
 * Turns touch scrolls over the physics view into velocities for the body the controller marks as
 * touched, and lets that body go when the gesture ends. It reads and changes state it shares with
 * the controller: touchedBody, the tap flag and the collision listener's drag flag. Horizontal
 * scrolls aim the body at the finger through applyFling, while isInRange applies a one-off fling
 * from a drag delta and makes the next scroll skip its own. Each scroll reschedules a 100 ms task
 * that stops the body if no further scroll arrives.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

public final class PhysicsLightGestureHandler extends LayoutElementTouchListener<LEPhysicsLight> {

    /**
     * Reused buffer that getLocationOnScreen fills with the element's screen x and y.
     */
    private int[] touchOffset = new int[2];
    PhysicsLightController controller;
    // Stops the touched body once no further move events have arrived for a while.
    private Runnable resetVelocityTask = new Runnable() {
        @Override
        public final void run() {
            if (PhysicsLightGestureHandler.this.controller.touchedBody != null) {
                PhysicsLightGestureHandler.this.controller.touchedBody.getBody().setLinearVelocity(new Vec2(0.0f, 0.0f));
            }
        }
    };
    /**
     * Reused vector handed to applyFling; for scrolls its x holds the negated horizontal
     * component.
     */
    private PointF velocity = new PointF(0.0f, 0.0f);
    private boolean gestureActive = true;
    /**
     * Set by isInRange so that the next horizontal scroll skips its own applyFling once.
     */
    private boolean flinging = false;

    public PhysicsLightGestureHandler(LEPhysicsLight layoutElement, PhysicsLightController physicsLightController) {
        super(layoutElement);
        controller = physicsLightController;
    }


    @Override
    public final boolean handleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection, Constants.Point point) {
        int handled = 0;
        // Nothing changes, and false is returned, unless a body is currently touched.
        boolean hasTouchedBody = this.controller.touchedBody != null;
        if (hasTouchedBody) {
            this.controller.setTapEnabled(false);
            this.gestureActive = false;
            // A scroll freezes the body, with no gravity, no bounce and no linear or angular
            // speed, so only fling velocities move it. Only this branch makes the method return
            // true.
            if (gestureType == GestureListener.GestureType.ScrollHorizontal || gestureType == GestureListener.GestureType.ScrollVertical) {
                this.controller.setTapEnabled(false);
                this.velocity.x = 0.0f;
                this.velocity.y = 0.0f;
                this.controller.touchedBody.getBody().m_gravityScale = 0.0f;
                for (int shapeIndex = 0; shapeIndex < this.controller.touchedBody.getShapeList().size(); shapeIndex++) {
                    if (shapeIndex == 0) {
                        this.controller.touchedBody.getBody().m_fixtureList.m_restitution = 0.0f;
                    } else {
                        this.controller.touchedBody.getBody().m_fixtureList.m_next.m_restitution = 0.0f;
                    }
                }
                this.controller.touchedBody.getBody().setLinearVelocity(new Vec2(0.0f, 0.0f));
                Body body = this.controller.touchedBody.getBody();
                // Angular velocity is written only for bodies that are not static.
                if (body.m_type != BodyType.STATIC) {
                    body.m_angularVelocity = 0.0f;
                }
                handled = 1;
            } else if (gestureType == GestureListener.GestureType.TouchUp) {
                this.controller.stopDraggedBody();
                this.controller.touchedBody.getBody().m_gravityScale = this.controller.touchedBody.getGravityScale();
                this.controller.touchedBody = null;
                this.controller.collisionState.dragEnabled = false;
            } else if (gestureType == GestureListener.GestureType.Scale) {
                this.controller.setTapEnabled(true);
                this.controller.resetDragBody();
                this.controller.touchedBody.getBody().m_gravityScale = this.controller.touchedBody.getGravityScale();
                this.controller.touchedBody = null;
                this.controller.collisionState.dragEnabled = false;
            }
        }
        return hasTouchedBody && handled != 0;
    }

    @Override
    public final boolean canHandleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection) {
        PhysicsBody physicsBody = this.controller.touchedBody;
        if (physicsBody != null) {
            this.gestureActive = true;
            if (gestureType == GestureListener.GestureType.ScrollHorizontal || gestureType == GestureListener.GestureType.ScrollVertical) {
                // Cancel the pending stop so it cannot zero the body after it has been released.
                this.controller.listener.getHandler().removeCallbacks(this.resetVelocityTask);
                Vec2 vec2 = physicsBody.getBody().m_linearVelocity;
                // Summed absolute speed; a velocity of (0.4, -0.3) gives 0.7, which is under 1, so
                // the body is stopped instead of drifting.
                float abs = Math.abs(vec2.x + 0.0f) + Math.abs(vec2.y + 0.0f);
                if (abs < 1.0f) {
                    this.controller.touchedBody.getBody().setLinearVelocity(new Vec2(0.0f, 0.0f));
                }
                // Undo the scroll freeze: gravity scale comes back from the body settings and
                // restitution comes from each shape's elasticity.
                this.controller.touchedBody.getBody().m_gravityScale = this.controller.touchedBody.getGravityScale();
                for (int i = 0; i < this.controller.touchedBody.getShapeList().size(); i++) {
                    if (i == 0) {
                        this.controller.touchedBody.getBody().m_fixtureList.m_restitution = this.controller.touchedBody.getShapeList().get(i).getElasticity();
                    } else {
                        this.controller.touchedBody.getBody().m_fixtureList.m_next.m_restitution = this.controller.touchedBody.getShapeList().get(i).getElasticity();
                    }
                }
                this.controller.setTapEnabled(true);
                this.controller.collisionState.dragEnabled = false;
                this.controller.stopDraggedBody();
                this.controller.touchedBody = null;
            }
        }
        // The release above does not affect the answer; the superclass alone decides it.
        return super.canHandleGesture(gestureType, swipeDirection);
    }

    @Override
    public final boolean onGestureDetected(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection) {
        return false;
    }

    private void scheduleResetVelocity() {
        // Removing before posting keeps at most one stop pending, so the body halts 100 ms after
        // the last scroll.
        Handler handler = this.controller.listener.getHandler();
        handler.removeCallbacks(this.resetVelocityTask);
        handler.postDelayed(this.resetVelocityTask, 100);
    }

    @Override
    public final int handleHorizontalScroll(MotionEvent motionEvent, float value) {
        // Stays zero when no body is touched, and a zero velocity is then still passed to
        // applyFling.
        Vec2 vec2 = new Vec2(0.0f, 0.0f);
        if (this.controller.touchedBody != null) {
            float bodyX;
            float bodyY;
            Body body = this.controller.touchedBody.getBody();
            LayoutElement layoutElement = this.controller.listener;
            double eventX = motionEvent.getX();
            double eventY = motionEvent.getY();
            this.layoutElement.getLocationOnScreen(this.touchOffset);
            // Touch position relative to the element's location on screen.
            Constants.Point point = new Constants.Point((int) (eventX - ((double) this.touchOffset[0])), (int) (eventY - ((double) this.touchOffset[1])));
            float touchX = (float) point.x;
            float touchY = (float) point.y;
            // Body position in pixels: 50 pixels per world unit times the parent scale, y negated
            // because world y points up, minus the element's offset plus the container's left
            // padding. Older SDKs use getLeft and getTop, later ones getX and getY.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bodyX = ((((float) this.layoutElement.getParentScale()) * (50.0f * body.m_xf.p.x)) - layoutElement.getLeft()) + ((float) layoutElement.getLayoutContainerParent().getPaddingLeft());
                bodyY = (((float) this.layoutElement.getParentScale()) * (-50.0f * body.m_xf.p.y)) - layoutElement.getTop();
            } else {
                bodyX = ((((float) this.layoutElement.getParentScale()) * (50.0f * body.m_xf.p.x)) - layoutElement.getX()) + ((float) layoutElement.getLayoutContainerParent().getPaddingLeft());
                bodyY = (((float) this.layoutElement.getParentScale()) * (-50.0f * body.m_xf.p.y)) - layoutElement.getY();
            }
            // Adding the container's top padding completes the body's vertical position.
            float paddingTop = bodyY + ((float) layoutElement.getLayoutContainerParent().getPaddingTop());
            // Pull harder along the axes on which the touch is far from the body.
            if (Math.abs(Math.abs(point.x) - Math.abs(bodyX)) > 20.0d && Math.abs(Math.abs(point.y) - Math.abs(paddingTop)) > 20.0d) {
                // The gain is 0.3 per pixel on an axis where the distance exceeds 20 pixels and
                // 0.04 otherwise. A touch 100 px right of and 10 px below the body gives x = 100 ×
                // 0.3 = 30 and y = 10 × -0.04 = -0.4, with y flipped to world up.
                vec2.x = (touchX - bodyX) * 0.02f * 15.0f;
                vec2.y = (touchY - paddingTop) * -0.02f * 15.0f;
            } else if (Math.abs(Math.abs(point.x) - Math.abs(bodyX)) > 20.0d) {
                vec2.x = (touchX - bodyX) * 0.02f * 15.0f;
                vec2.y = (touchY - paddingTop) * -0.02f * 2.0f;
            } else if (Math.abs(Math.abs(point.y) - Math.abs(paddingTop)) > 20.0d) {
                vec2.x = (touchX - bodyX) * 0.02f * 2.0f;
                vec2.y = (touchY - paddingTop) * -0.02f * 15.0f;
            } else {
                vec2.x = (touchX - bodyX) * 0.02f * 2.0f;
                vec2.y = (touchY - paddingTop) * -0.02f * 2.0f;
            }
        }
        // x is negated before applyFling, so the example above becomes (-30, -0.4).
        this.velocity.x = -vec2.x;
        this.velocity.y = vec2.y;
        // Skips one fling right after isInRange has applied its own, then clears the flag.
        if (!this.flinging) {
            this.controller.applyFling(this.velocity);
        }
        this.flinging = false;
        scheduleResetVelocity();
        return GestureListener.GestureState.HANDLED;
    }

    @Override
    public final int handleVerticalScroll(MotionEvent motionEvent, float value) {
        // Vertical scrolls move nothing here but still hold off the stop timer.
        scheduleResetVelocity();
        return GestureListener.GestureState.HANDLED;
    }

    @Override
    public final boolean isInRange(float dx, float dy) {
        // The drag delta is scaled by -0.005, so dx = 200 gives x = -1.0; the method returns false
        // whether or not a body is touched.
        if (this.controller.touchedBody != null) {
            this.velocity.x = -dx * 0.005f;
            this.velocity.y = -dy * 0.005f;
            this.flinging = true;
            this.controller.resetDragBody();
            this.controller.applyFling(this.velocity);
        }
        return false;
    }
}
