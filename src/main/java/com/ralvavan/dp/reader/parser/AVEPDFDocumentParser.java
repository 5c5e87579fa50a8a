/*
 * Builds an AVEDocument from a SAX stream that describes a PDF-based document, with one article
 * per spread and the spread as that article's only page. Document attributes, the pages section
 * and the medias section come first: pages become spreads with background PDF or image layout
 * elements, stored by page index. A later structure section looks those spreads up by pageId,
 * attaches scenes and shots to them, forwards the XML under actions and extra to a layout element
 * parser, and builds reading motions for reader elements of type "711" or "730". Boolean flags
 * track the current section, and several maps keyed by scene or shot id share state between
 * startElement, endElement and the helpers.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Media;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * ZavesPDF are made of a collection of spreads.
 * <p>
 * A spread is an open magazine/book page. It is drawn from a PDF document which is the background of the spread.
 * <p>
 * ZavesPDF also provides a simple structure description :
 * <p>
 * - scenes are sub rects of a spread.
 * <p>
 * - shots are sub rects of scenes.
 */
public class AVEPDFDocumentParser extends AVEDocumentParser {
    /**
     * Article opened by the last spread, or by a page that has no enclosing spread; it gets a
     * default layout whose first entry receives the finished spread.
     */
    private Article _currentArticle;
    /**
     * Element name that started layout collection: "actions" under an actions element, or the
     * first child element under extra, where it starts as null.
     */
    private String _currentLayoutNode;
    private Media _currentMedia;
    private Spread _currentSpread;
    private String _currentScene;
    private String _currentShotId;
    /**
     * Receives the forwarded start, end and character events while _collectXML is set; it is
     * cleared when actions or extra closes.
     */
    private LEParser<? extends LayoutElementDescription> _layoutElementParser;

    /**
     * XML Parser context
     */
    private boolean _collectXML;
    /**
     * True between the opening and closing medias tags, unless the medias element sits inside the
     * structure section.
     */
    private boolean _parseMedias;
    /**
     * Set while inside an extra element, so that a smartReading or smartZooming end tag in that
     * span does not build reading motions a second time.
     */
    private boolean _parseExtra;
    /**
     * Reader attributes (type, scene_list, start_scene, end_scene) held until the extra or reader
     * element closes.
     */
    private String _currentReaderType;
    private String _currentReaderSceneList;
    private String _currentReaderStartScene;
    private String _currentReaderEndScene;
    private boolean _parseReader;
    /**
     * Set once a structure element opens; no code here clears it, so every element after that
     * point is read in structure mode.
     */
    private boolean _parseStructure;
    private boolean _parsePages;
    private ReadingMotionDescription _currentRMDescription;

    /**
     * Starts at -1 so that the first spread, or the first page without a spread, gets article
     * index 0.
     */
    private int _articleIndex = -1;
    /**
     * Static running page counter shared by all instances; the constructor resets it to 0. It
     * numbers pages in document order as "0", "1", "2" and so on.
     */
    private static int PAGE_INDEX = 0;

    /**
     * Finished spreads keyed by their index (the pageId attribute); structure page elements use
     * this map to find their spread again.
     */
    private Map<String, Spread> _spreads = new HashMap<String, Spread>();
    /**
     * Scene id to the spread that was current when the scene was declared.
     */
    private Map<String, Spread> _scenes = new HashMap<String, Spread>();
    private Map<String, Constants.Rect> _sceneRects = new HashMap<String, Constants.Rect>();
    /**
     * Scene id to the type attribute of the last shot read in that scene; reading zones take their
     * type from it.
     */
    private Map<String, String> _sceneTypes = new HashMap<String, String>();
    private Map<String, Constants.Rect> _shotRects = new HashMap<String, Constants.Rect>();
    /**
     * Shot id to the id of the scene that contains it.
     */
    private Map<String, String> _shots = new HashMap<String, String>();

    /**
     * Open reading motion per spread; it exists only while populateReadingMotions runs.
     */
    private Map<Spread, ReadingMotion> _currentMotions;
    /**
     * Set when a page outside any spread creates its own spread, so that the page's end tag
     * finishes that spread the way a spread end tag does.
     */
    private boolean _collectPageWithoutSpread = false;

