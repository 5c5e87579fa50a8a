/*
 * Routes reader events to listeners stored in one shared registry keyed by listener interface. Add
 * and remove calls file a listener under its interface class. Each fire method fetches the
 * listeners filed under its own class and calls them one after another on the calling thread. Four
 * nested interfaces (ready, action, go-to-page and go-to-web) define the callbacks.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;

public final class EventDispatcher
{
    public ArrayList<LayoutElementMedia.MediaListener> actionListeners = new ArrayList<LayoutElementMedia.MediaListener>();
    public ArrayList<LESubLayout.SubLayoutElementListener> goToPageListeners = new ArrayList<LESubLayout.SubLayoutElementListener>();
    /**
     * Shared registry used by every add, remove and fire method below. Because it is public,
     * callers can also register GoToWebListener and ActionListener instances here directly, under
     * that exact class key.
     */
    public EventListenerList listenerList = new EventListenerList();
    
    
    /**
     * Ça déclare que le reader est ready om nom nom
     * 
     */
    public interface ReadyListener extends EventListener
    {
        /**
         * C'est déclenche quoi ? Ben, c'est l'événement qui dit que le reader est ready!
         */
        void onReady();
    }


    /**
     * A null listener is ignored rather than stored.
     */
    public void addReadyListener(ReadyListener listener)
    {
        if (listener != null)
            listenerList.add(ReadyListener.class, listener);
    }

    public void removeReadyListener(ReadyListener listener)
    {
        if (listener != null)
            listenerList.remove(ReadyListener.class, listener);
    }

    /**
     * Fetches the listeners filed under ReadyListener.class and calls onReady on each, in array
     * order. With none registered, the loop does nothing.
     */
    public void fireReady()
    {
        ReadyListener[] listeners = listenerList.getListeners(ReadyListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].onReady();
        }
    }

    public void addGoToPageListener(GoToPageListener listener)
    {
        if (listener != null)
            listenerList.add(GoToPageListener.class, listener);
    }
    
    /**
     * Only listeners registered under GoToWebListener.class are reached. One filed under any other
     * class key is not called.
     */
    public void fireGoToWeb(final AveActionGoToWeb actionGoToWeb)
    {
        GoToWebListener[] listeners = listenerList.getListeners(GoToWebListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].onGoToWeb(actionGoToWeb);
        }
    }

    /**
     * The container and both indices are passed unchanged to every GoToPageListener, with no range
     * check here.
     */
    public void fireGoToPageInArticle(final LayoutContainer layoutContainer, final int articleIndex, final int pageIndex)
    {
        GoToPageListener[] listeners = listenerList.getListeners(GoToPageListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].onGoToPageInArticle(layoutContainer, articleIndex, pageIndex);
        }
    }
    
    public void fireAction()
    {
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].onAction();
        }
    }
    
    public interface ActionListener extends EventListener
    {

        public void onAction();

    }
    
    public interface GoToPageListener extends EventListener
    {

        public void onGoToPageInArticle(final LayoutContainer layoutContainer, final int articleIndex, final int pageIndex);

    }
    
    public interface GoToWebListener extends EventListener
    {

        public void onGoToWeb(final AveActionGoToWeb actionGoToWeb);
    }

}
