package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A page of a reader document: file paths, layout elements, markers, layout descriptions and
 * display settings, plus a PageStatus that tracks how many of its layout elements are loaded.
 * Parcelable, though only part of its state goes into a parcel.
 */
public class Page implements Parcelable {

    /**
     * MODE_* values are for setPageContentMode and POSITION_* values for setAlignmentPosition. The
     * -1 values mean "not set"; a new page starts with MODE_FILL_WITH_SCROLL and
     * POSITION_UNSPECIFIED.
     */
    public static final int MODE_UNSPECIFIED = -1;
    public static final int POSITION_UNSPECIFIED = -1;
    public static final int MODE_FILL_WITH_SCROLL = 0;
    public static final int MODE_FILL_WITHOUT_SCROLL = 1;
    public static final int MODE_FIT = 2;
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_MIDDLE_LEFT = 3;
    public static final int POSITION_MIDDLE_CENTER = 4;
    public static final int POSITION_MIDDLE_RIGHT = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_BOTTOM_CENTER = 7;
    public static final int POSITION_BOTTOM_RIGHT = 8;
    /**
     * The type Page transition.
     */
    private PageTransition _transition;
    /**
     * The index.
     */
    protected String _index;

    /**
     * The fileName.
     */
    protected String _fileName;

    /**
     * The preview file path.
     */
    protected String _previewFilePath;

    /**
     * The name.
     */
    protected String _name;

    /**
     * The thumbnail file path.
     */
    protected String _thumbnailFilePath;

    /**
     * The background color.
     */
    protected String _backgroundColor;

    /**
     * The layout elements.
     */
    protected List<LayoutElementDescription> _layoutElements;
    
    /**
     * The background elements in page. Elements in background are not compute for progression
     */
    protected List<LayoutElementDescription> _backgroundElements;

    /**
     * The reading motions.
     */
    protected List<ReadingMotion> _readingMotions;

    /**
     * The size of the page.
     */
    protected Constants.Size _size;

    /**
     * The index in a pdf.
     */
    protected int _indexInPDF;
    
    /**
     * The page identifier on the pdf
     */
    protected String _pageIndex;

    /**
     * The id of the associated article
     */
    protected String _parentArticleID;

    /**
     * Article index
     */
    private int _articleIndex;

    /**
     * Index of the page in the current article.
     */
    private int _indexInArticle;

    /**
     * The stat tag.
     */
    protected String _statTag;
    /**
     * The tag.
     */
    protected Object _tag;
    /**
     * The parent layout.
     */
    protected Layout _parentLayout;

    /**
     * page has a preview
     */
    private boolean _hasPreview;
    
    /**
     * Resource for this page
     */
    private String _resource;

    /**
     * Resource final directory
     */
    private String _resourcesPath;

    /**
     * Original scale of the page
     */
    private float _originalScale;
    
    /**
     * whether scale is autorized
     */
    private boolean _isAutorizeScale = true;

    /**
     * Alignment position
     */
    private int _alignmentPosition;
    
    private int _pageContentMode;
    
    private List<LEMarkerDescription> _markers;

    /**
     * The status management.
     */
    private PageStatus _pageStatus;

    /**
     * Stays null until setLayoutDescriptions is called; getBestLayout and
     * findRefLayoutByOrientation dereference it without a check.
     */
    private Hashtable<String, LayoutDescription> _layoutDescriptions;

    private ReaderSettings _readerSettings;
    
    private boolean _hasConcatPreview;
    
    protected String _id;