    public AVEPDFDocumentParser(Context context, String documentPath) {
        super(context, documentPath);
        // Resets the shared static counter so this document's page indexes start at 0.
        PAGE_INDEX = 0;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SCROLL);
        _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SCROLL);
    }

    @Override
    public int getCurrentArticleIndex() {
        // Stays -1 until the first spread or spread-less page is read.
        return _articleIndex;
    }

    @Override
    public int getCurrentPageInArticleIndex() {
        // Each spread is the single page of its article, so the index inside the article is always
        // 0.
        return 0;
    }

    @Override
    public Page getCurrentPage() {
        // The spread is returned as the page; this is null between the end of one spread and the
        // start of the next.
        return _currentSpread;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // While collecting, every element goes to the layout element parser, and none of the
        // section handling below applies.
        if (_collectXML) {
            if (_currentLayoutNode == null) {
                // Under extra, the first child element names the layout element type. Under
                // actions, _currentLayoutNode is already "actions", so the else branch resolves
                // the parser from that name on the first child.
                _currentLayoutNode = localName;

                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
            } else if (_layoutElementParser == null) {
                // If the factory returned null, each later element tries the factory again with
                // the recorded node name.
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);
            }

            if (_layoutElementParser != null) {
                // The parent is set before every forwarded event, so the layout parser can call
                // back into this parser, for example to register anchors.
                _layoutElementParser.setParentParser(this);
                _layoutElementParser.startElement(uri, localName, qName, attributes);
            }
        } else {

            //
            // Readings attributes
            //
            if (localName.equalsIgnoreCase("document")) {
                // Missing attributes fall back to the second argument of the parse helpers: zoom
                // allowed, zoom max 5, and 900 for the page caption summary.
                _aveDocument.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom"), true));
                _aveDocument.setZoomMax(Constants.parseFloat(attributes.getValue("zoomMax"), 5));
                _aveDocument.setPageDisplay(Constants.PageDisplay.getPageDisplay(Constants.parseInt(attributes.getValue("pageDisplay"))));
                _aveDocument.setSingleSnapMode(Constants.parseBoolean(attributes.getValue("singleSnap")));
                // The configuration flag forces right-to-left even when the document does not ask
                // for it.
                _aveDocument.setRightToLeftMode(Constants.parseBoolean(attributes.getValue("rightToLeft")) || ReaderConfig.forceRightToLeft);
                _aveDocument.setPageCaptionSummary(Constants.PageCaptionSummary.getPageCaption(Constants.parseInt(attributes.getValue("pageCaptionSummary"), 900)));

            } else if (localName.equalsIgnoreCase("pages")) {
                // The pages section is only entered outside the structure section.
                if (!_parseStructure && !_parsePages) {
                    _parsePages = true;
                }

            } else if (localName.equalsIgnoreCase("spread")) {

                // new spread => new article
                _articleIndex++;
                // A spread opens a new article with a default layout; the spread is attached to
                // that layout when the spread closes.
                _currentArticle = new Article();
                _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());
                _currentSpread = new Spread();
                _currentSpread.setReaderSettings(_aveDocument.getReaderSettings());
                _currentSpread.setIndexInArticle(0);
                _currentSpread.setArticleIndex(_articleIndex);
                _currentArticle.setResource(attributes.getValue("ressource"));

                _currentSpread.setLayoutDescriptions(_aveDocument.getLayoutDesc());

                // _currentSpread is already the new spread here, so populatePage takes the
                // resource folder from this element's own "ressource" attribute.
                populatePage(attributes, _currentSpread);

                // A preview path on the spread marks it as having a concatenated preview.
                if (!TextUtils.isEmpty(_currentSpread.getPreviewFilePath())) {
                    _currentSpread.setHasConcatPreview(true);
                }
            } else if (localName.equalsIgnoreCase("page")) {

                // Inside the pages section a page element builds a page; in the structure section
                // it only selects an existing spread.
                if (_parsePages) {
                    Page page = new Page();
                    page.setReaderSettings(_aveDocument.getReaderSettings());
                    page.setLayoutDescriptions(_aveDocument.getLayoutDesc());

                    populatePage(attributes, page);

                    // Example: the third page read in the whole document gets page index "2".
                    page.setPageIndex(String.valueOf(PAGE_INDEX));
                    PAGE_INDEX++;

                    // populatePage ran while _currentSpread was null, so the page used its own
                    // resource folder. The wrapping spread copies the page's index and name, which
                    // makes it findable in _spreads under the same pageId.
                    if (_currentSpread == null) {
                        // create a spread for this page.
                        _collectPageWithoutSpread = true;

                        _articleIndex++;
                        _currentArticle = new Article();
                        _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());
                        _currentSpread = new Spread();
                        _currentSpread.setReaderSettings(_aveDocument.getReaderSettings());
                        _currentSpread.setLayoutDescriptions(_aveDocument.getLayoutDesc());
                        _currentSpread.setIndex(page.getIndex());
                        _currentSpread.setName(page.getName());
                        _currentSpread.setIndexInArticle(0);
                        _currentSpread.setArticleIndex(_articleIndex);
                    }

                    _currentSpread.getPages().add(page);
                } else if (_parseStructure) {
                    // If no spread was stored under this pageId, _currentSpread becomes null, and
                    // the scenes that follow are skipped by the null check in the scene branch.
                    String currentPageID = attributes.getValue("pageId");
                    _currentSpread = _spreads.get(currentPageID);
                }

            } else if (localName.equalsIgnoreCase("medias")) {
                // A medias element inside the structure section is ignored.
                if (!_parseStructure) {
                    _parseMedias = true;
                }
            } else if (localName.equalsIgnoreCase("media") && _parseMedias) {
                _currentMedia = new Media();
                _currentMedia.setId(attributes.getValue("id"));
                // The media type comes from the integer in the "type" attribute; the width and
                // height form the media size.
                _currentMedia.setMediaType(Constants.MediaType.getMediaType(Constants.parseInt(attributes.getValue("type"))));
                _currentMedia.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height"))));
                _currentMedia.setDefaultLocale(attributes.getValue("lang"));
            } else if (localName.equalsIgnoreCase("locale") && _parseMedias && _currentMedia != null) {
                // Each locale child adds one file for one language to the media that is still
                // open.
                _currentMedia.setFileForLocal(attributes.getValue("fileName"), attributes.getValue("lang"));
            }

            //
            // Structure & Zones
            //
            else if (localName.equalsIgnoreCase("structure")) {
                _parseStructure = true;

            } else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread != null) {
                // Scene coordinates are in the spread's own units; endElement later converts them
                // to a frame using the spread size.
                float x = Constants.parseFloat(attributes.getValue("x"));
                float y = Constants.parseFloat(attributes.getValue("y"));
                float w = Constants.parseFloat(attributes.getValue("width"));
                float h = Constants.parseFloat(attributes.getValue("height"));
                _currentScene = attributes.getValue("id");

                // The scene is recorded in the parser's maps for later lookups, and also in the
                // document's scene-to-spread and scene-rect maps.
                _scenes.put(_currentScene, _currentSpread);
                _sceneRects.put(_currentScene, new Constants.Rect(x, y, w, h));
                registreScenes(_currentScene, _currentSpread);

                _aveDocument.getSceneRect().put(_currentScene, new Constants.Rect(x, y, w, h));

            } else if (localName.equalsIgnoreCase("shot") && _parseStructure && _currentScene != null) {
                float x = Constants.parseFloat(attributes.getValue("x"));
                float y = Constants.parseFloat(attributes.getValue("y"));
                float w = Constants.parseFloat(attributes.getValue("width"));
                float h = Constants.parseFloat(attributes.getValue("height"));
                _currentShotId = attributes.getValue("id");

                _shots.put(_currentShotId, _currentScene);
                _shotRects.put(_currentShotId, new Constants.Rect(x, y, w, h));
                // The scene type comes from the shot's type attribute, so when a scene has several
                // shots the last one read decides it.
                _sceneTypes.put(_currentScene, attributes.getValue("type"));

                _aveDocument.getSceneType().put(_currentScene, attributes.getValue("type"));

            }

            //
            // Layout Elements
            //
            else if (localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene != null) {
                // Layout collection starts, with the parser left null so that the first child
                // element resolves it from "actions".
                _collectXML = true;
                _currentLayoutNode = localName;
                _layoutElementParser = null;

            } else if (localName.equalsIgnoreCase("reader") && _parseStructure) {
                // Reader attributes are kept until the matching extra or smartReading/smartZooming
                // end tag uses them, and are cleared when the reader element ends.
                _parseReader = true;
                _currentReaderType = attributes.getValue("type");
                _currentReaderSceneList = attributes.getValue("scene_list");
                _currentReaderStartScene = attributes.getValue("start_scene");
                _currentReaderEndScene = attributes.getValue("end_scene");

            }

            //
            // Smart readings & zooming.
            //
            else {
                // A "smartReading" element met while parsing the structure builds the reading motion description.
                if (localName.equalsIgnoreCase("smartReading") && _parseStructure) {
                    // Each smartReading starts a new description. Every attribute left out gets a
                    // fixed default: overlay shown, the argb/rgb colours below, and 5 for shadow
                    // blur, both shadow offsets and border width.
                    _currentRMDescription = new ReadingMotionDescription();
                    if (attributes.getValue("statsInfo") != null) {
                        _currentRMDescription.setStatTag(attributes.getValue("statsInfo"));
                    }

                    if (attributes.getValue("showOverlay") != null) {
                        _currentRMDescription.setShowOverlay(Boolean.parseBoolean(attributes.getValue("showOverlay")));
                    } else {
                        _currentRMDescription.setShowOverlay(true);
                    }

                    if (attributes.getValue("backgroundColor") != null) {
                        // The attribute colour goes through Constants.RGBAtoARGB before
                        // Color.parseColor reads it.
                        _currentRMDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("backgroundColor"))));
                    } else {
                        _currentRMDescription.setBackgroundColor(Color.argb(76, 255, 255, 255));
                    }

                    if (attributes.getValue("borderColor") != null) {
                        _currentRMDescription.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("borderColor"))));
                    } else {
                        _currentRMDescription.setBorderColor(Color.rgb(216, 216, 216));
                    }

                    if (attributes.getValue("shadowColor") != null) {
                        _currentRMDescription.setShadowColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("shadowColor"))));
                    } else {
                        _currentRMDescription.setShadowColor(Color.rgb(191, 191, 191));
                    }

                    if (attributes.getValue("shadowBlur") != null) {
                        _currentRMDescription.setShadowBlur(Float.parseFloat(attributes.getValue("shadowBlur")));
                    } else {
                        _currentRMDescription.setShadowBlur(5f);
                    }

                    if (attributes.getValue("shadowOffsetX") != null) {
                        _currentRMDescription.setShadowOffsetX(Float.parseFloat(attributes.getValue("shadowOffsetX")));
                    } else {
                        _currentRMDescription.setShadowOffsetX(5f);
                    }

                    if (attributes.getValue("shadowOffsetY") != null) {
                        _currentRMDescription.setShadowOffsetY(Float.parseFloat(attributes.getValue("shadowOffsetY")));
                    } else {
                        _currentRMDescription.setShadowOffsetY(5f);
                    }

                    if (attributes.getValue("borderWidth") != null) {
                        _currentRMDescription.setBorderWidth(Float.parseFloat(attributes.getValue("borderWidth")));
                    } else {
                        _currentRMDescription.setBorderWidth(5f);
                    }
                } else if (localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType != null) {
                    // Under extra, the node name is left null so the first child element decides
                    // which layout element parser is used.
                    _collectXML = true;
                    _currentLayoutNode = null;
                    _parseExtra = true;
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        // End tags go to the layout parser first. While it reports not done, the element belongs
        // to it, and the section handling below must not see it.
        if (_collectXML && _layoutElementParser != null) {

            _layoutElementParser.endElement(uri, localName, qName);
            if (!_layoutElementParser.isDone()) {
                // The layout element parser still consumes its nested elements.
                return;
            }
        }

        // Ends the pages section; structure page elements no longer build pages after this.
        if (localName.equalsIgnoreCase("pages")) {
            if (_parsePages) {
                _parsePages = false;
            }

        } else if (localName.equalsIgnoreCase("spread") || (localName.equalsIgnoreCase("page") && _collectPageWithoutSpread)) {
            // Spreads are only finished inside the pages section; in the structure section a page
            // end tag leaves _currentSpread in place for the scenes that follow.
            if (_parsePages && _currentSpread != null) {
                // a spread without pages is rebuilt from its own page description.
                if (_currentSpread.getPages().size() == 0 && _currentSpread.getName() != null) {
                    _currentSpread.setPageIndex(String.valueOf(PAGE_INDEX));
                    PAGE_INDEX++;

                    Page pageDescription = _currentSpread.getPageDescription();
                    _currentSpread = new Spread(pageDescription);
                }

                // Backgrounds are built before the spread is stored, so every spread in _spreads
                // already has its background elements.
                buildLayoutElementsBackground(_currentSpread);

                // The spread goes into the article's default layout, the one created when the
                // spread or spread-less page opened.
                _currentArticle.getLayouts().get(0).getPages().add(_currentSpread);
                _currentSpread.setParentLayout(_currentArticle.getLayouts().get(0));

                _aveDocument.add(_currentArticle);

                // Stored by index so that structure page elements can find this spread by its
                // pageId.
                _spreads.put(_currentSpread.getIndex(), _currentSpread);

                // Clearing the current spread lets the next page without a spread create its own
                // wrapper.
                _currentSpread = null;
                _collectPageWithoutSpread = false;
            }
        } else if (localName.equalsIgnoreCase("medias")) {
            if (_parseMedias) {
                _parseMedias = false;
            }
        } else if (localName.equalsIgnoreCase("media") && _parseMedias && _currentMedia != null) {
            // The media is stored by id when its element closes, so any locale children it has are
            // already added.
            _aveDocument.getMedias().put(_currentMedia.getId(), _currentMedia);
        } else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread != null) {
            // Shots and actions read after this are ignored until the next scene opens.
            _currentScene = null;
        } else if (localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene != null) {

            if (_layoutElementParser != null) {
                try {
                    // The description is placed on the spread that owns the scene, with the scene
                    // rect converted through the spread size. A failure here is caught, so parsing
                    // goes on.
                    Spread currentSpread = _scenes.get(_currentScene);

                    LayoutElementDescription description = _layoutElementParser.getLayoutElementDescription();
                    description.setFrame(_sceneRects.get(_currentScene), currentSpread.getSize());
                    currentSpread.add(description);

                } catch (Exception exception) {
                    exception.toString();
                }
            }
            // Collection ends with actions, so the next element is handled by the section logic
            // again.
            _collectXML = false;
            _layoutElementParser = null;
            _currentLayoutNode = null;

        } else if (localName.equalsIgnoreCase("reader") && _parseStructure) {
            // Clears the reader attributes whether or not an extra element already cleared them.
            _parseReader = false;
            _currentReaderSceneList = null;
            _currentReaderType = null;
            _currentReaderStartScene = null;
            _currentReaderEndScene = null;

        } else if (localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType != null) {
            try {
                String[] AllScenes = null;
                // Scenes come from the comma-separated scene_list, or else from the start and end
                // scenes. Example: start "s1" and end "s4" give ["s1", "s4"]; start and end both
                // "s1" give ["s1"].
                if (_currentReaderSceneList != null && _currentReaderSceneList.length() != 0) {
                    AllScenes = _currentReaderSceneList.split(",");
                } else if (_currentReaderStartScene != null) {

                    String[] scenes;

                    if (!_currentReaderStartScene.equals(_currentReaderEndScene)) {
                        scenes = new String[2];
                        scenes[0] = _currentReaderStartScene;
                        scenes[1] = _currentReaderEndScene;
                    } else {
                        scenes = new String[1];
                        scenes[0] = _currentReaderStartScene;
                    }
                    AllScenes = scenes;
                }

                // Smart reading
                if ((_currentReaderType.contentEquals("711") || _currentReaderType.contentEquals("730")) && AllScenes != null) {

                    populateReadingMotions(AllScenes);
                }

                // Layout elements of the listed scenes.
                if (_layoutElementParser != null) {
                    if (AllScenes != null) {
                        // Each listed scene gets its own clone of the parsed description, framed
                        // to that scene's rect on the scene's spread, and the element id is
                        // recorded against the scene.
                        for (String currentSceneID : AllScenes) {

                            Spread spread = _scenes.get(currentSceneID);

                            LayoutElementDescription description = (LayoutElementDescription) _layoutElementParser.getLayoutElementDescription().clone();
                            Constants.Rect sceneRect = _sceneRects.get(currentSceneID);
                            description.setFrame(sceneRect, spread.getSize());
                            spread.add(description);

                            registerLayoutElement(currentSceneID, description.getID());

                            // For markers, the spread gets the parser's own description, not the
                            // per-scene clone. Any anchor the parser holds points at that
                            // description and at the article of the current scene's spread.
                            if (_layoutElementParser instanceof LEMarkerParser) {
                                LEMarkerDescription markerDescription = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();

                                Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                                if (anchor != null) {
                                    anchor.setLayoutElementID(markerDescription.getID());
                                    anchor.setArticleIndex(spread.getArticleIndex());
                                    anchor.setPageIndexInArticle(0);

                                    registerAnchor(anchor);
                                }

                                spread.addMarker(markerDescription);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

            // All reader state is cleared here, so a smartReading/smartZooming end tag after this
            // extra no longer matches its branch.
            _currentRMDescription = null;
            _currentReaderSceneList = null;
            _currentReaderType = null;
            _currentReaderStartScene = null;
            _currentReaderEndScene = null;

            _collectXML = false;
            _currentLayoutNode = null;
            _layoutElementParser = null;

        } else if ((localName.equalsIgnoreCase("smartReading") || localName.equalsIgnoreCase("smartZooming")) && _parseReader && _currentReaderType != null && _currentReaderSceneList != null
                && _currentReaderSceneList.length() != 0 && !_parseExtra) {

            String[] sceneList = _currentReaderSceneList.split(",");

            // Smart reading
            if (_currentReaderType.contentEquals("711") || _currentReaderType.contentEquals("730")) {

                populateReadingMotions(sceneList);
            }
        }

        // Cleared after the branches run, because the smartReading branch above tests _parseExtra
        // for this same end tag.
        if (localName.equalsIgnoreCase("extra")) {
            _parseExtra = false;
        }
    }

    private void buildLayoutElementsBackground(Spread spread) {
        // A spread without pages is its own background at the origin: a PDF when its file name
        // contains ".pdf", otherwise an image.
        if (spread.getPages().isEmpty()) {
            Constants.Point point = new Constants.Point(0, 0);
            LayoutElementDescription backgroundLE = spread.getFileName().contains(".pdf") ? createLEPDFDescription(spread, spread, point) : createLEImageDescription(spread, spread, point);
            spread.addBackgroundElement(backgroundLE);
        } else {
            for (int i = 0, numberPages = spread.getPages().size(); i < numberPages; ++i) {
                Page page = spread.getPages().get(i);
                // Each page sits at its horizontal offset in the spread and is centred vertically.
                // Example: on a spread of height 1000, a page of height 800 gets y = 100.
                Constants.Point point = new Constants.Point(spread.getOffsetXForPageAtIndex(i), (spread.getSize().height - page.getSize().height) / 2);
                spread.addBackgroundElement(!TextUtils.isEmpty(page.getFileName()) && page.getFileName().contains(".pdf") ? createLEPDFDescription(spread, page, point) : createLEImageDescription(
                        spread, page, point));
            }
        }

        // Every spread is marked as having a preview once its backgrounds are built.
        spread.setHasPreview(true);
    }

    /**
     * Joins the document path, an optional resource folder under
     * ReaderConfig.savePartExtensionAlt, and the file path. Example: document "/d", resource "r",
     * file "a.pdf" give "/d/<alt>/r/a.pdf". With an empty resource, or a resource or file already
     * starting with "<alt>/", the middle part is empty, giving "/d//a.pdf".
     */
    protected String computeAbsolutePath(String resource, String filePath) {
        String realFilePath = "";
        if (!TextUtils.isEmpty(resource) && !resource.startsWith(ReaderConfig.savePartExtensionAlt + File.separator) && !filePath.startsWith(ReaderConfig.savePartExtensionAlt + File.separator)) {
            realFilePath = ReaderConfig.savePartExtensionAlt + File.separator + resource;
        }

        return _documentPath + File.separator + realFilePath + File.separator + filePath;
    }

    /**
     * Creates a light {@link LEPDFDescription} layout element.
     * 
     * @param spread
     *            the spread on which the PDF will be applied (thumb, preview bg).
     * @param page
     *            the page that holds the PDF that it shows.
     * @param defaultOffset
     *            a point to offset the PDF on the spread.
     */
    public com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription createLEPDFDescription(final Spread spread, final Page page, Constants.Point defaultOffset) {
        // File source of the PDF
        FileSource fileSource = new FileSource();
        // The relative path is the page's file name; the absolute path uses the spread's resource
        // name, so a child page resolves inside its spread's folder.
        fileSource.setType(Constants.FileSourceType.File);
        fileSource.setRelativePath(page.getFileName());
        fileSource.setAbsoluteFilePath(computeAbsolutePath(spread.getResourceName(), page.getFileName()));

        // Is the spread preview a jpg or png picture ?
        String previewFilePath = spread.getPreviewFilePath();
        // Tiling only when scaled is enabled when the spread preview is a jpg or png file.
        boolean isSpreadPreviewJpg = !TextUtils.isEmpty(previewFilePath) && (previewFilePath.contains(".jpg") || previewFilePath.contains(".png"));

        // Compute the frame
        Constants.Size originSize = new Constants.Size(page.getSize().width / spread.getSize().width, page.getSize().height / spread.getSize().height);
        defaultOffset.x /= spread.getSize().width;
        defaultOffset.y /= spread.getSize().height;
        Constants.Rect originFrame = new Constants.Rect(defaultOffset, originSize);

        LEPDFDescription leDescription = new LEBackgroundPDFDescription();
        // The source rect covers the whole PDF page in unit coordinates.
        leDescription.setSrcRect(new Constants.Rect(0d, 0d, 1d, 1d));
        leDescription.setRelativeFrame(originFrame, spread.getSize());
        leDescription.setParentPage(page);
        leDescription.setFileSource(fileSource);
        leDescription.setPageIndex(page.getIndexInPDF());
        leDescription.setBackgroundColor(Color.WHITE);
        leDescription.setTileOnlyWhenScaledEnabled(isSpreadPreviewJpg);

        String filename = page.getFileName();
        if (TextUtils.isEmpty(filename)) {
            filename = spread.getFileName();
        }
        // The id is the MD5 of file name, article index, "-" and PDF page index, so it is the same
        // for the same inputs. Example: "a.pdf", article 2, page 3 hash the string "a.pdf2-3".
        leDescription.setUniqueID(MD5.getHashString((filename == null ? "" : filename) + page.getArticleIndex() + "-" + page.getIndexInPDF()));

        // Only a child page, not a spread used as its own page, gets its preview as the background
        // image.
        if (page != spread && !TextUtils.isEmpty(page.getPreviewFilePath())) {
            leDescription.setBackgroundImagePath(page.getPreviewFilePath());
        }

        return leDescription;
    }

    private LEImageDescription createLEImageDescription(Spread spread, Page page, Constants.Point defaultOffset) {
        Constants.Size spreadSize = spread.getSize();

        // Size and position of the page relative to the spread.
        Constants.Size pageSize = new Constants.Size(page.getSize().width / spreadSize.width, page.getSize().height / spreadSize.height);
        // The offset and page size are normalised to the spread the same way as for PDF
        // backgrounds; this rect becomes the relative frame.
        Constants.Rect srcRect = new Constants.Rect(new Constants.Point(defaultOffset.x / spreadSize.width, defaultOffset.y / spreadSize.height), pageSize);

        LEImageDescription leDescription = new LEImageDescription();
        // Unlike PDF backgrounds, the id comes from the document's id generator, not from a hash
        // of the file.
        leDescription.setUniqueID(_aveDocument.createUniqueId());
        leDescription.setRelativeFrame(srcRect, spreadSize);
        leDescription.setIsButton(false);
        leDescription.setFullScreen(false);
        leDescription.setTransparentInLayout(false);
        leDescription.setCellBackgroundColor(Color.TRANSPARENT);
        leDescription.setPanZoom(false);
        leDescription.isBackgroundEnrichment(true);

        // use the page image first, then the preview, then the thumbnail.
        String filePath = StringUtils.firstNonNullOrEmpty(TextUtils.isEmpty(page.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), page.getFileName()), page.getPreviewFilePath(), page.getThumbnailFilePath());
        File file = new File(filePath);
        if (!file.exists()) {
            new StringBuilder("Background image file (").append(file).append(") don't exists, zave either corrupted or illformed.");
        }
        // The relative path pairs the spread's resource name with the file's base name, whatever
        // folder the file was actually found in.
        leDescription.setFileSource(new FileSource(Constants.FileSourceType.File, spread.getResourceName() + File.separator + file.getName(), file.getAbsolutePath()));
        leDescription.setFileName(file.getParent(), file.getName());

        return leDescription;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is forwarded only while layout XML is being collected.
        if (_collectXML && _layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }

    /**
     * Chains reading motions across the given scenes in order. While the scenes stay on one
     * spread, their zones go into that spread's open motion; a change of spread links the previous
     * motion to the next one. Example: s1 and s2 on A, then s3 on B give a motion on A with two
     * zones, linked to a motion on B with one zone. Returning to A later commits A's linked motion
     * to A and opens a fresh one.
     */
    private void populateReadingMotions(String[] AllScenes) {
        _currentMotions = new HashMap<Spread, ReadingMotion>();

        // Starting with the first scene's own spread makes the first scene take the same-spread
        // branch.
        Spread previous = _scenes.get(AllScenes[0]);
        int size = AllScenes.length;

        // "730" is kept; any other type becomes "711".
        String _currentRMType = _currentReaderType.contentEquals("730") ? "730" : "711";
        for (int i = 0; i < size; i++) {

            String currentScene = AllScenes[i];
            Spread spread = _scenes.get(currentScene);

            // Smart reading
            ReadingMotion readingMotion = getOrCreateReadingotionForSpread(currentScene, previous);
            readingMotion.setReadingMotionDescription(_currentRMDescription);

            ReadingZone readingZone = new ReadingZone();
            readingZone.setSceneID(currentScene);
            Constants.Rect sceneRect = _sceneRects.get(currentScene);
            readingZone.setZone(sceneRect);
            readingZone.setSceneID(currentScene);
            // The zone type is the integer parsed from the scene type that the scene's last shot
            // set.
            readingZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(currentScene))));

            // Add shots if there are.
            for (String keyShot : _shots.keySet()) {
                String value = _shots.get(keyShot);
                String keyScene = value;
                if (keyScene.equals(currentScene)) {
                    readingZone.getShots().add(keyShot);
                    readingZone.getShotRects().put(keyShot, _shotRects.get(keyShot));
                }
            }

            if (previous == spread) {
                readingMotion.getReadingZones().add(readingZone);
                readingMotion.setType(_currentRMType);
            } else {
                // Create / retrieve next motion.
                ReadingMotion nextReadingMotion = getOrCreateReadingotionForSpread(currentScene, spread);

                // A motion on this spread that already has a successor is finished: it is added to
                // the spread and replaced by a fresh motion, so a spread visited twice gets two
                // motions.
                if (nextReadingMotion.getNextReadingMotion() != null) {
                    spread.getReadingMotions().add(nextReadingMotion);
                    _currentMotions.remove(spread);

                    nextReadingMotion = getOrCreateReadingotionForSpread(currentScene, spread);
                }

                nextReadingMotion.getReadingZones().add(readingZone);
                nextReadingMotion.setType(_currentRMType);

                readingMotion.setType(_currentRMType);
                readingMotion.setNextReadingMotion(nextReadingMotion);

                nextReadingMotion.setPreviousReadingMotion(readingMotion);

            }

            // The next scene compares its spread against this one.
            previous = spread;
        }

        // Motions still open, one per spread, are added to their spreads last.
        for (Map.Entry<Spread, ReadingMotion> entry : _currentMotions.entrySet()) {
            entry.getKey().getReadingMotions().add(entry.getValue());
        }

        _currentMotions = null;
    }

    /**
     * Fills a page or spread from its XML attributes. A child page takes its resource folder from
     * the current spread, while a spread or a page outside any spread takes its own "ressource".
     */
    private void populatePage(Attributes attributes, Page newPage) {
        // The pageId attribute becomes the page index, the key later used in _spreads.
        newPage.setIndex(attributes.getValue("pageId"));

        String resourcesPath;
        // A page inside a spread uses the spread's resource folder; a spread, or a page outside
        // any spread, uses its own "ressource".
        if (newPage != _currentSpread && _currentSpread != null) {
            resourcesPath = _currentSpread.getResourceName();
        } else {
            resourcesPath = attributes.getValue("ressource");
        }

        newPage.setPageContentMode(Constants.parseInt(attributes.getValue("pageContentMode"), -1));
        // The resource name always comes from this element's own attribute, even when the folder
        // came from the spread.
        newPage.setResourceName(attributes.getValue("ressource"));
        // An empty file path yields the folder itself, ending in a separator, for example
        // "/d/<alt>/r/".
        newPage.setResourcesPath(computeAbsolutePath(resourcesPath, ""));

        _aveDocument.addPart(resourcesPath, newPage);
        // The id falls back to "singlePageId" when "id" is missing.
        if (attributes.getValue("id") != null) {
            newPage.setId(attributes.getValue("id"));
        } else {
            newPage.setId(attributes.getValue("singlePageId"));
        }
        newPage.setName(attributes.getValue("name"));
        newPage.setFileName(attributes.getValue("fileName"));

        String previewFilePath = attributes.getValue("preview");
        if (!TextUtils.isEmpty(previewFilePath)) {
            previewFilePath = computeAbsolutePath(resourcesPath, previewFilePath);

            newPage.setPreviewFilePath(previewFilePath);
        }

        String thumbnailFilePath = attributes.getValue("thumbnail");
        if (!TextUtils.isEmpty(thumbnailFilePath)) {
            // Thumbnails are resolved from the document root, not from the resource folder.
            thumbnailFilePath = _documentPath + File.separator + thumbnailFilePath;

            newPage.setThumbnailFilePath(thumbnailFilePath);
        }

        // "statsInfo" is tried first, then "stat".
        String statTagString = attributes.getValue("statsInfo");
        if (statTagString == null) {
            statTagString = attributes.getValue("stat");
        }
        newPage.setStatTag(statTagString);

        String widthString = attributes.getValue("width");
        String heightString = attributes.getValue("height");

        // The size is only set when both dimensions are present. The original scale is width
        // divided by the screen width; for example, 2048 on a 1024-pixel-wide display gives 2.
        if (widthString != null && heightString != null) {

            Point screenSize = DeviceUtils.getDisplaySize(_context);

            float width = Constants.parseFloat(widthString);
            float height = Constants.parseFloat(heightString);
            float scale = width / (float) screenSize.x;

            newPage.setSize(new Constants.Size(width, height));
            newPage.setOriginalScale(scale);
        }

        String indexInPdfString = attributes.getValue("indexInPdf");
        if (indexInPdfString != null) {
            newPage.setIndexInPDF(Constants.parseInt(indexInPdfString));
        }

        newPage.setBackgroundColor(attributes.getValue("backgroundColor"));

        // An anchor named after the current spread's id points to its article at page 0. Each
        // child page registers it again under the same name.
        if (_currentSpread != null && _currentSpread.getId() != null) {
            Anchor anchor = new Anchor(_currentSpread.getId());
            anchor.setArticleIndex(_currentSpread.getArticleIndex());
            anchor.setPageIndexInArticle(0);

            registerAnchor(anchor);
        }
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    //
    // Interactions
    //
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------

    @Override
    public void registerAnchor(Anchor anchor) {
        // Anchors are keyed by name, so a later anchor with the same name replaces the earlier
        // one.
        _aveDocument.getAnchors().put(anchor.getName(), anchor);
    }

    public void registreScenes(String scene, Spread spread) {
        _aveDocument.getScenes().put(scene, spread);
    }

    /**
     * The map is keyed by layout element id with the scene as value, the reverse of the argument
     * order.
     */
    public void registerLayoutElement(String scene, String layoutElement) {
        _aveDocument.getLayoutElementsByScenes().put(layoutElement, scene);
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    //
    // Helpers
    //
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------

    private ReadingMotion getOrCreateReadingotionForSpread(String currentScene, Spread previous) {
        // One motion is kept per spread; a new one takes the spread's index as its page id and
        // stays in the map until committed.
        ReadingMotion motion = _currentMotions.get(previous);

        if (motion == null) {
            motion = new ReadingMotion();
            motion.setPageID(previous.getIndex());
            _currentMotions.put(previous, motion);
        }
        return motion;
    }
}
