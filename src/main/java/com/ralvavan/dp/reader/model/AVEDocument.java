/*
 * Holds the parsed model of one reader document: its articles with their layouts and pages, and
 * lookup tables for anchors, media, text styles, scenes, parts and layout descriptions. Most
 * display options are forwarded to a single ReaderSettings instance. The constructor creates empty
 * tables and defaults, loading code fills them through setters and add methods, and viewers query
 * them through finder methods that walk articles, layouts and pages. Several of those searches
 * keep the last match rather than the first. Only the document path and the article list are
 * written to a Parcel; every other field is rebuilt with constructor defaults on the receiving
 * side.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Document of the new digital reader API
 */
public class AVEDocument implements Parcelable {
    private static final String LOG_TAG = "AVEDocument";
    private static final boolean TOSTRING_DEBUG = false;

    /**
     * Navigation types
     */
    public enum NavigationModeType {

        /** Navigation between pages is disabled */
        NONE(-2),
        /** Navigation between pages is done by scrolling pages */
        SCROLL(-1),
        /** Navigation between pages is done by swiping */
        SWIPE(0),
        /** Navigation between pages is done from the navigation bar of each page */
        TAB(1),
        /** Navigation between pages is done from the navigation bar of all pages */
        TAB_OVERLAY(2);

        /** The value associated to this element. */
        private int _value;

        /**
         * Constructor for NavigationModeType
         * 
         * @param value
         *            : value associated to this element.
         */
        private NavigationModeType(int value) {
            _value = value;
        }

        /**
         * Get the value associated to this element.
         * 
         * @return the value associated to this element.
         */
        public final int getValue() {
            return _value;
        }

