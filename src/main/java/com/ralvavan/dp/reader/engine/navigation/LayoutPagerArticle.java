/*
 * Shows one article in a FrameLayout, either as a single LayoutPagerPage or through a Pager fed by
 * a LayoutPageAdapter when the best layout has more than one page. showArticle, also reached
 * through updateModel, picks the layout with AVEDocument.getBestLayout, chooses between the two
 * modes and sets the article's current page. The multiPage flag it sets then routes every later
 * lifecycle call (willAppear, didAppear, willDisappear, didDisappear, pause, resume, reset,
 * release) either to the single page or to the pager's current screen. The two outside listeners
 * are detached on each multi-page showArticle and attached again on the next didAppear. In paged
 * mode the pager's event well is registered with the context's EventWellLayout from didAppear
 * until didDisappear.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.persistence.ReaderStateStore;
import com.ralvavan.dp.reader.widget.pager.LayoutPageAdapter;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.navigation.DelegatingGestureHandler;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Layout to display an article with his page(s). A pager is available to swipe pages.
 *
 */
@SuppressLint("ViewConstructor")
public class LayoutPagerArticle extends FrameLayout implements PagerArticleItem, AFIGenItem
{
    private Article article;
    /**
     * Outside listeners supplied to the constructor; they reach the pager only in multi-page mode,
     * and didAppear attaches them only once per showArticle.
     */
    private PagerLayout.PageChangeListener pagerLayoutListener;
    private PageIndexListener pagerEventListener;
    private AVEDocument document;
    /**
     * True if the article has more than one page, false otherwise.
     */
    private boolean multiPage;
    /**
     * True from construction and after every multi-page showArticle until the next didAppear
     * attaches the outside listeners; clearing it there keeps repeated didAppear calls from adding
     * them twice.
     */
    private boolean listenersPending;
    /**
     * Last direction passed to willAppear; starts as LEFT.
     */
    private Direction direction;
    private LayoutPageAdapter articleAdapter;
    /**
     * Pager page recorded by didDisappear and release; didDisappear uses it to restore the
     * position when the document saves article sessions.
     */
    private int savedPageIndex;
    /**
     * Displays the article as a multiple page article.
     */
    private Pager pager;

    /**
     * Displays the article as a single page article.
     */
    private LayoutPagerPage singlePage;

    /**
     * Constructor of this component.
     *
     * @param context           {@link Context}
     * @param document          {@link AVEDocument}
     * @param pagerEventListener    {@link PageIndexListener}
     * @param pagerLayoutListener   {@link PagerLayout.PageChangeListener}
     */
    public LayoutPagerArticle(Context context, AVEDocument document, PageIndexListener pagerEventListener, PagerLayout.PageChangeListener pagerLayoutListener)
    {
        super(context);
        this.document = document;
        this.multiPage = false;
        this.listenersPending = true;
        this.direction = Direction.LEFT;
        this.savedPageIndex = 0;
        this.startAtFirstPage = true;

        this.pagerEventListener = pagerEventListener;
        this.pagerLayoutListener = pagerLayoutListener;

        // Both child views are built once here and reused for every article shown; showArticle
        // only swaps which one is attached.
        singlePage = new LayoutPagerPage(getContext());
        singlePage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // When swiping is disabled in the document, navigation mode is NONE whatever the article
        // navigation setting is.
        AVEDocument.NavigationModeType navigation = (document.isSwipeEnabled() ? document.getArticleNavigation() : AVEDocument.NavigationModeType.NONE);

        pager = new Pager(getContext(), navigation);

        // Paging mode 0 turns the pager's gesture handling on at once; showArticle also gives this
        // mode orientation 1 and restores saved page indexes for it.
        if (document.getPagingMode() == 0)
        {
            pager.setGestureState(DelegatingGestureHandler.GestureState.ACTIVE);
        }

        pager.setPagerType(PagerType.ARTICLE);
        // The margin value is 12 passed through Pixels.convertPixelsToDips with this view's
        // context.
        pager.setForceClearEventWell(true);
        pager.setMarginViews(Pixels.convertPixelsToDips(getContext(), 12));

        pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Internal listener that keeps the article's current page in step with the page the pager
        // selects; the null check covers selections made before any showArticle call.
        pager.addPageChangeListener(new PagerLayout.PageChangeListener()
        {
            @Override
            public final void onPageSelected(int index)
            {
                if (article != null)
                {
                    article.setCurrentPage(getContext(), article.getPage(getContext(), index));
                }
            }

            @Override
            public final void onScrollStarted()
            {
            }
        });
    }

    //region PagerArticle item

    public boolean startAtFirstPage;

    private int pagerIndex;

    @Override
    public int getPagerIndex()
    {
        return pagerIndex;
    }

