/*
 * Shows one layout element in a popup activity that slides up from the bottom over a background
 * fading toward black, then slides back down before closing. onCreate reads display flags from the
 * intent and the document and description from ActivityExtraReference. It then creates the
 * element, binds it to an ActionController, builds the animations and the view tree, in that
 * order, because each step uses what the previous one made. Back or a tap on the background starts
 * the slide-out, and its end recycles the element and finishes. Failed actions go back to the
 * caller as a result.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.ActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.LayoutElementUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFrames;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LEPopupActivity extends Activity implements Animation.AnimationListener, LayoutContainer.LayoutContainerListener, AnimationMultiple.AnimationMultipleListener, ActionController.ActionFailureListener {
    public static final String EXTRA_ADD_LE_AFTER_ANIM = "EXTRA_ADD_LE_AFTER_ANIM";
    public static final String EXTRA_FORCE_FULL_SCREEN = "EXTRA_FORCE_FULL_SCREEN";
    public static final String EXTRA_INITIAL_SCALE = "EXTRA_INITIAL_SCALE";
    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "EXTRA_LAYOUT_ELEMENT_CONTENT";
    public static final String EXTRA_PREFER_WRAP_CONTENT = "EXTRA_PREFER_WRAP_CONTENT";
    /**
     * Both drive the background alpha between 0 and 155 out of 255 through
     * onAnimationMultipleChanged.
     */
    private AnimationMultiple _animationOpacityAppear;
    private AnimationMultiple _animationOpacityDisappear;
    private ActionController _aveActionController;
    private AVEDocument _aveDocumentExtra;
    private LayoutElement<?> _contentLayoutElement;
    private boolean _forceFullScreen;
    private LinearLayout _globalContener;
    private double _initialPageScale;
    /**
     * Set by the first back press so that later presses during the slide-out are ignored.
     */
    private boolean _isBackPressed;
    private LayoutElementDescription _layoutElemDesc;
    private FrameLayout _layoutElementContainer;
    /**
     * When true, the element is added and starts loading only after the slide-in ends, and is
     * removed as soon as the slide-out starts.
     */
    private boolean _leAfterAnimation;
    private TranslateAnimation _moveFromBottom;
    private TranslateAnimation _moveToBottom;
    /**
     * Element frame scaled by the initial page scale, used whenever the popup is not full screen.
     */
    private Constants.Rect _originalBounds;
    private boolean _preferWrapContent;
    /**
     * Sets the element's bounds once the container is laid out: its measured size in full-screen
     * mode, otherwise the scaled frame. It unregisters itself, so it runs once per registration,
     * and onConfigurationChanged registers it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            if (LEPopupActivity.this._layoutElemDesc != null) {
                Constants.Rect originalBounds;
                if (_forceFullScreen) {
                    originalBounds = new Constants.Rect(0.0, 0.0, (double) _globalContener.getWidth(), (double) _globalContener.getHeight());
                } else {
                    originalBounds = _originalBounds;
                }
                _contentLayoutElement.setBounds(originalBounds);
                _globalContener.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutContainerListener.class, this);
        this._forceFullScreen = false;
        this._leAfterAnimation = false;
        this._isBackPressed = false;
        this._initialPageScale = 1.0d;
        // Without extras every flag keeps its default and the description stays null, so the
        // activity finishes below.
        if (!(intent == null || intent.getExtras() == null)) {
            this._forceFullScreen = intent.getBooleanExtra("EXTRA_FORCE_FULL_SCREEN", false);
            this._leAfterAnimation = intent.getBooleanExtra("EXTRA_ADD_LE_AFTER_ANIM", false);
            this._initialPageScale = intent.getDoubleExtra("EXTRA_INITIAL_SCALE", 1.0d);
            this._preferWrapContent = intent.getBooleanExtra("EXTRA_PREFER_WRAP_CONTENT", false);
            // Document and description travel outside the intent: index 0 holds the document and
            // index 1 the description.
            Object[] data = ActivityExtraReference.getInstance().getExtras(LEPopupActivity.class);
            // With nothing stored for this class, the activity closes before any controller or
            // view is created.
            if (data == null) {
                finish();
                return;
            }
            this._aveDocumentExtra = (AVEDocument) data[0];
            this._layoutElemDesc = (LayoutElementDescription) data[1];
        }
        this._aveActionController = new ActionController(this, this._aveDocumentExtra);
        this._aveActionController.listener = this;
        if (this._layoutElemDesc != null) {
            if (this._aveActionController.document != null) {
                this._layoutElemDesc.setReaderSettings(this._aveActionController.document.getReaderSettings());
            }
            // The element must exist before it is bound, and the animations must exist before
            // buildUI attaches the slide-in to the container.
            createLayoutElement();
            bindLEToAveActionController();
            buildAnimations();
            buildUI();
            // The full-screen size is known only after layout, so those bounds come from the
            // layout listener.
            if (this._forceFullScreen) {
                this._globalContener.getViewTreeObserver().addOnGlobalLayoutListener(this._globalLayoutListener);
            }
            // Starts the background fade; the slide-in runs as the container's attached animation.
            this._animationOpacityAppear.startAnimation();
            return;
        }
        finish();
    }

    protected void onPause() {
        super.onPause();
        // Listener registration follows the visible lifetime and is added again in onResume.
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.LayoutContainerListener.class, this);
    }

    protected void onResume() {
        super.onResume();
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutContainerListener.class, this);
    }

    public void onBackPressed() {
        // Nothing closes here; onAnimationEnd calls the superclass back handler once the slide-out
        // ends.
        if (!this._isBackPressed) {
            this._contentLayoutElement.pause();
            this._animationOpacityDisappear.startAnimation();
            this._layoutElementContainer.startAnimation(this._moveToBottom);
            this._isBackPressed = true;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with an action in the result is run here against the content element, the
        // same shape that onExecuteActionsFailed sends.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            this._aveActionController.onAction(this._contentLayoutElement, (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The container size changes with the configuration, so the bounds are applied again after
        // the next layout.
        this._globalContener.getViewTreeObserver().addOnGlobalLayoutListener(this._globalLayoutListener);
    }

    private void createLayoutElement() {
        this._originalBounds = LayoutElementFrames.computeScaledFrame(this._layoutElemDesc, this._initialPageScale);
        this._contentLayoutElement = LayoutElementFactoryRegistry.createElement(this._layoutElemDesc, this);
        // Fixed bounds apply only in plain mode; full screen gets them from the layout listener
        // and wrap content sizes itself.
        if (!(this._forceFullScreen || this._preferWrapContent)) {
            this._contentLayoutElement.setBounds(this._originalBounds);
        }
        // Loading is deferred to onAnimationEnd when the element is added after the slide-in.
        if (!this._leAfterAnimation) {
            this._contentLayoutElement.startLoading();
        }
    }

    private void buildUI() {
        int fillSize;
        // -2 and -1 are the WRAP_CONTENT and MATCH_PARENT layout sizes.
        if (this._preferWrapContent) {
            fillSize = -2;
        } else {
            fillSize = -1;
        }
        this._globalContener = new LinearLayout(this);
        this._globalContener.setLayoutParams(new TableLayout.LayoutParams(fillSize, fillSize));
        this._globalContener.setGravity(Gravity.CENTER);
        // Fully transparent at first; the opacity animation darkens it.
        this._globalContener.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // A tap on the background outside the element closes the popup the same way back does.
        this._globalContener.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                LEPopupActivity.this.onBackPressed();
            }
        });
        this._layoutElementContainer = new FrameLayout(this);
        // In full-screen or wrap-content mode both containers take the fill size; otherwise the
        // element keeps its scaled frame size, centered.
        if (this._forceFullScreen || this._preferWrapContent) {
            this._layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(fillSize, fillSize));
            this._contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(fillSize, fillSize));
        } else {
            this._layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(fillSize, fillSize));
            this._layoutElementContainer.setBackgroundColor(Color.TRANSPARENT);
            this._contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams((int) this._originalBounds.size.width, (int) this._originalBounds.size.height, Gravity.CENTER));
        }
        this._layoutElementContainer.setAnimation(this._moveFromBottom);
        // The event well goes into the container before the element, so the element is drawn above
        // it.
        initLayoutEventWell();
        this._globalContener.addView(this._layoutElementContainer);
        // In deferred mode the element joins the container in onAnimationEnd instead.
        if (!this._leAfterAnimation) {
            this._layoutElementContainer.addView(this._contentLayoutElement);
        }
        setContentView(this._globalContener);
    }

    public void initLayoutEventWell() {
        int fillSize;
        if (this._preferWrapContent) {
            fillSize = -2;
        } else {
            fillSize = -1;
        }
        // Only elements with an event-well listener get one; it fills the container in full-screen
        // mode, and otherwise takes the scaled frame size, centered.
        if (this._contentLayoutElement.getEventWellListener() != null) {
            EventWellLayout eventWellLayout = EventWellLayout.getForContext(this);
            eventWellLayout.setPositionFromScreen(true);
            if (this._forceFullScreen) {
                eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(fillSize, fillSize));
            } else {
                eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams((int) this._originalBounds.size.width, (int) this._originalBounds.size.height, Gravity.CENTER));
            }
            eventWellLayout.addEventReceiver(this._contentLayoutElement.getEventWellListener());
            this._layoutElementContainer.addView(eventWellLayout);
        }
    }

    private void buildAnimations() {
        // Both slides travel the display height over 400 ms, starting or ending just below the
        // screen.
        int height = DeviceUtils.getDisplaySize(this).y;
        this._moveToBottom = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) height);
        this._moveToBottom.setDuration(400);
        // Keeps the container off screen after the slide-out until the activity has finished.
        this._moveToBottom.setFillAfter(true);
        this._moveToBottom.setAnimationListener(this);
        this._moveFromBottom = new TranslateAnimation(0.0f, 0.0f, (float) height, 0.0f);
        this._moveFromBottom.setDuration(400);
        this._moveFromBottom.setAnimationListener(this);
        // Opacity runs from 0 to 155 and back down, each over 400 ms.
        this._animationOpacityAppear = new AnimationMultiple(0.0f, 155.0f, 400);
        this._animationOpacityAppear.addAnimationMultipleListener(this);
        this._animationOpacityDisappear = new AnimationMultiple(155.0f, 0.0f, 400);
        this._animationOpacityDisappear.addAnimationMultipleListener(this);
    }

    /**
     * Registers the element with the controller and makes the controller its action listener, so
     * actions it raises run through this activity's controller.
     */
    public void bindLEToAveActionController() {
        List<LayoutElement<?>> leList = new ArrayList();
        leList.add(this._contentLayoutElement);
        this._aveActionController.addLayoutElements(leList);
        LayoutElementUtils.setActionListener(this._contentLayoutElement, this._aveActionController);
    }

    public void onAnimationStart(Animation animation) {
        // In deferred mode the element is removed as soon as the slide-out begins.
        if (this._leAfterAnimation && animation == this._moveToBottom) {
            this._layoutElementContainer.removeView(this._contentLayoutElement);
        }
    }

    public void onAnimationEnd(Animation animation) {
        // End of the slide-out: release the element and let the superclass finish the activity.
        if (animation == this._moveToBottom) {
            this._contentLayoutElement.recycle();
            this._contentLayoutElement.reset();
            super.onBackPressed();
        } else if (this._leAfterAnimation) {
            this._layoutElementContainer.addView(this._contentLayoutElement);
            this._contentLayoutElement.startLoading();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationMultipleStarted(Object animation) {
    }

    public void onAnimationMultipleStopped(Object animation) {
    }

    public void onAnimationMultipleEnded(Object animation) {
    }

    public void onAnimationMultipleChanged(Object animation, float[] values) {
        // values[0] is the current opacity, used as alpha over black; at 155 the backdrop is dark
        // but still see-through.
        this._globalContener.setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
        this._globalContener.invalidate();
    }

    public void onFinishedUnloading(LayoutContainer container) {
    }

    public void onFinishedPreloading(LayoutContainer container) {
    }

    public void onFinishedLoading(LayoutContainer container) {
    }

    /**
     * Elements that any container creates later also get the controller as their action listener.
     */
    public void onFinishedLECreated(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> listOfLE) {
        for (LayoutElement<? extends LayoutElementDescription> element : listOfLE) {
            LayoutElementUtils.setActionListener(element, this._aveActionController);
        }
    }

    public void onFinishedLELoading(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> listOfLE) {
    }

    /**
     * Hands the failed action back with result -1, which is RESULT_OK, and closes the popup.
     */
    public void onExecuteActionsFailed(AveActionDescription aveActionDescription) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EXTRA_RESULT_AVEACTION", aveActionDescription);
        setResult(-1, returnIntent);
        finish();
    }
}