        /**
         * Get {@link NavigationModeType} corresponding to a value.
         * 
         * @param value
         *            int
         * @return NavigationModeType
         */
        public static NavigationModeType getTransitionType(int value) {
            // Linear scan over the constants. A value with no matching constant, such as 3, yields
            // null, so callers must handle a null mode.
            for (NavigationModeType type : NavigationModeType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Paging mode values passed to setPagingMode and stored in ReaderSettings. The constructor
     * never sets one, so the initial mode is whatever ReaderSettings starts with.
     */
    public static final int PAGING_MODE_DEFAULT = -1;
    public static final int PAGING_MODE_COLUMNED = 0;
    public static final int PAGING_MODE_LINEAR = 1;

    /**
     * Rebuilds a document through the private Parcel constructor, which reads the path and then
     * the articles, matching the order used by writeToParcel.
     */
    public static final Parcelable.Creator<AVEDocument> CREATOR = new Parcelable.Creator<AVEDocument>() {
        public AVEDocument createFromParcel(Parcel in) {
            return new AVEDocument(in);
        }

        public AVEDocument[] newArray(int size) {
            return new AVEDocument[size];
        }
    };

    /** The _title id. */
    private String _titleId;

    /** The _issue id. */
    private String _issueId;

    /** Unique ID generator. */
    private AtomicInteger _idGenerator = new AtomicInteger();

    /** Document path. */
    private String _documentPath;
    /** Table of articles. */
    private List<Article> _articles;
    /** Table of anchors. */
    private Map<String, Anchor> _anchors;
    /** <Layout element id - Scene id>. */
    private Map<String, String> _layoutElementsScenes;

    /** <Scene id - Spread element>. */
    private Map<String, Spread> _scenes;

    /** <Scene id - Rect element>. */
    private Map<String, Constants.Rect> _sceneRects;

    /** <Scene id - Scene type>. */
    private Map<String, String> _sceneType;

    /** Table of medias. */
    private Map<String, Media> _medias;
    /** Table of textStyles. */
    private Map<String, TextStyle> _textStyles;

    /** Default Menu Bar at document level. */
    private MenuBarDescription _menuBar;

    /** Collection of Layout descriptions. */
    private Hashtable<String, LayoutDescription> _layoutDescriptions;

    /** Reading mode. */
    private boolean _rightToLeftMode;

    /** Summary. */
    private Article _summaryArticle;

    /** The document status. */
    private AVEDocumentStatus _documentStatus = new AVEDocumentStatus(this);

    /** Description of the _document. */
    private AVEDocumentDescription _documentDescription;

    /** Nb pages */
    private int _nbrPages = 0;

    // Page settings
    private ReaderSettings _readerSettings;

    /**
     * Kept on the document itself rather than in ReaderSettings; the constructor sets it to true.
     */
    private boolean _swipeEnabled;

    /** The _has two dimensions. */
    private Boolean _hasTwoDimensions;

    /** Should save last page read for the document */
    private Boolean _saveLastPageRead;

    /** Should save article session for the document */
    private Boolean _saveArticleSession;

    /** <Part name - <Page associate with part>>. */
    private Map<String, List<Page>> _parts;

    private List<StatSettings> _statsSettings;

    private AVEGallery _gallery;

    private String _tocPath;

    private TocContent _tocContent;

    private ReflowSettings _reflowSettings;

    /** the Map key: Scene ID <-> value: position </>. */
    private Map<String, Point> _layoutElementByPage;

    /**
     * Navigation modes for moving between articles and between pages; the constructor sets both to
     * SWIPE.
     */
    private NavigationModeType _articleNavigation;
    private NavigationModeType _pageNavigation;

    /**
     * Constructor.
     */
    public AVEDocument(String path) {
        super();
        _documentPath = path;
        // The settings object is created first because the reflow settings are attached to it a
        // few lines below.
        _readerSettings = new ReaderSettings();
        _articles = new ArrayList<Article>();
        _anchors = new HashMap<String, Anchor>();
        _layoutElementByPage = new HashMap<String, Point>();
        _layoutElementsScenes = new HashMap<String, String>();

        // The same ReflowSettings object is shared with _readerSettings, so changes made through
        // getReflowSettings are seen by both until one of them is replaced.
        _reflowSettings = new ReflowSettings();
        _readerSettings.setReflowSettings(_reflowSettings);

        // Scene tables are created here and only merged into later by setScenes, setSceneRect and
        // setSceneType, so they are never null.
        _scenes = new HashMap<String, Spread>();
        _sceneRects = new HashMap<String, Constants.Rect>();
        _sceneType = new HashMap<String, String>();
        _medias = new HashMap<String, Media>();
        _textStyles = new HashMap<String, TextStyle>();
        _layoutDescriptions = new Hashtable<String, LayoutDescription>();
        _parts = new HashMap<String, List<Page>>();
        _statsSettings = new ArrayList<StatSettings>();
        _swipeEnabled = true;
        // Null means the value has not been computed yet; hasTwoDimension fills it in and caches
        // it on its first call.
        _hasTwoDimensions = null;
        // The boxed flags start as TRUE, so the getters that unbox them never meet null unless a
        // setter has not been used and the field was changed elsewhere.
        _saveLastPageRead = Boolean.TRUE;
        _saveArticleSession = Boolean.TRUE;
        _articleNavigation = NavigationModeType.SWIPE;
        _pageNavigation = NavigationModeType.SWIPE;
    }

    /**
     * The this(...) call reads the path and creates all empty tables first; the article list is
     * then filled in place, in the same order writeToParcel wrote it.
     */
    private AVEDocument(Parcel in) {
        this(in.readString());
        in.readList(_articles, Article.class.getClassLoader());
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    /**
     * @return the articles
     */
    public List<Article> getArticles() {
        return _articles;
    }

    /**
     * @return the anchors
     */
    public Map<String, Anchor> getAnchors() {
        return _anchors;
    }

    public Map<String, String> getLayoutElementsByScenes() {
        return _layoutElementsScenes;
    }

    public void setLayoutElementsbyScenes(Map<String, String> elementsByScenes) {
        _layoutElementsScenes = elementsByScenes;
    }

    public String getSceneIdOfLayoutElement(String layoutElementId) {
        // Returns null for an element that has no scene entry.
        return _layoutElementsScenes.get(layoutElementId);
    }

    public void setPageTransitionType(PageTransition.TransitionType pageTransition) {
        _readerSettings.setTransitionType(pageTransition);
    }

    public PageTransition.TransitionType getPageTransitionType() {
        return _readerSettings.getTransitionType();
    }

    /**
     * Get article navigation type
     * 
     * @return the type of navigation between articles
     */
    public NavigationModeType getArticleNavigation() {
        return _articleNavigation;
    }

    /**
     * Set the type of article navigation
     * 
     * @param articleNavigation
     *            The type of navigation between articles
     */
    public void setArticleNavigation(NavigationModeType articleNavigation) {
        _articleNavigation = articleNavigation;
    }

    /**
     * Get the type of page navigation for articles
     * 
     * @return the type of navigation between pages
     */
    public NavigationModeType getPageNavigation() {
        return _pageNavigation;
    }

    /**
     * Set the type of page navigation for each article
     * 
     * @param pageNavigation
     *            The type of navigation between pages
     */
    public void setPageNavigation(NavigationModeType pageNavigation) {
        _pageNavigation = pageNavigation;
    }

    /**
     * Return the index of the article containing the page selected, counting the pages of the first page of each
     * article's first layout.
     * 
     * @param indexGlobalPage
     *            : index of global pages selected
     * @return The index of article containing indexGlobalPage
     */
    public int getIndexArticleFromPageIndexAVEPDF(int indexGlobalPage) {

        // res holds the global index of the last page counted so far. It starts at -1, so an
        // article with n pages advances it to n-1.
        int res = -1;
        int i = -1;
        int found = -1;
        // Example: three articles whose first spreads have 2, 1 and 3 pages, with indexGlobalPage
        // 2. After article 0, res is 1, which is below 2. After article 1, res is 2, so found
        // becomes 1.
        while (i < _articles.size() && found == -1) {
            i++;
            Article article = _articles.get(i);
            // Only the first page of the first layout is inspected, so each article's page count
            // here comes from that single page or spread.
            Page page = article.getLayouts().get(0).getPages().get(0);
            if (page instanceof Spread) {
                // New page system : a scene with n pages.
                int nbrPage = ((Spread) page).getPages().size();
                // An empty spread still counts as one page slot, so res always advances by at
                // least 1 per article.
                if (nbrPage == 0) {
                    nbrPage = 1;
                }
                res += nbrPage;
            } else {
                // old system : only one page on a scene;
                res++;
            }
            if (res >= indexGlobalPage) {
                found = i;
            }
        }
        return found;
    }

    /**
     * @param articles
     *            the articles to set
     */
    public void setArticles(List<Article> articles) {
        // Replaces the list object itself, so a list returned earlier by getArticles no longer
        // reflects the document.
        this._articles = articles;
    }

    /**
     * @param anchors
     *            the anchors to set
     */
    public void setAnchors(Map<String, Anchor> anchors) {
        this._anchors = anchors;
    }

    /**
     * Get the _medias.
     * 
     * @return Returns the _medias.
     */
    public Map<String, Media> getMedias() {
        return _medias;
    }

    /**
     * Set the _medias.
     * 
     * @param medias
     *            the _medias to set.
     */
    public void setMedias(Map<String, Media> medias) {
        this._medias = medias;
    }

    /**
     * Get the _textStyles.
     * 
     * @return Returns the _textStyles.
     */
    public Map<String, TextStyle> getTextStyles() {
        return _textStyles;
    }

    public TextStyle getTextStyles(String name) {

        return _textStyles.get(name);
    }

    /**
     * Set the _textStyles.
     * 
     * @param textStyles
     *            the _textStyles to set.
     */
    public void setTextStyles(Map<String, TextStyle> textStyles) {
        this._textStyles = textStyles;
    }

    /**
     * Set the Page Display
     * 
     * @param pageDisplay
     */
    public void setPageDisplay(Constants.PageDisplay pageDisplay) {
        _readerSettings.setPageDisplay(pageDisplay);
    }

    /**
     * Return if this document has to take in account the fade transition.
     * 
     */
    public boolean hasFadeTransitionEnable() {
        // Fading between pages is enabled only for the Mag document type.
        return (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    /**
     * get the Page Display
     */
    public Constants.PageDisplay getPageDisplay() {
        return _readerSettings.getPageDisplay();
    }

    /**
     * Can the user zoom on this publication ?
     * 
     * @return
     */
    public boolean isCanZoom() {
        return _readerSettings.canZoom();
    }

    /**
     * @param canZoom
     *            Can the user zoom on this publication or not ?
     */
    public void setCanZoom(boolean canZoom) {
        _readerSettings.setCanZoom(canZoom);
    }

    /**
     * @param displayGlasspan
     *            Can the user see the glasspan or not ?
     */
    public void setDisplayGlassPan(boolean displayGlasspan) {
        _readerSettings.setDisplayGlasspan(displayGlasspan);
    }

    public boolean displayGlassPan() {
        return _readerSettings.displayGlassPan();
    }

    /**
     * Get the max zooming factor
     * 
     * @return
     */
    public float getZoomMax() {
        return _readerSettings.getZoomMax();
    }

    /**
     * Set the max zooming factor
     * 
     * @param zoomMax
     */
    public void setZoomMax(float zoomMax) {
        _readerSettings.setZoomMax(zoomMax);
    }

    /**
     * Is reading mode from right to Left.
     * 
     * @return true if right to Left.
     */
    public boolean isRightToLeftMode() {
        return _rightToLeftMode;
    }

    /**
     * Set Right to left mode.
     * 
     * @param rightToLeftMode
     */
    public void setRightToLeftMode(boolean rightToLeftMode) {
        this._rightToLeftMode = rightToLeftMode;
    }

    public void setSummaryArticle(Article article) {
        _summaryArticle = article;
    }

    public Article getSummaryArticle() {
        return _summaryArticle;
    }

    /**
     * Set single snap mode
     * 
     * @param singleSnap
     */
    public void setSingleSnapMode(boolean singleSnap) {
        _readerSettings.setSnapActivated(singleSnap);
    }

    /**
     * Is single snap mode.
     * 
     * @return true if snap is activated.
     */
    public boolean isSingleSnapMode() {
        return _readerSettings.isSnapActivated();
    }

    /**
     * Set the status of Subl Layout Scroll Bars.
     * 
     * @param subLayoutScrollBarsEnable
     */
    public void setSubLayoutScrollBarsEnable(boolean subLayoutScrollBarsEnable) {
        _readerSettings.setSubLayoutScrollBarsEnable(subLayoutScrollBarsEnable);
    }

    /**
     * Is Subl Layout Scroll Bars is enabled.
     * 
     * @return true if is enabled
     */
    public boolean isSubLayoutScrollBarsEnable() {
        return _readerSettings.isSubLayoutScrollBarsEnable();
    }

    /**
     * Set the status of Sub Layout Scroll Bars always visible.
     * 
     * @param subLayoutScrollBarsAlwaysVisible
     */
    public void setSubLayoutScrollBarsAlwaysVisible(boolean subLayoutScrollBarsAlwaysVisible) {
        _readerSettings.setSubLayoutScrollBarsAlwaysVisible(subLayoutScrollBarsAlwaysVisible);
    }

    /**
     * Is Subl Layout Scroll Bars is alway visible.
     * 
     * @return true if is alway visible
     */
    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _readerSettings.isSubLayoutScrollBarsAlwaysVisible();
    }

    /**
     * Set the document description.
     * 
     * @param description
     */
    public void setDocumentDescription(AVEDocumentDescription description) {
        _documentDescription = description;
    }

    /**
     * Get the document description.
     * 
     * @return AVEDocumentDescription
     */
    public AVEDocumentDescription getDocumentDescription() {
        return _documentDescription;
    }

    /**
     * Set the _documentType.
     * 
     * @param documentType
     *            the _documentType to set.
     */
    public void setDocumentType(Constants.AVEDocumentType documentType) {
        _readerSettings.setDocumentType(documentType);
        // Choosing the type also overwrites the page display (smart fill for Mag, default
        // otherwise), so any setPageDisplay call must come after this to take effect.
        if (documentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            _readerSettings.setPageDisplay(Constants.PageDisplay.PageDisplaySmartFill);
        } else {
            _readerSettings.setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
        }
    }

    /**
     * Get the _documentType.
     * 
     * @return Returns the _documentType.
     */
    public Constants.AVEDocumentType getDocumentType() {
        return _readerSettings.getDocumentType();
    }

    /**
     * Return the number total of pages.
     * 
     * @return int
     */
    public int getNbrTotalPages() {
        // The counter is reset on every call, so the check below always passes and the total is
        // recomputed from the current articles each time.
        _nbrPages = 0;
        if (_nbrPages == 0) {
            for (Article article : _articles) {
                _nbrPages += article.getNbrTotalPages();
            }
        }
        return _nbrPages;
    }

    /**
     * Return the list of all pages names.
     * 
     * @return List<String>
     */

    public List<String> getPagesNames() {
        // Names are concatenated in article order, with each article contributing its own list as
        // returned by getPagesNames.
        List<String> pagesNames = new ArrayList<String>();
        for (Article article : _articles) {
            pagesNames.addAll(article.getPagesNames());
        }
        return pagesNames;
    }

    /**
     * Return the index of an article inside the articles list.
     * 
     * @param articleId
     *            ID of the article to search in the list
     * @return int index of the article
     */
    public int getIndexForArticle(String articleId) {
        int index = 0;
        for (final Article article : _articles) {
            // Compares each article's ID with equals, so a null articleId never matches and the
            // method returns -1.
            if (article.getID().equals(articleId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Return the page with the specified page ID.
     * 
     * @param pageId
     *            the page ID.
     * @return Page
     */
    public Page getPageWithPageId(Context context, String pageId) {
        Page page = null;
        // The loop keeps going after a hit, so when several articles contain the page ID, the page
        // from the last one is returned; null when none match.
        for (Article article : _articles) {
            Page pageFound = article.getPage(context, pageId);
            if (pageFound != null) {
                page = pageFound;
            }
        }
        return page;
    }

    /**
     * Return the index of the summary. 0 when no summary.
     * 
     * @return int
     */
    public int getIndexForSummaryArticle() {
        // Returns the index of the last summary article. When there is none the result is 0, which
        // cannot be told apart from a summary at index 0.
        int res = 0;
        int index = 0;
        for (final Article article : _articles) {
            if (article.isSummary()) {
                res = index;
            }
            index++;
        }
        return res;
    }

    public Anchor getAnchor(String anchorId) {
        return _anchors.get(anchorId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Set _menuBar
     * 
     * @param menuBar
     *            default menu bar at the document level
     */
    public void setMenuBar(MenuBarDescription menuBar) {
        this._menuBar = menuBar;
    }

    /**
     * Return the default menu bar at _document level.
     * 
     * @return the default menu bar at _document level
     */
    public MenuBarDescription getMenuBar() {
        return _menuBar;
    }

    /**
     * Get the list of _layoutDescriptions.
     * 
     * @return Returns the _layoutDescriptions.
     */
    public Hashtable<String, LayoutDescription> getLayoutDesc() {
        return _layoutDescriptions;
    }

    /**
     * Get a reference Layout description.
     * 
     * @param name
     * @return
     */
    public LayoutDescription getLayoutDesc(String name) {
        return _layoutDescriptions.get(name);
    }

    /**
     * Add the specified layout description to document.
     * 
     * @param description
     *            LayoutDescription to add to this document.
     */
    public void addLayoutDesc(LayoutDescription description) {
        // Descriptions are keyed by their id, so adding one with an existing id replaces the
        // earlier description.
        _layoutDescriptions.put(description.getId(), description);
    }

    /**
     * Returns a new Layout object set with the default layout.
     * 
     * @return
     */
    public Layout createDefaultLayout() {
        // The default description is created and registered on the first call and reused
        // afterwards, but each call wraps it in a new Layout.
        String key = "defaultLayout";
        LayoutDescription defaultLayout = _layoutDescriptions.get(key);
        if (defaultLayout == null) {
            defaultLayout = new LayoutDescription(key);
            defaultLayout.setOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
            _layoutDescriptions.put(defaultLayout.getId(), defaultLayout);
        }
        return new Layout(defaultLayout);
    }

    /**
     * Get the layout description to display.
     * 
     * @return LayoutDescription the layout description to display.
     */
    public LayoutDescription getLayout(LayoutDescription refLayout) {

        LayoutDescription targetLayout = null;

        // refLayout must be non-null; only its id is used, to look up this document's own
        // description with that id.
        targetLayout = _layoutDescriptions.get(refLayout.getId());
        if (targetLayout == null) {

            // No description with this id: fall back to the first one.
            Enumeration<String> keys;
            // Hashtable enumeration follows hash order, not insertion order, so the fallback
            // description is an arbitrary one. It expects the table to hold at least one
            // description.
            keys = _layoutDescriptions.keys();
            targetLayout = _layoutDescriptions.get(keys.nextElement());
        }
        return targetLayout;
    }

    /**
     * Get the best layout description in context.
     * 
     * @return LayoutDescription the layout description to display.
     */
    public LayoutDescription getBestLayout(Context context) {

        // Any orientation other than portrait, including landscape and undefined, is treated as
        // horizontal.
        int currentOrientation = context.getResources().getConfiguration().orientation;

        // Default orientation = LAYOUT_ORIENTATION_HORIZONTAL.
        int layoutOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;

        // Is the current orientation portrait?
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        }

        // Search the reference layout corresponding with the orientation given.
        LayoutDescription targetLayout = findRefLayoutByOrientation(layoutOrientation);
        // Search order: a description matching the device orientation, then one with undefined
        // orientation, then any description at all.
        if (targetLayout == null) {
            // Is there a reference layout without orientation?
            targetLayout = findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        if (targetLayout == null) {
            // Fall back to the first layout description.
            Enumeration<String> keys = _layoutDescriptions.keys();
            // As in getLayout, the final fallback takes whichever key the Hashtable enumerates
            // first, and it expects a non-empty table.
            targetLayout = _layoutDescriptions.get(keys.nextElement());
        }
        return targetLayout;
    }

    private LayoutDescription findRefLayoutByOrientation(int orientation) {
        LayoutDescription refLayout = null;
        Enumeration<String> keys = _layoutDescriptions.keys();
        while (keys.hasMoreElements()) {

            String key = keys.nextElement();
            // Keeps the last matching description in enumeration order, or null when none matches,
            // so with duplicate orientations the choice is not defined by insertion order.
            refLayout = _layoutDescriptions.get(key).getOrientation() == orientation ? _layoutDescriptions.get(key) : refLayout;
        }
        return refLayout;
    }

    public boolean isAvailableHLayout() {

        boolean res = false;

        Enumeration<String> keys = _layoutDescriptions.keys();
        while (keys.hasMoreElements()) {

            String key = keys.nextElement();

            // A description with undefined orientation also counts as horizontal. Once res is true
            // it stays true for the rest of the loop.
            res = ((_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
                    || (_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED)) ? true : res;
        }

        return res;
    }

    public boolean isAvailableVLayout() {

        boolean res = false;

        Enumeration<String> keys = _layoutDescriptions.keys();
        while (keys.hasMoreElements()) {

            String key = keys.nextElement();

            // Same rule as isAvailableHLayout, but for vertical descriptions; a description with
            // undefined orientation satisfies both checks.
            res = ((_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
                    || (_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED)) ? true : res;
        }

        return res;
    }

    /**
     * Parse all Article/Layout/Page/Component to find the LayoutElementDescription with the given ID
     * 
     * @return LayoutElementDescription
     */
    public LayoutElementDescription findLayoutElementDescriptionByID(String layoutId) {
        LayoutElementDescription res = null;
        // A null ID returns null at once instead of matching elements whose ID is null.
        if (layoutId == null) {
            return null;
        }
        List<Layout> currentLayouts;
        List<Page> currentPages;
        List<LayoutElementDescription> currentLayoutElements;
        for (Article article : _articles) {
            currentLayouts = article.getLayouts();
            for (Layout layout : currentLayouts) {
                currentPages = layout.getPages();
                for (Page page : currentPages) {
                    currentLayoutElements = page.getLayoutElements();
                    for (LayoutElementDescription element : currentLayoutElements) {
                        // Elements with a null ID are skipped. The search does not stop at a hit,
                        // so the last matching element across all articles, layouts and pages is
                        // returned.
                        if (element.getID() != null && element.getID().equals(layoutId)) {
                            res = element;
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Parse all Article/Layout/Page/Component to find the LayoutElementDescription with the given ID
     * 
     * @return LayoutElementDescription
     */
    public List<LayoutElementDescription> findLayoutElementDescriptionByIDInAllLayouts(String layoutId) {

        List<LayoutElementDescription> res = new ArrayList<LayoutElementDescription>();
        // A null ID yields an empty list rather than null.
        if (layoutId == null) {
            return res;
        }
        List<Layout> currentLayouts;
        List<Page> currentPages;
        List<LayoutElementDescription> currentLayoutElements;
        for (Article article : _articles) {
            currentLayouts = article.getLayouts();
            for (Layout layout : currentLayouts) {
                currentPages = layout.getPages();
                for (Page page : currentPages) {
                    currentLayoutElements = page.getLayoutElements();
                    for (LayoutElementDescription element : currentLayoutElements) {
                        // layoutId.equals tolerates elements with a null ID. Matches are collected
                        // in article, layout and page order.
                        if (layoutId.equals(element.getID())) {
                            res.add(element);
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Has two dimension.
     * 
     * @return the _hasTwoDimensions
     */
    public boolean hasTwoDimension() {

        // The flag is computed only once; articles or layouts added after the first call do not
        // change the cached answer.
        if (_hasTwoDimensions == null) {
            _hasTwoDimensions = Boolean.FALSE;
            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {

                    // The document counts as two-dimensional as soon as any layout holds more than
                    // one page.
                    if (layout.getPages().size() > 1) {
                        _hasTwoDimensions = Boolean.TRUE;
                        // The break leaves only the layout loop; the article loop continues, but
                        // the flag cannot return to FALSE.
                        break;
                    }
                }
            }
        }
        return _hasTwoDimensions;
    }

    public void setSwipeEnabled(boolean enable) {
        _swipeEnabled = enable;
    }

    public boolean isSwipeEnabled() {
        return _swipeEnabled;
    }

    public void setPagingMode(int pageMode) {
        _readerSettings.setPagingMode(pageMode);
    }

    public int getPagingMode() {
        return _readerSettings.getPagingMode();
    }

    public void setSaveLastPageRead(boolean save) {
        _saveLastPageRead = Boolean.valueOf(save);
    }

    public boolean isLastPageReadSaved() {
        // Unboxes the stored Boolean; the constructor sets it to TRUE and the setter always stores
        // a non-null value.
        return _saveLastPageRead;
    }

    public void setSaveArticleSession(boolean save) {
        _saveArticleSession = Boolean.valueOf(save);
    }

    public boolean isArticleSessionSaved() {
        return _saveArticleSession;
    }

    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }

    public void setPageSettings(ReaderSettings pageSettings) {
        // Replaces the whole settings object. _reflowSettings is not updated, so getReflowSettings
        // keeps returning the object it held before.
        _readerSettings = pageSettings;
    }

    public void setStatsSettings(List<StatSettings> statsSettings) {
        _statsSettings = statsSettings;
    }

    public List<StatSettings> getStatsSettings() {
        return _statsSettings;
    }

    /**
     * Resolves a file source to a usable path or URL, or returns null when the source is null or
     * has an empty relative path. Example: with document path /doc and a File source img/a.png,
     * the result is /doc/img/a.png.
     */
    public String getPathForFileSource(FileSource fileSource) {
        String wwwPath = null;
        if (fileSource != null && !TextUtils.isEmpty(fileSource.getRelativePath())) {
            if (fileSource.getType() == Constants.FileSourceType.File) {
                wwwPath = _documentPath + File.separator + fileSource.getRelativePath();
            } else if (fileSource.getType() == Constants.FileSourceType.MediaList) {
                // For MediaList sources the relative path is a key into the media table; an
                // unknown key leaves the result null.
                Media media = getMedias().get(fileSource.getRelativePath());
                if (media != null) {
                    wwwPath = media.getFileForDefaultLocale();
                    // Media files that are already absolute http or https URLs are returned
                    // unchanged; any other value is treated as relative to the document folder.
                    if (!wwwPath.startsWith("http://") && !wwwPath.startsWith("https://")) {
                        wwwPath = _documentPath + File.separator + wwwPath;
                    }
                }
            } else if (fileSource.getType() == Constants.FileSourceType.URL && (fileSource.getRelativePath().startsWith("http://")
                    || fileSource.getRelativePath().startsWith("https://"))) {
                wwwPath = fileSource.getRelativePath();
            } else {
                wwwPath = _documentPath + File.separator + fileSource.getRelativePath();
            }
        }

        return wwwPath;
    }

    public void add(Article article) {
        _articles.add(article);
    }

    /**
     * Create a Unique id for layout
     * 
     * @return String
     */
    public synchronized String createUniqueId() {
        // The counter starts at 0, so the first ID is "1". IDs are unique only within this
        // document instance.
        return Integer.toString(_idGenerator.incrementAndGet());
    }

    public Article getArticle(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < _articles.size()) {
            return _articles.get(index);
        } else {
            return null;
        }
    }

    public Page getPage(Context context, int articleIndex, int pageIndex) {
        Page page = null;
        Article article = getArticle(articleIndex);
        if (article != null) {
            // Returns null when the article index is out of range; otherwise the result depends on
            // the article's own page lookup.
            page = article.getPage(context, pageIndex);
        }

        return page;
    }

    public Map<String, Spread> getScenes() {
        return _scenes;
    }

    public Map<String, Constants.Rect> getSceneRect() {
        return _sceneRects;
    }

    public Map<String, String> getSceneType() {
        return _sceneType;
    }

    public void setScenes(Map<String, Spread> scenes) {
        // Merges into the existing table instead of replacing it, so earlier scenes remain and
        // entries with the same key are overwritten.
        _scenes.putAll(scenes);
    }

    public void setSceneRect(Map<String, Constants.Rect> sceneRects) {
        // Merges in the same way as setScenes, and keys are expected to be the same scene IDs.
        _sceneRects.putAll(sceneRects);
    }

    public void setSceneType(Map<String, String> sceneType) {
        _sceneType.putAll(sceneType);
    }

    /**
     * Adds the part.
     * 
     * @param name
     *            the name
     * @param page
     *            the page
     */
    public void addPart(final String name, final Page page) {
        // Null or empty part names are ignored. Pages are appended in call order, and the same
        // page may be added more than once.
        if (!TextUtils.isEmpty(name)) {
            List<Page> list = _parts.get(name);
            if (list == null) {
                list = new ArrayList<Page>();
                _parts.put(name, list);
            }
            list.add(page);
        }
    }

    /**
     * Gets the part.
     * 
     * @param name
     *            the name
     * @return the part
     */
    public List<Page> getPart(final String name) {
        // Returns null for a part that was never added, not an empty list.
        return _parts.get(name);
    }

    /**
     * Returns the current reflow settings
     * 
     * @return ReflowSettings: the current reflow settings
     */
    public ReflowSettings getReflowSettings() {
        return _reflowSettings;
    }

    /**
     * Update the reflow settings with the given ones
     * 
     * @param reflowSettings: The new reflow settings to apply
     */
    public void setReflowSettings(ReflowSettings reflowSettings) {
        // Replaces only this field; the ReaderSettings object keeps the reflow settings that were
        // attached to it in the constructor.
        _reflowSettings = reflowSettings;
    }

    public String getTocPath() {
        return _tocPath;
    }

    public void setTocPath(String tocPath) {
        this._tocPath = tocPath;
    }

    public void setTocContent(TocContent tocContent) {
        this._tocContent = tocContent;
    }

    public TocContent getTocContent() {
        return _tocContent;
    }

    /**
     * @return the parts
     */
    public Map<String, List<Page>> getParts() {
        return _parts;
    }

    public AVEDocumentStatus getDocumentStatus() {
        return _documentStatus;
    }

    /**
     * Allow to change the internal status.
     */
    public void setDocumentStatus(AVEDocumentStatus documentStatus) {
        // Replaces the status created in the field initializer, which was built with this
        // document.
        this._documentStatus = documentStatus;
    }

    public AVEGallery getGallery() {
        return _gallery;
    }

    public void setGallery(AVEGallery gallery) {
        this._gallery = gallery;
    }

    public Map<String, Point> getLayoutElementByPage() {
        return _layoutElementByPage;
    }

    public void setLayoutElementByPage(Map<String, Point> layoutElementByPage) {
        this._layoutElementByPage = layoutElementByPage;
    }

    public void setPageCaptionSummary(Constants.PageCaptionSummary pageCaptionSummary) {
        _readerSettings.setPageCaptionSummary(pageCaptionSummary);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path and the articles are written, in the order the Parcel constructor reads
        // them. Articles must be parcelable, or writeList fails.
        dest.writeString(_documentPath);
        dest.writeList(_articles);

    }

    public String getSearchDBPath() {

        // Both search database paths are built with a literal "/" rather than File.separator; the
        // local variant is a hidden file with a leading dot.
        return getDocumentPath() + "/search.db";
    }

    public String getLocalSearchDBPath() {

        return getDocumentPath() + "/.search.db";
    }

    public boolean hasSearchIndexDB() {

        File zaveSearchDB = new File(getSearchDBPath());
        File localSearchDB = new File(getLocalSearchDBPath());

        // True when either database file exists; the two methods below check each file on its own.
        return (zaveSearchDB.exists() || localSearchDB.exists());
    }

    public boolean hasZaveSearchIndexDB() {

        File zaveSearchDB = new File(getSearchDBPath());

        return zaveSearchDB.exists();
    }

    public boolean hasLocalSearchIndexDB() {

        File localSearchDB = new File(getLocalSearchDBPath());

        return localSearchDB.exists();
    }
    
    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }
    
    public String getIssueId() {
        return this._issueId;
    }
    
    public void setTitleId(String titleId) {
        this._titleId = titleId;
    }
    
    public String getTitleId() {
        return this._titleId;
    }
}