    @Override
    public void setPagerIndex(int index)
    {
        this.pagerIndex = index;
    }

    /**
     * Requires a non-null article and a context that is an Activity, since the context is cast for
     * getBestLayout. Example: a best layout with 4 pages takes the pager branch and one with 1
     * page takes the single-page branch; a layout with no pages reaches get(0) and throws.
     */
    public final void showArticle(Article article)
    {
        this.article = article;

        // Clears whichever child the previous article left attached, so the same view can be
        // reused for another article.
        this.removeAllViews();
        LayoutDescription bestLayout = document.getBestLayout((Activity) this.getContext());

        if (this.article.getLayout(bestLayout).getPages().size() > 1)
        {
            // Setup pager informations for this article's layout
            this.multiPage = true;

            // Position of the article in the document's list; it keys both the page adapter and
            // the saved page index.
            int articleIndex = document.getArticles().indexOf(article);

            // Pager orientation
            if (document.getPagingMode() == 0)
            {
                pager.setOrientation(1);
                pager.setInversedReading(false);
            }
            else
            {
                pager.setOrientation(0);
                pager.setFreeScroll(false);
                if (!document.isRightToLeftMode())
                {
                    pager.setInversedReading(false);
                }
                else
                {
                    pager.setInversedReading(true);
                    pager.setForceSnapEndDirection(true);
                }
            }

            // Detaches the outside listeners before the adapter is swapped and the pager is
            // positioned, so they hear nothing during this setup; didAppear attaches them again.
            pager.removePageChangeListener(pagerLayoutListener);
            pager.removePageIndexListener(pagerEventListener);

            listenersPending = true;

            // Grab appropriate adapter and prime pager with contents

            articleAdapter = new LayoutPageAdapter(getContext(), document, articleIndex);
            pager.setAdapter(articleAdapter, false);

            pager.refreshScreens();

            int index = 0;

            // In paging mode 1 the start page comes from startAtFirstPage: with 5 pages, true
            // gives index 0 and false gives 4. Other modes start at 0 unless the session is saved.
            if (document.getPagingMode() == 1)
            {

                index = (this.startAtFirstPage ? 0 : article.getLayout(bestLayout).getPages().size() - 1);
            }
            else
            {
                // Restore page index for this article from persistent storage
                if (document.isArticleSessionSaved())
                {
                    index = 0;

                    ReaderStateStore current = ReaderStateStore.getCurrent();

                    if (current != null)
                    {
                        // The stored value is kept per article index, under "pageIndex" and a key
                        // ending in "article-3" for article 3, with 0 as the default; with no
                        // current ReaderStateStore the index stays 0.
                        index = current.pageStore.getValue("com.ralvavan.dp.reader.persistance.ReaderPersistance.article-" + articleIndex, "pageIndex", (Integer) 0);
                    }
                }
            }

            // Sets the model's current page first, then moves the pager to the same index with
            // setCurrentScreen followed by snapToScreen.
            this.article.setCurrentPage(getContext(), this.article.getPage(getContext(), index));

            pager.setCurrentScreen(index, false);
            pager.snapToScreen(index);

            this.addView(pager);
        }
        else
        {
            // Single page articles are shown without a pager
            Page page = this.article.getLayout(bestLayout).getPages().get(0);
            // No pager or listeners are needed in this branch; multiPage set to false routes later
            // calls to singlePage.
            this.article.setCurrentPage(getContext(), page);

            this.multiPage = false;
            this.singlePage.setPage(this.article.getLayout(bestLayout).getPages().get(0));
            this.addView(singlePage);
        }
    }

    @Override
    public int getComponentStateType()
    {
        // In multi-page mode delegates to the pager's current layout pager, which must exist when
        // this is called.
        return this.multiPage ? pager.getCurrentLayoutPager().getComponentStateType() : singlePage.getComponentStateType();
    }

    @Override
    public final void reset()
    {
        if (!this.multiPage)
        {
            singlePage.reset();
        }
        else
        {
            this.pager.resetCurrent();
        }
    }

    @Override
    public final void resume()
    {
        if (!this.multiPage)
        {
            singlePage.resume();
        }
        else
        {
            pager.resumeCurrent();
        }
    }

    @Override
    public final void pause()
    {
        if (!this.multiPage)
        {
            singlePage.pause();
        }
        else
        {
            pager.pauseCurrent();
        }
    }

    @Override
    public LayoutContainer getLayoutContainer()
    {
        LayoutContainer container;
        if (this.multiPage)
        {
            // The pager may have no current layout pager; null is then returned and layoutPage
            // does nothing.
            if (pager.getCurrentLayoutPager() != null)
            {
                container = pager.getCurrentLayoutPager().getLayoutContainer();
            }
            else
            {
                container = null;
            }
        }
        else
        {
            container = singlePage.getLayoutContainer();
        }

        return container;
    }

