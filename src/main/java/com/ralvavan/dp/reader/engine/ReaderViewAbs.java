/*
 * Base view for a reader that tracks the current and previous article and page indexes. When a
 * pager reports a new index, it classifies the move as a transition, tells every
 * PageSelectionListener, and records the indexes as Crashlytics keys. Subclasses supply the
 * current indexes through getCurrentArticleIndex and getCurrentPageIndex.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ReaderViewAbs extends FrameLayout implements PageIndexListener
{
    
    /**
     * Transition codes that isAtIndex passes to listeners.
     */
    public final static class PageTransition2
    {
        public static final int OTHER = 6;

        public static final int SAME = 1; 

        public static final int NEXT_ARTICLE = 2;

        public static final int PREVIOUS_ARTICLE = 3;

        public static final int NEXT_PAGE = 4;

        public static final int PREVIOUS_PAGE = 5;
    }
    
    protected AVEDocument document;

    protected int transition = PageTransition2.SAME;

    /**
     * -1 means no page has been reported yet.
     */
    protected int articleIndex = -1;
    protected int pageIndex = -1;

    protected int previousArticleIndex = -1;
    protected int previousPageIndex = -1;

    public ReaderViewAbs(Context context, AVEDocument document)
    {
        super(context);
        this.document = document;
    }

    /**
     * Copy-on-write, so listeners may be added while a notification is running.
     */
    CopyOnWriteArrayList<PageSelectionListener> listeners = new CopyOnWriteArrayList<PageSelectionListener>();

    /**
     * The same listener is never added twice.
     */
    public final void addPageSelectionListener(PageSelectionListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    protected void notifyPageSelected(int articleIndex, int pageIndex, boolean userAction, int transition)
    {
        // Crash-report keys are set even when no listener is registered.
        if (listeners.size() > 0)
        {
            for (PageSelectionListener listener : listeners)
            {
                listener.onPageSelected(this, articleIndex, pageIndex,
                        userAction, transition);
            }
        }

        // use the same articleIndex et pageIndex than send to the listeners
        Crashlytics.setInt("articleIndex", articleIndex);
        Crashlytics.setInt("pageIndex", pageIndex);
    }

    public abstract int getCurrentArticleIndex();

    public abstract int getCurrentPageIndex();

    /**
     * Computes the transition from the previous indexes and notifies the listeners.
     */
    @Override
    public void isAtIndex(Pager pager, int index, GestureListener gestureListener)
    {
        // The old indexes are saved before the subclass is asked for the new ones.
        previousArticleIndex = articleIndex;
        previousPageIndex = pageIndex;

        int currentArticleIndex = getCurrentArticleIndex();
        int currentPageIndex = getCurrentPageIndex();
        articleIndex = currentArticleIndex;
        pageIndex = currentPageIndex;

        transition = PageTransition2.OTHER;

        // On the first report both previous indexes are -1, so the transition stays OTHER.
        if (previousArticleIndex >= 0 || previousPageIndex >= 0)
        {
            if (pageIndex == previousPageIndex && articleIndex == previousArticleIndex)
            {
                transition = PageTransition2.SAME;
            }
            else if (articleIndex == previousArticleIndex + 1)
            {
                transition = PageTransition2.NEXT_ARTICLE;
            }
            else if (articleIndex == previousArticleIndex - 1)
            {
                transition = PageTransition2.PREVIOUS_ARTICLE;
            }
            else if (pageIndex == previousPageIndex + 1 && articleIndex == previousArticleIndex)
            {
                transition = PageTransition2.NEXT_PAGE;
            }
            else if (pageIndex == previousPageIndex - 1 && articleIndex == previousArticleIndex)
            {
                transition = PageTransition2.PREVIOUS_PAGE;
            }
        }

        // Any move reported with a gesture listener counts as a user action.
        notifyPageSelected(articleIndex, pageIndex, gestureListener != null, transition);
    }

}
