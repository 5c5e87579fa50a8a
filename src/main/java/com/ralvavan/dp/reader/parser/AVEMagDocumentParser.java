/*
 * Builds a magazine-type AVEDocument from SAX events on its descriptor. It reads global settings,
 * layout sizes, text styles, and then articles that hold layouts that hold pages. Boolean flags
 * record which section is open, so each start or end tag is acted on only in its section. Any
 * other element inside an open page is handed to a layout element parser from LEParserFactory.
 * That parser receives every start, end and character event until its root tag closes and it
 * reports done. The finished element is then attached to the page and registered with its article
 * and page position. PAGE_INDEX is static, is reset by the constructor, and numbers pages across
 * the whole document.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AVEMagDocumentParser extends AVEDocumentParser {

	private static final boolean DEBUG_ENABLE = false;
	/**
	 * Static, so every instance shares it; each page takes the current value as its document-wide
	 * index before it is incremented.
	 */
	private static int PAGE_INDEX = 0;
	
	/**
	 * True only between infos > layouts, which keeps size declarations apart from the per-article
	 * layouts tracked by _parseLayouts.
	 */
	private boolean _parseLayoutsInfos;
	private boolean _parseTextStyles;
	private boolean _parseArticles;
	private boolean _parseLayouts;
	private boolean _parsePage;
	private Page _currentPage;
	private Article _currentArticle;
	private Layout _currentLayout;
	/**
	 * Local name of the top-level element inside a page that is being delegated, or null between
	 * such elements; its matching end tag ends the delegation.
	 */
	private String _currentLayoutNode;

	private boolean _parsePageTransition = false;
	private PageTransition _currentPageTransition = null;

	/**
	 * Reset when an article or layout starts and incremented when a page ends, so it counts pages
	 * within the current layout.
	 */
	private int _pageIndexInArticle = 0;
	/**
	 * Starts at -1 so that the first article start tag raises it to 0.
	 */
	private int _articleIndex = -1;

	/**
	 * While non-null, startElement, endElement and characters forward to it, and startElement runs
	 * none of the section logic.
	 */
	private LEParser<? extends LayoutElementDescription> _layoutElementParser;

    private boolean _parseInfos = false;
    
    private long _beginTimeParsingLE;
    private long _totalTimeParsingAllLE;

	public AVEMagDocumentParser(Context context, String documentPath) {
		super(context, documentPath);
		PAGE_INDEX = 0;
        _totalTimeParsingAllLE = 0;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// Swipe is the default for both kinds of navigation; articleNavigation and pageNavigation
		// elements later in the stream may replace it.
		_aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SWIPE);
		_aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SWIPE);
		
	}

	@Override
	public int getCurrentArticleIndex() {
		return _articleIndex;
	}

	@Override
	public int getCurrentPageInArticleIndex() {
		return _pageIndexInArticle;
	}

	@Override
	public Page getCurrentPage() {
		return _currentPage;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		if (_layoutElementParser != null) {
			_layoutElementParser.startElement(namespaceURI, localName, qName, atts);
		} else {

            if (localName.equals("infos"))
            {
                _parseInfos = true;

            }
            else if (localName.equals("layoutMode"))
            {
                // Swipe stays enabled when the attribute is absent or exactly "1"; any other
                // value, such as "0", disables it.
                _aveDocument.setSwipeEnabled( (atts.getValue("swipeEnabled") == null) || (atts.getValue("swipeEnabled").contentEquals("1")) );

                // A mode other than "columned" or "linear" leaves the paging mode unchanged.
                if (atts.getValue("mode")!=null){
                    if (atts.getValue("mode").contentEquals("columned")) {
                        _aveDocument.setPagingMode(AVEDocument.PAGING_MODE_COLUMNED);
                    }
                    if (atts.getValue("mode").contentEquals("linear")) {
                        _aveDocument.setPagingMode(AVEDocument.PAGING_MODE_LINEAR);
                    }
                }

                // ReaderConfig.forceRightToLeft turns right-to-left on whatever the attribute
                // says.
                _aveDocument.setRightToLeftMode(Constants.parseBoolean(atts.getValue("rightToLeft")) || ReaderConfig.forceRightToLeft);
            }
            else if (localName.equals("navigationPersistence")) {
                // Only an explicit "0" turns saving off; an absent or other value keeps the
                // document's default.
                String _lastPageRead = atts.getValue("saveLastPageRead");
                //Default to 1
                if(_lastPageRead != null && _lastPageRead.equals("0")){
                    _aveDocument.setSaveLastPageRead(false);
                }
                String _sessionPersistence = atts.getValue("articleSessionPersistence");
                //Default to 1
                if(_sessionPersistence != null && _sessionPersistence.equals("0")){
                    _aveDocument.setSaveArticleSession(false);
                }

            }
            else if (localName.equals("articleNavigation"))
            {
                int articleNavigation = Constants.parseInt(atts.getValue("mode"));
                // A parsed value of -1 is taken as no setting, which keeps the swipe default from
                // startDocument.
                if (articleNavigation != -1)
                    _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.getTransitionType(articleNavigation));
            }
            else if (localName.equals("pageNavigation"))
            {
                int pageNavigation = Constants.parseInt(atts.getValue("pageNavigation"));
                if (pageNavigation != -1)
                    _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.getTransitionType(pageNavigation));
            }
			else if (localName.equals("layouts") && _parseInfos)
			{
				// The name "layouts" counts as the size declaration list only inside infos;
				// elsewhere it reaches the article-level layouts branch further down.
				_parseLayoutsInfos = true;
			}
			else if (localName.equals("layout") && _parseLayoutsInfos)
			{
				String layoutID = atts.getValue("id");
				Constants.Size size = new Constants.Size(Constants.parseFloat(atts.getValue("width")), Constants.parseFloat(atts.getValue("height")));
				
				// Negative sizes are clamped to 0 so that the zero-height test below also covers
				// them.
				if (size.height < 0)
					size.height = 0;
				if (size.width < 0)
					size.width = 0;
				
				// A missing height is inferred from known widths, so width 1024 gives 768 and
				// width 320 gives 480; any other width keeps height 0.
				if(size.height == 0){
					if(size.width == 1024)//ipad 2 ou mini
						size.height = 768;
					else if(size.width == 480)//iphone
						size.height = 320;
					else if(size.width == 960)//iphone4
						size.height = 640;
					else if(size.width == 768)//ipad 1
						size.height = 1024;
					else if(size.width == 640)
						size.height = 960;
					else if(size.width == 320)
						size.height = 480;
				}
				
				int orientation = -1;
				
				if(atts.getValue("orientation") != null)
					orientation = Constants.parseInt(atts.getValue("orientation"));

				// Without an explicit orientation it is derived from the size: 1024x768 is
				// horizontal, 768x1024 is vertical, and equal sides, including 0x0, are undefined.
				if(orientation == -1){
					if(size.width > size.height)
						orientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
					else if(size.width < size.height)
						orientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
					else
						orientation = LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED;
				}
				
				LayoutDescription layoutDescription = new LayoutDescription(layoutID, size);
				layoutDescription.setOrientation(orientation);
				_aveDocument.addLayoutDesc(layoutDescription);
			}
			else if (localName.equalsIgnoreCase("textStyles"))
			{
				_parseTextStyles = true;
			}
			else if (localName.equalsIgnoreCase("style") && _parseTextStyles)
			{
				TextStyle txtStyle = new TextStyle();
				txtStyle.setName(atts.getValue("name"));

				txtStyle.setTextAlignment(atts.getValue("textAlignment"));

				String txtBaseFont = atts.getValue("textFont");
				// The font path lookup falls back to "Arial" when textFont is absent, but the raw
				// and possibly null name is still stored.
				String fontPathFallback = getFontPath((txtBaseFont == null) ? "Arial" : txtBaseFont);
				txtStyle.setTextFont(txtBaseFont, fontPathFallback);

				txtStyle.setTextColor(atts.getValue("textColor"));

				if(atts.getValue("lineSpacing") != null)
					txtStyle.setLineSpacing(Constants.parseFloat(atts.getValue("lineSpacing")));
				
				// Because leading is applied after lineSpacing, it wins when both attributes are
				// present.
				if (atts.getValue("leading") != null)
					txtStyle.setLineSpacing(Constants.parseFloat(atts.getValue("leading")));
				
				if (atts.getValue("textSize") != null)
					txtStyle.setTextSize(Constants.parseFloat(atts.getValue("textSize")));
				
				if(atts.getValue("kern") != null)
					txtStyle.setKern(Constants.parseFloat(atts.getValue("kern")));

				// Styles are keyed by name, so a later style with the same name replaces an
				// earlier one.
				_aveDocument.getTextStyles().put(txtStyle.getName(), txtStyle);
			}
			else if (localName.equalsIgnoreCase("articles"))
			{
				_parseArticles = true;
			}
			else if (localName.equalsIgnoreCase("article") && _parseArticles)
			{
				_currentArticle = new Article();
				_currentArticle.setId(atts.getValue("id"));
				_currentArticle.setTitle(atts.getValue("title"));
				_currentArticle.setSummary(Constants.parseBoolean(atts.getValue("summary")));
				// Both indices are updated before any of the article's pages are read, so the
				// pages pick up this article's index.
				_articleIndex++;
				_pageIndexInArticle = 0;

			}
			else if (localName.equalsIgnoreCase("layouts") && _parseArticles && _currentArticle != null)
			{
				// Article-level layouts are recognised only inside an open article.
				_parseLayouts  = true;
			}
			else if (localName.equalsIgnoreCase("layout") && _parseLayouts)
			{
				// Looks up a declared layout by id. An unknown id that has a width is declared
				// here with the same clamping and orientation rules, though only the widths 1024,
				// 480 and 960 infer a height. Otherwise an unregistered "default" description is
				// used.
				LayoutDescription layoutDescription = _aveDocument.getLayoutDesc(atts.getValue("id"));
				
				if(layoutDescription == null && atts.getValue("id") != null && atts.getValue("width") != null){
					String layoutID = atts.getValue("id");
					Constants.Size size = new Constants.Size(Constants.parseFloat(atts.getValue("width")), Constants.parseFloat(atts.getValue("height")));
					
					if (size.height < 0)
						size.height = 0;
					if (size.width < 0)
						size.width = 0;
					
					if(size.height == 0){
						if(size.width == 1024)//ipad 2 ou mini
							size.height = 768;
						else if(size.width == 480)//iphone
							size.height = 320;
						else if(size.width == 960)//iphone4
							size.height = 640;
					}
					
					int orientation = -1;
					
					if(atts.getValue("orientation") != null)
						orientation = Constants.parseInt(atts.getValue("orientation"));

					if(orientation == -1){
						if(size.width > size.height)
							orientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
						else if(size.width < size.height)
							orientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
						else
							orientation = LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED;
					}
					
					layoutDescription = new LayoutDescription(layoutID, size);
					layoutDescription.setOrientation(orientation);
					_aveDocument.addLayoutDesc(layoutDescription);
					
				}
				else if(layoutDescription == null){
					layoutDescription = new LayoutDescription("default");
				}
				
				
				_currentLayout = new Layout();
				_currentLayout.setLayoutDescription(layoutDescription);
				// Page numbering restarts for each layout, so the same article can hold several
				// pages with index 0.
				_pageIndexInArticle = 0;

			}
			else if (localName.equalsIgnoreCase("page") && _parseLayouts && _currentLayout != null)
			{
				_currentPage = new Page();
				_currentPage.setReaderSettings(_aveDocument.getReaderSettings());
				// Must come before the size below, because getBestLayout chooses among these
				// descriptions.
				_currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
				
				if(_currentArticle != null)
					_currentPage.setParentArticleID(_currentArticle.getID());

				_currentPage.setIndex(atts.getValue("index"));
				_currentPage.setId(atts.getValue("id"));
				// A missing width or height falls back to the size of the best layout for the
				// current context.
				Constants.Size pageSize = new Constants.Size(
						Constants.parseFloat(atts.getValue("width"), (float) _currentPage.getBestLayout(_context).getSize().width),
						Constants.parseFloat(atts.getValue("height"), (float) _currentPage.getBestLayout(_context).getSize().height));
				_currentPage.setSize(pageSize);
				_currentPage.setPageContentMode(Constants.parseInt(atts.getValue("pageContentMode"), -1));
				_currentPage.setAlignmentPosition(Constants.parseInt(atts.getValue("alignmentPosition"), -1));
				
				_currentPage.setPreviewFilePath(_documentPath + File.separator + atts.getValue("preview"));
				_currentPage.setThumbnailFilePath(atts.getValue("thumbnail"));

				String resourceName = atts.getValue("ressource");
				_currentPage.setResourceName(resourceName);
				
				// The resource folder gets the savePartExtensionAlt prefix unless it already has
				// it. For example, "p1" becomes documentPath/<alt>/p1/, while an empty or null
				// name gives documentPath followed by two separators.
				String _savePartPrefix = ReaderConfig.savePartExtensionAlt + File.separator;
				String resourcePath = "";
				if(!TextUtils.isEmpty(resourceName) && !resourceName.startsWith(_savePartPrefix)){
					resourcePath = _savePartPrefix + resourceName;
				}
				resourcePath = _documentPath + File.separator + resourcePath + File.separator;
				_currentPage.setResourcesPath(resourcePath);
				
				// Registers the page as a part under its resource name.
				_aveDocument.addPart(resourceName, _currentPage);

				String statTag = atts.getValue("statsInfo");
				// statsInfo takes precedence, and stat is read only when statsInfo is absent.
				statTag = (statTag == null) ? atts.getValue("stat") : statTag;
				_currentPage.setStatTag(statTag);
				_currentPage.setArticleIndex(this._articleIndex);
				_currentPage.setIndexInArticle(this._pageIndexInArticle);
				// Post-increment, so the first page gets "0".
				_currentPage.setPageIndex(String.valueOf(PAGE_INDEX ++));
				// Starts from the magazine default; a nested transition element edits this same
				// object in place.
				_currentPage.setTransition(PageTransition.getDefault(Constants.AVEDocumentType.AVEDocumentTypeMag));
				
				_parsePage = true;
			}
			else if (localName.equalsIgnoreCase("transition") && _parseArticles && _parseLayouts && _parsePage && _currentPage != null)
			{
				// Only attributes that are present overwrite the default transition's values.
				_parsePageTransition = true;
				_currentPageTransition = _currentPage.getTransition();

				if(atts.getValue("duration")!=null){
					_currentPageTransition.setDuration(Constants.parseFloat(atts.getValue("duration")));
				}
				
				if(atts.getValue("id")!=null){
					_currentPageTransition.setId(atts.getValue("id"));
				}

				if(atts.getValue("x")!=null){
					_currentPageTransition.setX(Constants.parseInt(atts.getValue("x")));
				}

				if(atts.getValue("y")!=null){
					_currentPageTransition.setY(Constants.parseInt(atts.getValue("y")));
				}

				if(atts.getValue("width")!=null){
					_currentPageTransition.setWidth(Constants.parseInt(atts.getValue("width")));
				}

				if(atts.getValue("height")!=null){
					_currentPageTransition.setHeight(Constants.parseInt(atts.getValue("height")));
				}

				if(atts.getValue("hidden")!=null){
					_currentPageTransition.setHidden(Constants.parseBoolean(atts.getValue("hidden")));
				}
			}
			else if (_parsePageTransition && _currentPageTransition != null && localName.equalsIgnoreCase("type") && _parsePage && _currentPage != null)
			{

				// The type child refines the transition opened by the enclosing transition
				// element.
				if(atts.getValue("useFade")!=null){
					_currentPageTransition.setUseFade(Constants.parseBoolean(atts.getValue("useFade")));
				}
				if(atts.getValue("parallaxType")!=null){
					_currentPageTransition.setParallaxType(
							PageTransition.ParallaxType.getParallaxType(Constants.parseInt(atts.getValue("parallaxType"))));
				}
				if(atts.getValue("parallaxAmplitude")!=null){
					_currentPageTransition.setParallaxAmplitude(Constants.parseFloat(atts.getValue("parallaxAmplitude")));
				}
				if(atts.getValue("typeId")!=null){
					_currentPageTransition.setType(PageTransition.TransitionType.getTransitionType(atts.getValue("typeId")));
				}

				_currentPage.setTransition(_currentPageTransition);

			}
			else if (_parseArticles && _parseLayouts && _parsePage && _currentPage != null)
			{
				// The factory picks a parser from the tag name. If there is none, the node name is
				// still recorded, so children of an unsupported element start no parser until its
				// end tag.
				if(_currentLayoutNode == null){
					_currentLayoutNode = localName;
					_layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);
					if (_layoutElementParser !=null) {
						_layoutElementParser.setParentParser(this);
					}
				}
				
				if (_layoutElementParser != null) {
					// The opening tag itself is forwarded, so the new parser sees its own root
					// element.
					_layoutElementParser.startElement(namespaceURI, localName, qName, atts);
				}
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);		
		
		if (_layoutElementParser != null) {
			// Forwarded first, so the parser can update its done state before the check below.
			_layoutElementParser.endElement(namespaceURI, localName, qName);
			
			// Requires both the matching name and isDone, so a nested child with the same name
			// does not end delegation while the parser is still open.
			if(localName.contentEquals(_currentLayoutNode) && _layoutElementParser.isDone()) {
				
				LayoutElementDescription layoutElementDescription = _layoutElementParser.getLayoutElementDescription();

				if(layoutElementDescription != null) {
					
					_currentPage.add(layoutElementDescription);
					// Registered before the page's end tag raises _pageIndexInArticle, so the
					// recorded position is the page being built.
					registerLayoutElement(layoutElementDescription);
					
					// A marker is also listed as a page marker, and any anchor it declares is tied
					// to the marker's id and page position.
					if (_layoutElementParser instanceof LEMarkerParser) {

						LEMarkerDescription markerLayoutElement = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();
						
						final Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
						if(anchor != null) {
							anchor.setLayoutElementID(markerLayoutElement.getID());
							anchor.setArticleIndex(_currentPage.getArticleIndex());
							anchor.setPageIndexInArticle(_currentPage.getIndexInArticle());

							registerAnchor(anchor);
						}
						_currentPage.addMarker(markerLayoutElement);
					}
				}
				
				// Clearing both fields hands later events back to the section logic.
				_layoutElementParser = null;
				_currentLayoutNode = null;
			}
		}
		else {
			// An element without parser ends here, so that the next sibling picks a parser again.
			if (_currentLayoutNode != null && localName.contentEquals(_currentLayoutNode))
			{
				_currentLayoutNode = null;
			}
			else if (localName.equals("infos"))
			{
				_parseInfos = false;
			}
			else if (localName.equals("layouts") && _parseInfos)
			{
				_parseLayoutsInfos = false;
			}
			else if (localName.equalsIgnoreCase("textStyles"))
			{
				_parseTextStyles = false;
			}
			else if (localName.equalsIgnoreCase("articles"))
			{
				_parseArticles = false;
			}
			else if (localName.equalsIgnoreCase("article") && _parseArticles && _currentArticle!=null)
			{
				// A summary article is recorded separately and is still added to the article list.
				if(_currentArticle.isSummary()){
					_aveDocument.setSummaryArticle(_currentArticle);
				}
				_aveDocument.add(_currentArticle);
				_currentArticle = null;
			}
			else if (localName.equalsIgnoreCase("layouts") && _parseArticles)
			{
				_parseLayouts = false;
			}
			else if (localName.equalsIgnoreCase("layout") && _parseLayouts && _currentLayout!=null)
			{
				// The layout joins the current article only when its end tag arrives.
				_currentArticle.getLayouts().add(_currentLayout);
				_currentLayout = null;
			}
			else if (localName.equalsIgnoreCase("page") && _parsePage && _currentPage!=null)
			{
				_currentLayout.getPages().add(_currentPage); 
				_currentPage.setParentLayout(_currentLayout); 
				// A page with an id also becomes a navigation anchor under that id.
				if (_currentPage.getId() != null) {
					Anchor anchor = new Anchor(_currentPage.getId());
					registerAnchor(anchor);
				}
				_currentPage=null;
				_parsePage  = false;
				// Incremented after the page is stored, so the next page in the layout gets the
				// next index.
				_pageIndexInArticle++;
			}
			else if (localName.equalsIgnoreCase("transition"))
			{
				// Clears the transition state whatever flags are set, so a stray type element
				// after it is ignored.
				_currentPageTransition = null;
				_parsePageTransition = false;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void characters(char[] chars, int start, int length) throws SAXException
	{
		// Text outside a delegated layout element is dropped.
		if (_layoutElementParser != null) {
			_layoutElementParser.characters(chars, start, length);
		}
	}
	
	public void registerLayoutElement(LayoutElementDescription layoutElement) {
		// Maps the element id to a Point whose x is the article index and whose y is the page
		// index within the layout.
		_aveDocument.getLayoutElementByPage().put(layoutElement.getID(), new Point(_articleIndex, _pageIndexInArticle));
	}
}