    /**
     * Constructor.
     */
    public Page() {
    	// Placeholder parent ID; it is kept until setParentArticleID is called.
    	this._parentArticleID = "No Parent Article";
    	this._indexInPDF = 0;
    	
    	this._pageContentMode = Page.MODE_FILL_WITH_SCROLL;
    	this._alignmentPosition = Page.POSITION_UNSPECIFIED;

        // The status is built with this page as the source of its property change events, so
        // listeners see the Page as the event source.
        this._pageStatus = new PageStatus(this);
        this._transition = new PageTransition();
        this._layoutElements = new ArrayList<LayoutElementDescription>();
        this._backgroundElements = new ArrayList<LayoutElementDescription>();
        this._readingMotions = new ArrayList<ReadingMotion>();
        this._markers = new ArrayList<LEMarkerDescription>();
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together.
     * Any exception stops reading and leaves the remaining parcelled fields at their defaults.
     * Status, transition, markers, reading motions and background elements are not in the parcel
     * and start empty on a page read from a parcel.
     */
    protected Page(Parcel in) {
        this._pageStatus = new PageStatus(this);
        this._transition = new PageTransition();
        this._layoutElements = new ArrayList<LayoutElementDescription>();
        this._backgroundElements = new ArrayList<LayoutElementDescription>();
        this._readingMotions = new ArrayList<ReadingMotion>();
        this._markers = new ArrayList<LEMarkerDescription>();
        try {
            _id = in.readString();
            _index = in.readString();
            _parentArticleID = in.readString();
            _fileName = in.readString();
            _previewFilePath = in.readString();
            _name = in.readString();
            _thumbnailFilePath = in.readString();
            _backgroundColor = in.readString();
            _layoutElements = (List<LayoutElementDescription>) in.readSerializable();
            _size = in.readParcelable(Constants.Size.class.getClassLoader());
            _indexInPDF = in.readInt();
            _pageIndex = in.readString();
            _articleIndex = in.readInt();
            _indexInArticle = in.readInt();
            _resource = in.readString();
            _resourcesPath = in.readString();
        } catch (Exception e) {
        }

    }

    /**
     * Shallow copy: lists, layout descriptions, the status object and the transition are shared
     * with the source page, so changes through either page show in both. _isAutorizeScale is not
     * copied and stays true.
     */
    public Page(Page page) {
        this._id = page._id;
        this._index = page._index;
        this._parentArticleID = page._parentArticleID;
        this._fileName = page._fileName;
        this._previewFilePath = page._previewFilePath;
        this._name = page._name;
        this._thumbnailFilePath = page._thumbnailFilePath;
        this._backgroundColor = page._backgroundColor;
        this._layoutElements = page._layoutElements;
        this._layoutDescriptions = page._layoutDescriptions;
        this._backgroundElements = page._backgroundElements;
        this._readingMotions = page._readingMotions;
        this._size = page._size;
        this._indexInPDF = page._indexInPDF;
        this._pageIndex = page._pageIndex;
        this._statTag = page._statTag;
        this._tag = page._tag;
        this._parentLayout = page._parentLayout;
        this._articleIndex = page._articleIndex;
        this._indexInArticle = page._indexInArticle;
        this._pageStatus = page._pageStatus;
        this._hasPreview = page._hasPreview;
        this._resource = page._resource;
        this._resourcesPath = page._resourcesPath;
        this._originalScale = page._originalScale;
        this._alignmentPosition = page._alignmentPosition;
        this._pageContentMode = page._pageContentMode;
        this._transition = page._transition;
        this._markers = page._markers;
        this._readerSettings = page._readerSettings;
        this._hasConcatPreview = page._hasConcatPreview;
    }

    /**
     * Gets the transition.
     *
     * @return the transition
     */
    public PageTransition getTransition() {
        return _transition;
    }

    /**
     * Sets the transition.
     *
     * @param transition the transition
     */
    public void setTransition(PageTransition transition) {
        this._transition = transition;
    }

    /**
     * Gets the index.
     *
     * @return the index
     */
    public String getIndex() {
        return _index;
    }

    /**
     * Sets the index.
     *
     * @param index the index
     */
    public void setIndex(String index) {
        this._index = index;
    }

    /**
     * Set the ID of the parent article
     *
     * @param ID the parent article ID
     */
    public void setParentArticleID(String ID) {
        _parentArticleID = ID;
    }

    /**
     * Get the ID of the parent article
     *
     * @return the parent article ID
     */
    public String getParentArticleID() {
        return _parentArticleID;
    }

    /**
     * Gets the file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return _fileName;
    }

    /**
     * Sets the file name.
     *
     * @param fileName the file name
     */
    public void setFileName(String fileName) {
        this._fileName = fileName;
    }

    /**
     * Gets the preview file path.
     *
     * @return the preview file path
     */
    public String getPreviewFilePath() {
        return _previewFilePath;
    }

    /**
     * Sets the preview file path.
     *
     * @param previewFilePath the preview file path
     */
    public void setPreviewFilePath(String previewFilePath) {
        this._previewFilePath = previewFilePath;
    }

    /**
     * Gets the name of the page.
     *
     * @return the page name
     */
    public String getName() {
        return this._name;
    }

    /**
     * Sets the name of the page.
     *
     * @param name the new name of the page
     */
    public void setName(String name) {
        this._name = name;
    }

    /**
     * Gets the thumbnail file path.
     *
     * @return the thumbnail file path
     */
    public String getThumbnailFilePath() {
        return _thumbnailFilePath;
    }

    /**
     * Sets the thumbnail file path.
     *
     * @param thumbnailFilePath the thumbnail file path
     */
    public void setThumbnailFilePath(String thumbnailFilePath) {
        this._thumbnailFilePath = thumbnailFilePath;
    }

    /**
     * Gets the background color.
     *
     * @return the background color
     */
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Sets the background color.
     *
     * @param backgroundColor the background color
     */
    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Gets the size.
     *
     * @return the size
     */
    public Constants.Size getSize() {
        return _size;
    }

    /**
     * Sets the size.
     *
     * @param size the size
     */
    public void setSize(Constants.Size size) {
        this._size = size;
    }

    /**
     * Gets the index in pdf.
     *
     * @return the index in pdf
     */
    public int getIndexInPDF() {
        return _indexInPDF;
    }

    /**
     * Sets the index in pdf.
     *
     * @param indexInPDF the index in pdf
     */
    public void setIndexInPDF(int indexInPDF) {
        this._indexInPDF = indexInPDF;
    }

    /**
     * Gets the Page index in pdf.
     *
     * @return the Page index in pdf
     */
    public String getPageIndex() {
        return _pageIndex;
    }

    /**
     * Sets the Page index in pdf.
     *
     * @param pageIndex the pageIndex
     */
    public void setPageIndex(String pageIndex) {
        this._pageIndex = pageIndex;
    }

    /**
     * Sets the article index.
     *
     * @param articleIndex the article index
     */
    public void setArticleIndex(int articleIndex) {
        _articleIndex = articleIndex;
    }

    /**
     * Gets the article index.
     *
     * @return the article index
     */
    public int getArticleIndex() {
        return _articleIndex;
    }

    /**
     * Sets the index of the page in the current article.
     *
     * @param indexInArticle
     */
    public void setIndexInArticle(int indexInArticle) {
        _indexInArticle = indexInArticle;
    }

    /**
     * Gets index of the page in the current article.
     *
     * @return the index of the page in the current article
     */
    public int getIndexInArticle() {
        return _indexInArticle;
    }

    /**
     * Gets the stat tag.
     *
     * @return the stat tag
     */
    public String getStatTag() {
        return _statTag;
    }

    /**
     * Sets the stat tag.
     *
     * @param statTag the stat tag
     */
    public void setStatTag(String statTag) {
        this._statTag = statTag;
    }

    /**
     * Gets the tag.
     *
     * @return the tag
     */
    public Object getTag() {
        return _tag;
    }

    /**
     * Sets the tag.
     *
     * @param tag the tag
     */
    public void setTag(Object tag) {
        this._tag = tag;
    }

    /**
     * Sets the layout elements.
     *
     * @param layoutElements the layout elements
     */
    public void setLayoutElements(ArrayList<LayoutElementDescription> layoutElements) {
        this._layoutElements = layoutElements;
    }

    /**
     * Gets the layout elements.
     *
     * @return the layout elements
     */
    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }

