/*
 * Shows one layout element full screen, built from a serialized description passed in the
 * launching intent. buildUI creates the element through the factory registry and wraps it in an
 * EventWellLayout that receives its touch listener. After each layout pass the element's bounds
 * are refreshed, and loading starts once. The element then fades in. On finish the element's state
 * is broadcast to LayoutElementStateListener instances through DispatchListenersManager, and
 * onDestroy releases the element.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;

public class FullscreenLEActivity extends Activity
{
    public static final String LOG_TAG = "FullscreenLEActivity";

    /**
     * Intent extra key under which onCreate expects a Serializable LayoutElementDescription.
     */
    public static final String EXTRA_DESCRIPTION = "leDescription";

    private LayoutElement<?> _layoutElement;

    private EventWellLayout _eventWell;

    private LayoutElementDescription _description;

    /**
     * Ensures startLoading runs on the first global layout pass only, although the listener stays
     * registered and keeps refreshing bounds.
     */
    private boolean _leStarted = false;

    private void buildUI ()
    {
        _eventWell = new EventWellLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        _eventWell.setLayoutParams(params);

        try
        {
            // The description read in onCreate decides which element is built, with this activity
            // as its context.
            _layoutElement = LayoutElementFactoryRegistry.createElement(_description, this);
        }
        catch (Exception e)
        {
            // finish() only schedules closing, so building stops here without an element.
            this.finish();
            return;
        }
        if (_layoutElement == null)
        {
            // createElement also gives null when the element's factory fails.
            this.finish();
            return;
        }

        _layoutElement.setInFullscreen(true);
        // The element fills the event well, so in fullscreen its size equals the available content
        // area.
        _layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Global layout fires after every layout pass, so loading waits until the element has a
        // real position and size.
        _layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public final void onGlobalLayout ()
            {
                // Writes the view's position within its parent into the returned Rect; for
                // example, a 1080x1920 element at the top-left gives origin (0,0) and size
                // 1080x1920.
                Constants.Rect bounds = _layoutElement.getBounds();
                bounds.origin.x = _layoutElement.getLeft();
                bounds.origin.y = _layoutElement.getTop();
                bounds.size.width = _layoutElement.getWidth();
                bounds.size.height = _layoutElement.getHeight();

                if (!_leStarted)
                {
                    _layoutElement.startLoading();
                    _leStarted = true;
                }
            }
        });

        // Hooks the element's touch listener into the event well before the element is added as
        // its child.
        _eventWell.addEventReceiver(_layoutElement.getEventWellListener());
        _eventWell.addView(_layoutElement);

        setContentView(_eventWell);
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Yields null if the extra is absent, and the factory then receives that null.
        _description = (LayoutElementDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);

        buildUI();

        // buildUI returns without an element when creation failed and finish was called, so there
        // is nothing to animate.
        if (_layoutElement == null)
        {
            return;
        }

        // Starting from INVISIBLE gives the animation to VISIBLE, with 500 as its duration
        // argument, a hidden starting point.
        _layoutElement.setVisibility(View.INVISIBLE);
        _layoutElement.setVisibilityWithAnimation(View.VISIBLE, 500);
    }

    @Override
    public void onDestroy ()
    {
        // Null when buildUI gave up, so only a built element is released and then reset.
        if (_layoutElement != null)
        {
            _layoutElement.onRelease();
            _layoutElement.onReset();
        }
        super.onDestroy();

    }

    @Override
    public void finish ()
    {
        super.finish();
        // Passing 0 for both animations turns off the window transition on closing.
        this.overridePendingTransition(0, 0);
        // The state passed as the last argument of perform reaches each registered listener as
        // state; it is null when no element was built.
        DispatchListenersManager.getInstance().perform(new DispatchEvent1(LayoutElementStateListener.class)
        {
            @Override
            public final void dispatch (Object listener, Object state)
            {
                ((LayoutElementStateListener) listener).onLayoutElementState((LayoutElementState) state);
            }
        }, _layoutElement == null ? null : _layoutElement.createElementState());
    }

    public interface LayoutElementListener
    {
        void onLayoutElement (LayoutElement<?> layoutElement);
    }

    public interface LayoutElementStateListener
    {
        void onLayoutElementState (LayoutElementState state);
    }
}