    @Override
    public Pager getPager()
    {
        // Returns null in single-page mode even though a pager object exists.
        return (this.multiPage ? pager : null);
    }

    @Override
    public final void willAppear(Direction direction)
    {
        this.direction = direction;

        if (!this.multiPage)
        {
            singlePage.willAppear(direction);
        }
        else
        {
            pager.prepareAppearCurrent(direction);
        }
    }

    @Override
    public final void didAppear()
    {
        if (!multiPage)
        {
            singlePage.didAppear();
        }
        else
        {
            pager.activateCurrent();

            // The pager's event well joins the context's EventWellLayout here and leaves it in
            // didDisappear, so those events reach the pager only between the two calls.
            EventWellLayout eventWellLayout = EventWellLayout.getForContext(getContext());
            eventWellLayout.addEventReceiver(pager.getPagerLayoutEventWell());
            pager.attachCurrent();
            if (listenersPending)
            {
                listenersPending = false;

                pager.addPageChangeListener(pagerLayoutListener);
                pager.addPageIndexListener(pagerEventListener);
            }
        }
    }

    @Override
    public final void willDisappear()
    {
        if (!this.multiPage)
        {
            singlePage.willDisappear();
        }
        else
        {
            pager.prepareDisappearCurrent();
        }
    }

    @Override
    public final void didDisappear(Direction direction)
    {
        if (!this.multiPage)
        {
            singlePage.didDisappear(direction);
        }
        else
        {
            // Records the page before the pager is refreshed and repositioned below.
            savedPageIndex = pager.getCurrentPage();
            pager.refreshScreens();

            pager.refreshScreen(-1);
            pager.refreshScreen(1);

            // Leaving towards RIGHT parks the pager on its last screen and the article on its last
            // page, e.g. screen 3 of 4 children; any other direction resets both to the first.
            if (document.getPagingMode() == 1)
            {
                if (direction == Direction.RIGHT)
                {
                    pager.setCurrentScreen(pager.getChildCount() - 1, false);
                    pager.snapToScreen(pager.getChildCount() - 1);
                    this.article.setCurrentPage(getContext(), article.getLastPage(getContext()));
                }
                else
                {
                    pager.snapToFirstScreen();
                    this.article.setCurrentPage(getContext(), article.getFirstPage(getContext()));
                }
            }
            else
            {
                // Other paging modes return to the recorded page when the document saves article
                // sessions, and otherwise to the first page.
                if (document.isArticleSessionSaved())
                {
                    pager.snapToScreen(savedPageIndex);
                    this.article.setCurrentPage(getContext(), article.getPage(getContext(), savedPageIndex));
                }
                else
                {
                    pager.snapToFirstScreen();
                    this.article.setCurrentPage(getContext(), article.getFirstPage(getContext()));
                }
            }

            // Undoes the registration made in didAppear.
            EventWellLayout eventWellLayout = EventWellLayout.getForContext(getContext());
            eventWellLayout.removeEventReceiver(pager.getPagerLayoutEventWell());
        }
    }

    @Override
    public final void release()
    {
        if (!this.multiPage)
        {
            singlePage.release();
        }
        else
        {
            // Records the page, refreshes screens -1, 0 and 1 and rewinds the pager to its first
            // screen, but leaves the article's current page unchanged.
            savedPageIndex = pager.getCurrentPage();
            pager.refreshScreen(-1);
            pager.refreshScreen(0);
            pager.refreshScreen(1);
            pager.snapToFirstScreen();
        }
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener)
    {
        if (!this.multiPage)
        {
            singlePage.setLayoutPagerLoadListener(layoutPagerLoadListener);
        }
        else
        {
            // In multi-page mode only the pager's current layout pager receives the load listener.
            pager.getCurrentLayoutPager().setLayoutPagerLoadListener(layoutPagerLoadListener);
        }
    }

    @Override
    public final void setVectorialMargin(Constants.Rect vectorialMarginCentiMillimeter)
    {
    }

    @Override
    public final void layoutPage(Pager page, int index, int left, int top, int right, int bottom, int width, int height)
    {
        // Forwards to whichever container is current; nothing happens while the pager has no
        // current screen.
        LayoutContainer container = this.getLayoutContainer();
        if (container != null)
        {
            container.onPagerLayout(page, index, left, top, right, bottom, width, height);
        }
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        if (!this.multiPage)
        {
            singlePage.setFactorScale(factorScale);
        }
        else
        {
            pager.setFactorScale(factorScale);
        }
    }

    //endregion

    @Override
    public void updateModel(Object model)
    {
        // The model must be an Article; any other type throws ClassCastException.
        showArticle((Article) model);
    }
}