    /**
     * Gets the reading motions.
     *
     * @return the reading motions
     */
    public List<ReadingMotion> getReadingMotions() {
        return _readingMotions;
    }

    /**
     * Sets the reading motions.
     *
     * @param readingMotions the reading motions
     */
    public void setReadingMotions(ArrayList<ReadingMotion> readingMotions) {
        this._readingMotions = readingMotions;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The "id" label prints _index, not _id.
        return "\nPage [id=" + _index + ", fileName=" + _fileName + ", preview="
                + _previewFilePath + ", name=" + _name + ", thumbnail=" + _thumbnailFilePath
                + ", backgroundColor=" + _backgroundColor + ", layoutElements=" + _layoutElements
                + ", readingMotions=" + _readingMotions + ", size=" + _size + ", indexInPDF="
                + _indexInPDF + "]\n";
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public Page clone() {
        // Unlike the copy constructor, this copies the element, reading motion and marker lists
        // into new ArrayLists (the elements themselves are shared) and clones the size. The status
        // and reader settings stay shared, and the other fields keep the defaults of a new Page.
        // The casts throw ClassCastException if a list was set to a List that is not an ArrayList.
        Page page = new Page();
        page._index = this._index;
        page._backgroundColor = this._backgroundColor;
        page._fileName = this._fileName;
        page._indexInPDF = this._indexInPDF;
        page._name = this._name;
        page._previewFilePath = this._previewFilePath;
        page._thumbnailFilePath = this._thumbnailFilePath;
        page._readerSettings = this._readerSettings;
        page._pageStatus = this._pageStatus;
        if (this._size != null)
            page._size = this._size.clone();

        if (this._layoutElements != null)
            page._layoutElements = (ArrayList<LayoutElementDescription>) ((ArrayList<LayoutElementDescription>) this._layoutElements)
                    .clone();
        if (this._readingMotions != null)
            page._readingMotions = (ArrayList<ReadingMotion>) ((ArrayList<ReadingMotion>) this._readingMotions)
                    .clone();
        
        if (this._markers != null)
        	page._markers = (ArrayList<LEMarkerDescription>) ((ArrayList<LEMarkerDescription>) this._markers)
        		.clone();
        return page;
    }

    /**
     * Get the first layout element that is an LEPDFDescription.
     *
     * @return the first LEPDFDescription, or null if there is none
     */

    public LEPDFDescription getFirstLEPDF() {
        // Returns the first LEPDFDescription in list order, or null when there is none. Throws
        // NullPointerException if the element list is null, which can happen after reading from a
        // parcel.
        boolean hasMatchingType = false;
        LEPDFDescription layoutelement = null;
        for (int i = 0; hasMatchingType == false && i < _layoutElements.size(); i++) {
            LayoutElementDescription currentLE = this._layoutElements.get(i);
            if (currentLE instanceof LEPDFDescription) {
                if (hasMatchingType == false) {
                    layoutelement = (LEPDFDescription) currentLE;
                    hasMatchingType = true;
                }
            }
        }
        return layoutelement;
    }

    public void setId(String id) {
        this._id = id;
    }
    
    public String getId() {
        return _id;
    }

    public Layout getParentLayout() {
        return this._parentLayout;
    }

    public void setParentLayout(Layout layout) {
        this._parentLayout = layout;
    }
    /**
     * Takes all the markers that are on this page
     * @param markers all the markers the page contains
     */
    public void setMarkers(List<LEMarkerDescription> markers) {
    	_markers = markers;
    }
    /**
     * Return all the markers the page contains
     * @return all the markers the page contains
     */
    public List<LEMarkerDescription> getMarkers() {
    	return _markers;
    }
    
    /**
     * Add a marker on the page
     * @param marker The new marker to add
     */
    public void addMarker(LEMarkerDescription marker) {
    	this._markers.add(marker);
    }

    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }

