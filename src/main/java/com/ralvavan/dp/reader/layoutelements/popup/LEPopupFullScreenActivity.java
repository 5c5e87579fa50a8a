/*
 * Shows one layout element full screen in its own activity. onCreate reads the document and
 * element description from ActivityExtraReference, creates an ActionController for them, builds
 * the element, registers it and lays it out. A one-shot global layout listener then fits the
 * element's bounds to the container once its size is known, and is re-armed after each
 * configuration change. The activity listens for LayoutContainer events between resume and pause,
 * gives newly created elements its controller as action listener, and when an action fails it
 * hands that action back as its result and finishes.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.ActionController;
import com.ralvavan.dp.reader.engine.EngineResources;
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
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;

import java.util.ArrayList;
import java.util.List;

public class LEPopupFullScreenActivity extends ReportableActivity implements ActionController.ActionFailureListener, LayoutContainer.LayoutContainerListener
{

    /**
     * Intent Extras
     */
    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "LESerializableContent";

    /**
     * The element on screen; pause, resume and back are forwarded to it.
     */
    private LayoutElement<?> _contentLayoutElement;
    private FrameLayout _layoutElementContainer;
    /**
     * Outermost view and content view; its measured width and height drive the element's bounds.
     */
    private LinearLayout _globalContainer;

    private ActionController _aveActionController;

    private AVEDocument _aveDocumentExtra;

    private LayoutElementDescription _leDescription;

    public List<AveActionDescription> toExecute;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        toExecute = new ArrayList<AveActionDescription>();
        super.onCreate(savedInstanceState);
        
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutContainerListener.class, this);
        
        //Retrieve extras
        final Object[] extras = ActivityExtraReference.getInstance().getExtras(LEPopupFullScreenActivity.class);
        // Without extras there is nothing to show, so the activity finishes and returns before any
        // field is set.
        if (extras == null)
        {
            finish();
            return;
        }
        // Extras are positional: index 0 is the document, index 1 the description; other types
        // fail the casts.
        _aveDocumentExtra = (AVEDocument) extras[0];
        _leDescription = (LayoutElementDescription) extras[1];
        
        _aveActionController = new ActionController(this, _aveDocumentExtra);
        // Makes failed actions come back to onExecuteActionsFailed.
        _aveActionController.listener = this;
        
        //Init Context, Data & UI
        if (_leDescription != null)
        {
            if (_aveActionController.document != null)
            {
                _leDescription.setReaderSettings(_aveActionController.document.getReaderSettings());
            }
            
            _contentLayoutElement = LayoutElementFactoryRegistry.createElement(_leDescription, this);
            List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
            elements.add(_contentLayoutElement);
            _aveActionController.addLayoutElements(elements);
            
            LayoutElementUtils.setActionListener(_contentLayoutElement, _aveActionController);
            
            // buildUI must run after the element exists and before the layout listener is added,
            // because it creates _globalContainer.
            buildUI();
            
            // Bounds cannot be computed until the container has a size, so they are set from the
            // layout pass instead of here.
            _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
            _contentLayoutElement.startLoading();
        }
        else
        {
            finish();
        }
    }
    
    @Override
    protected void onPause()
    {
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.LayoutContainerListener.class, this);
        
        // onBeforeLoad on pause and onAfterLoad on resume bracket each time the activity is in the
        // background.
        _contentLayoutElement.onBeforeLoad();
        
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutContainerListener.class, this);
        
        super.onResume();
        
        _contentLayoutElement.onAfterLoad();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1 with RESULT_OK and data is handled. The key is the one
        // onExecuteActionsFailed writes, so an action a child activity hands back is run here
        // against the content element.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
        {
            _aveActionController.onAction(_contentLayoutElement, (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));
        }
        
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // The listener removes itself after one run, so it is added again to recompute bounds for
        // the new screen size.
        _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }
    
    @Override
    public void onBackPressed()
    {
        // The element is released before super.onBackPressed finishes the activity; the transition
        // override then slides it out.
        _contentLayoutElement.recycle();
        _contentLayoutElement.onReset();
        
        super.onBackPressed();
        
        overridePendingTransition(EngineResources.AnimIds.afdpreader_none, EngineResources.AnimIds.afdpreader_slide_top_to_bottom);
    }
    
    // User Interface
    private void buildUI()
    {
        _globalContainer = new LinearLayout(LEPopupFullScreenActivity.this);
        // Layout: a centred LinearLayout holding a FrameLayout that holds the optional event well
        // and then the element.
        _globalContainer.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        _globalContainer.setGravity(Gravity.CENTER);
        
        _layoutElementContainer = new FrameLayout(LEPopupFullScreenActivity.this);
        _layoutElementContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        // The event well goes in first, so the element added after it is drawn above it in the
        // FrameLayout.
        initLayoutEventWell();
        
        _globalContainer.addView(_layoutElementContainer);
        // Zero size at first; the real size comes from setBounds in the layout listener.
        _contentLayoutElement.setLayoutParams(new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        _layoutElementContainer.addView(_contentLayoutElement);
        
        setContentView(_globalContainer);
    }
    
    public void initLayoutEventWell()
    {
        if (_contentLayoutElement.getEventWellListener() != null)
        {
            // Fills the container, unlike in LEPopup, where it is sized to the element's frame.
            EventWellLayout eventWellLayout = EventWellLayout.getForContext(this);
            eventWellLayout.setPositionFromScreen(true);
            eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            eventWellLayout.addEventReceiver(_contentLayoutElement.getEventWellListener());
            
            _layoutElementContainer.addView(eventWellLayout);
        }
    }
    
    /*--------*
     * LISTENERS
     *--------*/
    
    public void onFinishedLoading(final LayoutContainer layoutContainer)
    {
    }
    
    public void onFinishedUnloading(final LayoutContainer layoutContainer)
    {
    }
    
    public void onFinishedPreloading(final LayoutContainer layoutContainer)
    {
    }

    /**
     * Every element any LayoutContainer creates gets this activity's controller, so its actions
     * run here.
     */
    @Override
    public void onFinishedLECreated(final LayoutContainer layoutElement, final List<LayoutElement<? extends LayoutElementDescription>> layoutElements)
    {
        for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
        {
            LayoutElementUtils.setActionListener(element, _aveActionController);
        }    
    }
    

    @Override
    public void onFinishedLELoading(final LayoutContainer layoutElement, final List<LayoutElement<? extends LayoutElementDescription>> layoutElements)
    {
    }

    /**
     * Fits the element into the container. With a positive relative frame, each ratio is container
     * size over element size in page units: a 1000x800 container with a 0.5x0.5 frame on a
     * 1000x1000 page gives ratioWidth 2 and ratioHeight 1.6. The width-based frame is kept unless
     * the height-based one fits in both dimensions; set copies into lowerScale's own object.
     * WebViews and zero-size frames just take the whole container.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // On s'enleve de la liste d'attente
            _globalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);

            // Si l'element graphique n'est pas une WebView
            if (_leDescription != null && !(_leDescription instanceof LEWebViewDescription)
                    && _leDescription.getRelativeFrame().size.width > 0 && _leDescription.getRelativeFrame().size.height > 0)
            {
                // Ca garde les proportions
                double ratioWidth = (double) _globalContainer.getWidth()
                        / (_leDescription.getRelativeFrame().size.width * _leDescription.getOriginalPageSize().width);
                double ratioHeight = (double) _globalContainer.getHeight()
                        / (_leDescription.getRelativeFrame().size.height * _leDescription.getOriginalPageSize().height);

                final Constants.Rect lowerScale = LayoutElementFrames.computeScaledFrame(_leDescription, ratioWidth);
                final Constants.Rect greaterScale = LayoutElementFrames.computeScaledFrame(_leDescription, ratioHeight);
                Constants.Rect boundsRect = lowerScale;
                if (greaterScale.size.width <= _globalContainer.getWidth() && greaterScale.size.height <= _globalContainer.getHeight())
                {
                    boundsRect.set(greaterScale);
                }
                _contentLayoutElement.setBounds(boundsRect);
            }
            else
            {
                // Webview peut indiquer un size à 0, on prend donc la taille de l'écran
                final Constants.Rect boundsRect = new Constants.Rect(0, 0, _globalContainer.getWidth(), _globalContainer.getHeight());
                _contentLayoutElement.setBounds(boundsRect);
            }
        }
    };

    /**
     * Sets RESULT_OK with the failed action under "EXTRA_RESULT_AVEACTION" before finishing, the
     * same extra onActivityResult reads.
     */
    @Override
    public void onExecuteActionsFailed(AveActionDescription action) 
    {
        Intent result = new Intent();
        result.putExtra("EXTRA_RESULT_AVEACTION", action);
        setResult(Activity.RESULT_OK, result);
        finish();
    }


}
