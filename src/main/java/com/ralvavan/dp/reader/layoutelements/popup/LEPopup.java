/*
 * Shows one layout element inside an arrow popup. The constructor builds the element from its
 * description, sizes it and its event well with one scaled frame, registers the element with the
 * action controller and starts loading it only when its type is supported. show opens the popup
 * only if something was added to the container, and dismiss removes the element from the
 * controller's list, recycles and resets it, and detaches its touch listener from the event well.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.LayoutElementUtils;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFrames;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup that contains a Layout Element
 */
@SuppressLint("ViewConstructor")
public final class LEPopup extends ArrowPopup
{
    /**
     * Created once in the constructor; recycled and reset in dismiss.
     */
    private LayoutElement<?> layoutElement;
    
    private ActionController actionController;
    
    private EventWellLayout eventWell;
    
    public LEPopup(final Context context, final LayoutElementDescription layoutElementDescription, final double ratio, final ActionController aveActionController)
    {
        super(new ContextWrapper(context), 500);
        
        actionController = aveActionController;
        
        // Reader settings are copied into the description before the element is created from it.
        // This is skipped when the controller has no document.
        if (actionController.document != null)
        {
            layoutElementDescription.setReaderSettings(actionController.document.getReaderSettings());
        }
        
        /* Hide the system UI directly */
        AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);
        
        // The same scaled frame bounds the element and sizes the event well, so touches and
        // content cover the same area.
        final Constants.Rect scaledFrame = LayoutElementFrames.computeScaledFrame(layoutElementDescription, ratio);
        
        layoutElement = LayoutElementFactoryRegistry.createElement(layoutElementDescription, getContext());
        layoutElement.setBounds(scaledFrame);
        
        //Event well
        eventWell = EventWellLayout.getForContext(getContext());
        // Frame sizes are truncated to whole pixels by the int casts.
        eventWell.setLayoutParams(new FrameLayout.LayoutParams((int) scaledFrame.size.width, (int) scaledFrame.size.height));
        eventWell.setPositionFromScreen(true);
        eventWell.addEventReceiver(layoutElement.getEventWellListener());

        // Only add content of a supported type
        if (layoutElement != null && !(layoutElement instanceof LEDefault))
        {
            // LEQuizz, for example, returns a null listener, so no event well is added for it.
            if (layoutElement.getEventWellListener() != null)
            {
                _containerLayout.addView(eventWell);
            }
            // An LEDefault element counts as unsupported and is never added, which leaves the
            // container empty so show reports it instead of opening.
            _containerLayout.addView(layoutElement);
            
            layoutElement.startLoading();
        }
        
        // The element is registered even when unsupported, so dismiss always has an entry to
        // remove.
        List<LayoutElement<?>> element = new ArrayList<LayoutElement<?>>();
        element.add(layoutElement);
        actionController.addLayoutElements(element);
        LayoutElementUtils.setActionListener(layoutElement, actionController);
    }
    
    @Override
    public final void show(View relativeClickView)
    {
        // Show a toast if the content type is not supported.
        if (_containerLayout.getChildCount() > 0)
        {
            super.show(relativeClickView);
        }
        else
        {
            Toast.makeText(getContext(), "Can't show popup : Unknown content type.", Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public final void dismiss()
    {
        super.dismiss();
        // removeAll with a one-item list drops every entry equal to this element from the
        // controller's list, not just the first.
        List<LayoutElement<?>> element = new ArrayList<LayoutElement<?>>();
        element.add(layoutElement);
        actionController.layoutElements.removeAll(element);
        layoutElement.recycle();
        layoutElement.reset();
        
        // This runs after reset, using the listener the element returns at that point.
        eventWell.removeEventReceiver(layoutElement.getEventWellListener());
    }

}