    public void setReaderSettings(ReaderSettings readerSettings) {
        _readerSettings = readerSettings;
    }

    /**
     * Gets the page status.
     *
     * @return the page status
     */
    public PageStatus getStatus() {
        return this._pageStatus;
    }

    /**
     * Register layout property changed.
     *
     * @param layoutElementDecription
     *            the layout element decription
     */
    private void registerLayoutPropertyChanged(LayoutElementDescription layoutElementDecription) {

        // Keeps the page's loaded counter in step with this element. A move to Loaded increments
        // it. Any other move decrements it unless the old state was None, so an element that never
        // loaded cannot lower the count.
        layoutElementDecription.getStatus().addPropertyChangeListener(
                LayoutElementStatus.Properties.STATE.toString(), new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        Status.LoadState newState = (Status.LoadState) e.getNewValue();
                        Status.LoadState oldState = (Status.LoadState) e.getOldValue();

                        if (newState == Status.LoadState.Loaded) {
                            Page.this.getStatus().incrLELoaded();
                        } else {
                            if (oldState != Status.LoadState.None) {
                                Page.this.getStatus().decrLELoaded();
                            }
                        }
                    }
                });

        // Adds the change in element memory to the page total. Example: if the element goes from
        // 100 to 250, the page total grows by 150. An old or new value that is null causes a
        // NullPointerException when unboxed.
        layoutElementDecription.getStatus().addPropertyChangeListener(
                LayoutElementStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent e) {
                        Long newValue = (Long) e.getNewValue();
                        Long oldValue = (Long) e.getOldValue();

                        long totalSize = Page.this.getStatus().getMemorySize();
                        totalSize += (newValue - oldValue);

                        Page.this.getStatus().setMemorySize(totalSize);
                    }
                });
    }

    /**
     * Adds the layout description.
     *
     * @param index
     *            the index
     * @param layoutElementDecription
     *            the layout element decription
     */
    public void add(int index, LayoutElementDescription layoutElementDecription) {
        // The parent is set and the listeners are registered only through add(...). Elements
        // passed to setLayoutElements get neither, so their loads are not counted.
        layoutElementDecription.setParentPage(this);
        this._layoutElements.add(index, layoutElementDecription);

        registerLayoutPropertyChanged(layoutElementDecription);
    }

    /**
     * Adds the layout description.
     *
     * @param layoutElementDecription
     *            the layout element decription
     */
    public void add(LayoutElementDescription layoutElementDecription) {
        layoutElementDecription.setParentPage(this);
        this._layoutElements.add(layoutElementDecription);

        registerLayoutPropertyChanged(layoutElementDecription);
    }

    public boolean hasPreview() {
        return _hasPreview;
    }

    /**
     * Set if the page has a preview or not
     *
     * @param display
     */
    public void setHasPreview(boolean display) {
        this._hasPreview = display;
    }

    public String getResourceName() {
        return _resource;
    }

    public void setResourceName(String resource) {
        this._resource = resource;
    }

    public String getResourcesPath() {
        return _resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this._resourcesPath = resourcesPath;
    }

    /**
     * Get the original scale of the page
     *
     * @return the original scale
     */
    public float getOriginalScale() {
        return this._originalScale;
    }

    /**
     * Set the original scale of the page
     *
     * @param originalScale
     */
    public void setOriginalScale(float originalScale) {
        this._originalScale = originalScale;
    }

    /**
     * Activate or not the page scale
     * @param autorize
     */
    public void autorizeScale(boolean autorize) {
        _isAutorizeScale = autorize;
    }
    /**
     * Is Scale is autorize on this page
     * @return true if scale is autoriz
     */
    public boolean isAutorizeScale() {
        return _isAutorizeScale;
    }
    
    /**
     * Get alignment position of page
     * @return one of the Page.POSITION_* constants
     */
    public int getAlignmentPosition() {
    	return _alignmentPosition;
    }
    /**
     * Set alignement position of page
     * @param position one of the Page.POSITION_* constants
     */
    public void setAlignmentPosition(int position) {
    	_alignmentPosition = position;
    }

    public int getPageContentMode() {
		return _pageContentMode;
	}

	public void setPageContentMode(int pageContentMode) {
		this._pageContentMode = pageContentMode;
	}

	public Hashtable<String, LayoutDescription> getLayoutDescriptions() {
        return _layoutDescriptions;
    }

    public void setLayoutDescriptions(Hashtable<String, LayoutDescription> layoutDescriptions) {
        this._layoutDescriptions = layoutDescriptions;
    }

    /**
     * Maps the screen orientation to a layout orientation: landscape gives horizontal and portrait
     * gives vertical. Any other value keeps the horizontal default.
     */
    public LayoutDescription getBestLayout(Context context) {

        LayoutDescription bestLayout = null;
        int curentScreenOrientation = context.getResources().getConfiguration().orientation;
        int layoutOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        switch (curentScreenOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                layoutOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                break;
        }

        //search for following layout description
        //1 - layout orientation match screen orientation
        //2 - layout orientation is undefined
        //3 - no layout orientation then first in hashtable

        //try to find layout description using current orientation
        bestLayout = findRefLayoutByOrientation(layoutOrientation);

        //try to find layout description using undefined orientation
        if (bestLayout == null) {
            bestLayout = findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        //if not found, get first one
        if (bestLayout == null) {
            // Last fallback: the first key the Hashtable enumerates, in no defined order. Throws
            // NoSuchElementException if the table is empty.
            Enumeration<String> keys = _layoutDescriptions.keys();
            bestLayout = _layoutDescriptions.get(keys.nextElement());
        }

        return bestLayout;
    }

    /**
     * Scans every entry and keeps the last match, so when several layouts share an orientation the
     * one returned depends on Hashtable order. Returns null if none match.
     */
    public LayoutDescription findRefLayoutByOrientation(int layoutOrientation) {
        Enumeration<String> keys = this._layoutDescriptions.keys();
        LayoutDescription layoutDescription = null;
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            layoutDescription = (this._layoutDescriptions.get(key).getOrientation() == layoutOrientation) ?
                    this._layoutDescriptions.get(key) : layoutDescription;
        }

        return layoutDescription;
    }
    
    public void addBackgroundElement(LayoutElementDescription layoutElementDescription) {
        this._backgroundElements.add(layoutElementDescription);
    }

    public List<LayoutElementDescription> getBackgroundElements() {
        return this._backgroundElements;
    }

    public boolean hasConcatPreview() {
        return _hasConcatPreview;
    }

    public void setHasConcatPreview(boolean hasConcatPreview) {
        this._hasConcatPreview = hasConcatPreview;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the Page(Parcel) constructor. The layout elements go in as
        // Serializable, which requires the list to be an ArrayList.
        out.writeString(this._id);
        out.writeString(this._index);
        out.writeString(this._parentArticleID);
        out.writeString(this._fileName);
        out.writeString(this._previewFilePath);
        out.writeString(this._name);
        out.writeString(this._thumbnailFilePath);
        out.writeString(this._backgroundColor);
        out.writeSerializable((ArrayList<LayoutElementDescription>) this._layoutElements);
        out.writeParcelable(this._size, flags);
        out.writeInt(this._indexInPDF);
        out.writeString(this._pageIndex);
        out.writeInt(this._articleIndex);
        out.writeInt(this._indexInArticle);
        out.writeString(this._resource);
        out.writeString(this._resourcesPath);
    }

    /**
     * Does nothing; fields are restored only by the Page(Parcel) constructor.
     */
    public void readFromParcel(Parcel in) {
    }

    public static final Creator<Page> CREATOR
            = new Creator<Page>() {
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
