/*
 * Reads a GUI XML description with a SAX parser and writes what it finds into the AVEDocument
 * passed to the constructor: toolbar state, browse bars attached to layouts, menu bars and their
 * items, spread screen views, reflow reading options, link highlighting and search highlighting.
 * The public parseDocument opens the stream from the app assets or through InputStreamFactory, and
 * the private overload runs the parse with this object as handler. startElement and endElement
 * share a set of "current" fields that work as a context stack: a toolbar element sets visibility,
 * enable state and position that later bars inherit, and nested menu bars swap the current bar in
 * and out. Once an action element starts, element and text events are handed to an AVEActionParser
 * until that action ends.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.SearchSettings;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each overridden callback first calls the DefaultHandler version, then dispatches on the
 * element's local name through an if/else chain, so the order of the branches decides which one
 * wins when several could match.
 */
public class AVEGuiParser extends DefaultHandler
{
    // ----------------------------------
    // Attributes and fields
    // ----------------------------------

    /** Log cat */
    private static final String LOG_TAG = "AVEGuiParser";

    /** the document description. */
    private AVEDocument _aveDocument;

    /** gui file path */
    private String _guiFilePath;

    // -- parsing

    private final int BAR_POSITION_TOP = 0, BAR_POSITION_BOTTOM = 1, BAR_POSITION_DEFAULT = 2;

    /**
     * Visibility and enable state of the enclosing toolbar, copied into each bar built while they
     * hold. Both start false; a toolbar end resets them to false and true, and startDocument does
     * the same for magazine documents.
     */
    private boolean _currentMenuIsAlwaysVisible = false, _currentMenuIsEnable = false;

    /**
     * Position of the last toolbar seen, 0 for top and 1 for bottom, 2 when none was seen. It is
     * not reset when the toolbar ends, so it keeps steering placement for the rest of the
     * document: bars go to the opposite side, e.g. a topToolbar (0) gives its menu bar position 1.
     */
    private int _currentMenuPosition = BAR_POSITION_DEFAULT;

    /**
     * Menu bar that item elements attach to; it is the bar from menuBar or from
     * spreadScreenMenuBar, and null after a menuBar ends.
     */
    private MenuBarDescription _currentMenuBarDesc = null;

    /**
     * Spread browse bar open between the spreadView start and end tags; a spreadScreenView
     * attaches to it only while this is non-null.
     */
    private SpreadBarDescription _currentSpreadView = null;

    /**
     * spreadScreenMenuBar builds a bar only while this is non-null.
     */
    private SpreadScreenViewDescription _currentSpreadScreenView = null;

    /**
     * Outer menu bar saved when an item opens its own spreadScreenView, so the end of that view
     * can make it current again after a nested spreadScreenMenuBar replaced it.
     */
    private MenuBarDescription _parentMenuBarDesc = null;

    /**
     * Layout that receives browse bars; it stays set after its element ends, so later spreadView
     * and stackView elements keep using it.
     */
    private LayoutDescription _currentLayout;

    /**
     * Item that a following action or spreadScreenView is attached to; cleared at the item end
     * tag.
     */
    private MenuBarItemDescription _currentItem = null;

    /**
     * Action last built by the action parser; it is handed to the current item when the action
     * element ends.
     */
    private AveActionDescription _currentAction = null;

    /**
     * Non-null only between the start and end of an action element; while set, start tags and
     * character data go to it instead of being handled here.
     */
    private AVEActionParser _actionParser;

    /**
     * Define the link highlighter setting currently parsed.
     */
    private LinkHighlighter _linkHighlighter = null;

    /**
     * Define the search setting currently parsed.
     */
    private SearchSettings _searchSettings = null;

    /**
     * Define the highlight style currently parsed.
     */
    private HighlightStyle _highlightStyle = null;

    /** current reflow parameters. */
    private ReflowSettings _reflowSettings;

    /** saxparser open context. */
    private Context _context;

    /** assets */
    private boolean _isAssetsFile = false;

    // ----------------------------------
    // Constructor
    // ----------------------------------

    /**
     * Constructor of AveGuiParser
     * <p>
     * 
     * @param context
     *            the current contect
     * @param aveDocument
     *            the AVEDocument
     * @param filePath
     *            the filepath
     */
    public AVEGuiParser(Context context, AVEDocument aveDocument, String filePath, boolean isFromAssets)
    {
        _context = context;
        _isAssetsFile = isFromAssets;

        _aveDocument = aveDocument;

        _guiFilePath = filePath;

        // create reflow mode.
        _reflowSettings = new ReflowSettings();
        // Registering the settings now means the document holds the same object that the reflow
        // elements fill and that endElement later hands to the reader settings.
        _aveDocument.setReflowSettings(_reflowSettings);

    }

    private String computeAbsPath(String filePath)
    {
        String absPath = filePath;
        if (filePath != null && (!filePath.startsWith("file:///android_asset")))
        {
            absPath = _aveDocument.getDocumentPath() + File.separator + filePath;
        }
        return absPath;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The dispatch below matches on localName, which the parser fills because the factory is
        // made namespace aware.
        super.startElement(uri, localName, qName, attributes);

        // Action delegation is checked first, so inside an action even names like item or menuBar
        // are forwarded and never build GUI objects here.
        if (_actionParser != null)
        {
            _actionParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
        {

            // Get the visibility and enable state of the toolbar
            if (!localName.equals("topToolbar"))
                _currentMenuPosition = BAR_POSITION_BOTTOM;
            else
                _currentMenuPosition = BAR_POSITION_TOP;
            // Only the exact value "1" turns these on; a missing attribute or any other text,
            // "true" included, gives false.
            _currentMenuIsAlwaysVisible = (attributes.getValue("visible") != null && attributes.getValue("visible").equals("1"));
            _currentMenuIsEnable = (attributes.getValue("enable") != null && attributes.getValue("enable").equals("1"));
        }
        else if (localName.equals("layout"))
        {
            String id = attributes.getValue("id");
            if (id != null)
            {
                // The layout looked up here becomes the target for the browse bars declared after
                // it.
                _currentLayout = _aveDocument.getLayoutDesc(id);
            }
        }
        else if (localName.equals("spreadView"))
        {
            // no layout declared: use the first one, or a default one
            if (_currentLayout == null)
            {
                // Without a prior layout element, the first key the layout table's enumeration
                // yields is used; if the table is empty a default layout is created through the
                // document. stackView uses the same fallback.
                Enumeration enumLayout = _aveDocument.getLayoutDesc().keys();
                _currentLayout = enumLayout.hasMoreElements() ? _aveDocument.getLayoutDesc().get(enumLayout.nextElement()) : null;
                if (_currentLayout == null)
                {
                    _currentLayout = _aveDocument.createDefaultLayout().getLayoutDescription();
                }
            }

            _currentSpreadView = new SpreadBarDescription();

            if (attributes.getValue("color") != null)
            {
                // Color.parseColor reads alpha first in its eight-digit form, so the attribute
                // text goes through Constants.RGBAtoARGB before parsing.
                _currentSpreadView.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
            }
            if (attributes.getValue("height") != null)
            {
                // Integer.parseInt throws NumberFormatException on non-numeric text; thrown from a
                // callback it ends the whole parse, and the catch in parseDocument swallows it,
                // leaving the document with whatever was built so far.
                _currentSpreadView.setHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("translucent") != null)
            {
                _currentSpreadView.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            if (attributes.getValue("usePopup") != null)
            {
                _currentSpreadView.setUsePopup(attributes.getValue("usePopup").equals("1"));
            }
            if (attributes.getValue("paintMode") != null)
            {
                _currentSpreadView.setPaintMode(Integer.parseInt(attributes.getValue("paintMode")));
            }
            if (attributes.getValue("popUpSize") != null)
            {
                _currentSpreadView.setPopUpSize(Integer.parseInt(attributes.getValue("popUpSize")));
            }
            if (attributes.getValue("showArrows") != null)
            {
                _currentSpreadView.setUseArrows(attributes.getValue("showArrows").equals("1"));
            }

            // Inherit the toolbar state and place the bar opposite the toolbar
            _currentSpreadView.setAlwaysVisible(_currentMenuIsAlwaysVisible);
            _currentSpreadView.setEnable(_currentMenuIsEnable);

            // Trace: topToolbar (0) puts the spread bar at 1, bottomToolbar (1) puts it at 0, and
            // with no toolbar seen (2) it goes to the top.
            switch (_currentMenuPosition)
            {
                case BAR_POSITION_TOP:
                    _currentSpreadView.setPosition(BAR_POSITION_BOTTOM);
                    break;

                case BAR_POSITION_BOTTOM:
                    _currentSpreadView.setPosition(BAR_POSITION_TOP);
                    break;

                default:
                    _currentSpreadView.setPosition(BAR_POSITION_TOP);

                    break;

            }

            // The bar is attached at its start tag, so children such as spreadScreenView change an
            // object the layout already holds.
            _currentLayout.setBrowseBar(_currentSpreadView);
        }
        else if (localName.equals("stackView"))
        {
            // no layout declared: use the first one, or a default one
            if (_currentLayout == null)
            {
                Enumeration enumLayout = _aveDocument.getLayoutDesc().keys();
                _currentLayout = enumLayout.hasMoreElements() ? _aveDocument.getLayoutDesc().get(enumLayout.nextElement()) : null;
                if (_currentLayout == null)
                {
                    _currentLayout = _aveDocument.createDefaultLayout().getLayoutDescription();
                }
            }

            // Built the same way as the spread bar: optional integer attributes, then the toolbar
            // flags.
            StackBarDescription stack = new StackBarDescription();
            if (attributes.getValue("articleWidth") != null)
            {
                stack.setArticleWidth(Integer.parseInt(attributes.getValue("articleWidth")));
            }
            if (attributes.getValue("articleHeight") != null)
            {
                stack.setArticleHeight(Integer.parseInt(attributes.getValue("articleHeight")));
            }
            if (attributes.getValue("pageGap") != null)
            {
                stack.setPageGap(Integer.parseInt(attributes.getValue("pageGap")));
            }
            if (attributes.getValue("articleGap") != null)
            {
                stack.setArticleGap(Integer.parseInt(attributes.getValue("articleGap")));
            }
            if (attributes.getValue("scrollDeceleration") != null)
            {
                stack.setScrollDeceleration(Integer.parseInt(attributes.getValue("scrollDeceleration")));
            }

            // Inherit the toolbar state and place the bar opposite the toolbar
            stack.setAlwaysVisible(_currentMenuIsAlwaysVisible);
            stack.setEnable(_currentMenuIsEnable);
            if (attributes.getValue("barPosition") != null)
            {
                // An explicit barPosition is taken as a raw integer and overrides the
                // opposite-side rule; 0 and 1 match the top and bottom constants.
                stack.setPosition(Integer.parseInt(attributes.getValue("barPosition")));
            }
            else
            {
                // Unlike spreadView, the fallback when no toolbar position was seen is the bottom.
                switch (_currentMenuPosition)
                {
                    case BAR_POSITION_TOP:
                        stack.setPosition(BAR_POSITION_BOTTOM);
                        break;

                    case BAR_POSITION_BOTTOM:
                        stack.setPosition(BAR_POSITION_TOP);
                        break;

                    default:
                        stack.setPosition(BAR_POSITION_BOTTOM);
                        break;

                }
            }

            _currentLayout.setBrowseBar(stack);
        }
        else if (localName.equals("menuBar"))
        {
            _currentMenuBarDesc = new MenuBarDescription();

            if (attributes.getValue("barType") != null)
            {
                _currentMenuBarDesc.setBarType(Integer.parseInt(attributes.getValue("barType")));
            }
            if (attributes.getValue("height") != null)
            {
                _currentMenuBarDesc.setHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("color") != null)
            {
                _currentMenuBarDesc.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
            }
            // computeAbsPath passes null through, so a missing backgroundImage leaves the bar's
            // image path unset.
            String backgroundFilePath = computeAbsPath(attributes.getValue("backgroundImage"));
            if (backgroundFilePath != null)
            {
                _currentMenuBarDesc.setBackgroundImageFilePath(backgroundFilePath);
            }
            if (attributes.getValue("translucent") != null)
            {
                _currentMenuBarDesc.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            else
            {
                // translucent falls back to false explicitly here, while spreadScreenMenuBar
                // leaves the description's own default when the attribute is absent.
                _currentMenuBarDesc.setTranslucent(false);
            }
            if (attributes.getValue("visible") != null)
            {
                // A visible attribute also overwrites the shared toolbar flag, so bars built after
                // this one inherit it until a toolbar end resets it.
                _currentMenuIsAlwaysVisible = Constants.parseBoolean(attributes.getValue("visible"), false);
                _currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
            }
            else
            {
                _currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
            }
            _currentMenuBarDesc.setEnable(_currentMenuIsEnable);

            // Same opposite-side rule as the browse bars, with the bottom as fallback when no
            // toolbar position was seen.
            switch (_currentMenuPosition)
            {
                case BAR_POSITION_TOP:
                    _currentMenuBarDesc.setPosition(BAR_POSITION_BOTTOM);
                    break;

                case BAR_POSITION_BOTTOM:
                    _currentMenuBarDesc.setPosition(BAR_POSITION_TOP);
                    break;

                default:
                    _currentMenuBarDesc.setPosition(BAR_POSITION_BOTTOM);

                    break;

            }

            // Registered with the document as soon as it is created; items are added to this same
            // object afterwards.
            _aveDocument.setMenuBar(_currentMenuBarDesc);
        }
        else if (localName.equals("spreadScreenView") && _currentSpreadView != null)
        {
            // This branch runs only while a spread view is open; otherwise a spreadScreenView
            // falls through to the item branch below. Inside a spread view it marks the bar as
            // able to use full screen.
            _currentSpreadView.setCanUseFullScreen(true);
            _currentSpreadScreenView = new SpreadScreenViewDescription();

            String backgroundFilePath = computeAbsPath(attributes.getValue("backgroundImage"));
            if (backgroundFilePath != null)
            {
                // Loading the background needs the Context resources, which is why the constructor
                // keeps the context.
                _currentSpreadScreenView.setBackgroundImage(_context.getResources(), backgroundFilePath);
            }
            if (attributes.getValue("itemShadow") != null)
                _currentSpreadScreenView.setItemShadow(attributes.getValue("itemShadow").equals("1"));
            if (attributes.getValue("itemStrokeColor") != null)
                _currentSpreadScreenView.setItemStrokeColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("itemStrokeColor"))));

            _currentSpreadView.setSpreadScreenViewDescription(_currentSpreadScreenView);
        }
        else if (localName.equals("spreadScreenMenuBar") && _currentSpreadScreenView != null)
        {
            // Replaces the current menu bar, so item elements that follow go into this screen menu
            // bar rather than the outer one; its position is fixed at the bottom whatever the
            // toolbar says.
            _currentMenuBarDesc = new MenuBarDescription();

            if (attributes.getValue("barType") != null)
            {
                _currentMenuBarDesc.setBarType(Integer.parseInt(attributes.getValue("barType")));
            }
            if (attributes.getValue("height") != null)
            {
                _currentMenuBarDesc.setHeight(Integer.parseInt(attributes.getValue("height")));
            }
            if (attributes.getValue("color") != null)
            {
                _currentMenuBarDesc.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
            }
            String backgroundFilePath = computeAbsPath(attributes.getValue("backgroundImage"));
            if (backgroundFilePath != null)
            {
                _currentMenuBarDesc.setBackgroundImageFilePath(backgroundFilePath);
            }
            if (attributes.getValue("translucent") != null)
            {
                _currentMenuBarDesc.setTranslucent(attributes.getValue("translucent").equals("1"));
            }
            _currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
            _currentMenuBarDesc.setEnable(_currentMenuIsEnable);

            _currentMenuBarDesc.setPosition(BAR_POSITION_BOTTOM);

            _currentSpreadScreenView.setMenuBar(_currentMenuBarDesc);
        }
        else if (localName.equals("item") && _currentMenuBarDesc != null)
        {
            // Items are built only while a menu bar is current, and each one is added at once, so
            // its later action and screen view change an object already in the bar.
            _currentItem = new MenuBarItemDescription();

            if (attributes.getValue("type") != null)
            {
                _currentItem.setType(Integer.parseInt(attributes.getValue("type")));
            }

            String imagePath = computeAbsPath(attributes.getValue("imageName"));

            if (imagePath != null)
            {
                _currentItem.setImageFilePath(imagePath);
            }
            if (attributes.getValue("title") != null)
            {
                _currentItem.setTitle(attributes.getValue("title"));
            }
            if (attributes.getValue("textColor") != null)
            {
                _currentItem.setTextColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("textColor"))));
            }
            String backgroundPath = computeAbsPath(attributes.getValue("backgroundName"));
            if (backgroundPath != null)
            {
                _currentItem.setBackgroundFilePath(backgroundPath);
            }

            // Adding the item into the current menu bar
            _currentMenuBarDesc.addItem(_currentItem);
        }
        else if (localName.equals("action") && _currentItem != null)
        {

            // A fresh action parser is made for each action, linked back through setParentParser
            // and fed this start tag so it sees the whole element; from here on the first branch
            // of this method forwards every start tag to it.
            if (_actionParser == null)
            {
                _actionParser = new AVEActionParser(_aveDocument);
                _actionParser.setParentParser(this);
                _actionParser.startElement(uri, localName, qName, attributes);
            }
        }
        else if (localName.equals("spreadScreenView") && _currentItem != null)
        {
            // Reached for a spreadScreenView inside an item when no spread view is open; unlike
            // the spread-view case it does not turn on full-screen use.
            _currentSpreadScreenView = new SpreadScreenViewDescription();

            String backgroundFilePath = computeAbsPath(attributes.getValue("backgroundImage"));
            if (backgroundFilePath != null)
                _currentSpreadScreenView.setBackgroundImage(_context.getResources(), backgroundFilePath);
            if (attributes.getValue("itemShadow") != null)
                _currentSpreadScreenView.setItemShadow(attributes.getValue("itemShadow").equals("1"));

            if (attributes.getValue("itemStrokeColor") != null)
                _currentSpreadScreenView.setItemStrokeColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("itemStrokeColor"))));

            // Saves the outer menu bar so a nested spreadScreenMenuBar can take over as current
            // bar and the end of this view can put the outer one back.
            _parentMenuBarDesc = _currentMenuBarDesc;
            _currentItem.setSpreadScreenViewDescription(_currentSpreadScreenView);
        }
        else if (localName.equals("menuButton"))
        {
            // enable must be present: getValue returns null for a missing attribute and the equals
            // call then throws, which ends the parse with the error swallowed. The reflow elements
            // below share this rule for each attribute they read.
            _reflowSettings.setMenuBarButtonEnabled(attributes.getValue("enable").equals("1"));
        }
        // reading mode settings
        else if (localName.equals("sceneOverlay"))
        {
            // sceneOverlay needs enable, color and useChainedScene, each read without a fallback
            // value.
            _reflowSettings.setSceneHighlightEnabled(attributes.getValue("enable").equals("1"));
            _reflowSettings.setSceneHighlightColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
            _reflowSettings.setChainedSceneUsed(attributes.getValue("useChainedScene").equals("1"));
        }
        else if (localName.equals("pageOverlay"))
        {
            _reflowSettings.setPageOverlayEnabled(attributes.getValue("enable").equals("1"));
            _reflowSettings.setPageOverlayColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
        }
        else if (localName.equals("articleLabel"))
        {
            _reflowSettings.setArticleLabelEnabled(attributes.getValue("enable").equals("1"));
        }
        else if (localName.equals("guidedReading"))
        {
            // The reading mode number goes through the one-argument Constants.parseInt.
            _reflowSettings.setReadingMode(Constants.parseInt(attributes.getValue("mode")));
        }
        else if (localName.equals("reflowToPDFZoomed"))
        {
            _reflowSettings.setReflowToPDFZoomedEnabled(attributes.getValue("enable").equals("1"));
        }

        // Reader settings
        else if (localName.equals("linkHighlighter"))
        {
            // Opens the link highlighter settings; style, highlight and underline children fill
            // this object until its end tag hands it to the reader settings.
            _linkHighlighter = new LinkHighlighter();
        }
        else if (localName.equals("searcher"))
        {
            _searchSettings = new SearchSettings();
        }

        else if (localName.equals("style"))
        {
            // A style outside a linkHighlighter is ignored. Any name other than "highlight"
            // selects underline, a missing or empty name keeps the current type, persistence falls
            // back to true and displayDuration to 0.
            if (_linkHighlighter != null)
            {
                // Read the highlight type.
                String highlightTypeValue = attributes.getValue("name");
                if (!TextUtils.isEmpty(highlightTypeValue))
                {
                    _linkHighlighter
                            .setType(highlightTypeValue.equals("highlight") ? LinkHighlighter.HighlightType.HIGHLIGHT : LinkHighlighter.HighlightType.UNDERLINE);
                }

                _linkHighlighter.setPersistence(Constants.parseBoolean(attributes.getValue("persistence"), true));
                _linkHighlighter.setDisplayDuration(Constants.parseInt(attributes.getValue("displayDuration"), 0));
            }
        }

        else if (localName.equals("highlight"))
        {
            // A highlight counts inside either a linkHighlighter or a searcher; when both are open
            // the one style object is shared by both.
            if (_linkHighlighter != null || _searchSettings != null)
            {
                _highlightStyle = new HighlightStyle();

                // Read the highlight color for highlighter settings.
                String highlightColorValue = attributes.getValue("color");
                if (!TextUtils.isEmpty(highlightColorValue))
                {
                    // Highlight colors go to Color.parseColor without the RGBAtoARGB step used for
                    // other colors here, so the attribute must already be in a form parseColor
                    // accepts.
                    _highlightStyle.setColor(Color.parseColor(highlightColorValue));
                }

                // Read the highlight border color for highlighter settings.
                String highlightBorderColorValue = attributes.getValue("borderColor");
                if (!TextUtils.isEmpty(highlightBorderColorValue))
                {
                    _highlightStyle.setBorderColor(Color.parseColor(highlightBorderColorValue));
                }

                // Read the highlight border width for highlighter settings.
                int borderWidth = (int) (Constants.parseFloat(attributes.getValue("borderWidth"), 1.0f) + 0.5f);
                // The border width above is rounded to nearest by adding 0.5 and truncating: 1.4
                // gives 1.9 and so 1, 1.6 gives 2.1 and so 2, and the fallback 1.0 gives 1.
                _highlightStyle.setThickness(borderWidth);

                // alpha falls back to 1.0 and padding to 0 when their attributes are absent.
                float alpha = Constants.parseFloat(attributes.getValue("alpha"), 1.0f);
                _highlightStyle.setAlpha(alpha);

                float padding = Constants.parseFloat(attributes.getValue("padding"), 0);
                _highlightStyle.setPadding(padding);

                if (_linkHighlighter != null)
                {
                    // Stored under HIGHLIGHT, while underline stores under UNDERLINE, so the link
                    // highlighter can hold one style of each kind.
                    _linkHighlighter.putStyle(LinkHighlighter.HighlightType.HIGHLIGHT, _highlightStyle);
                }

                // Use the same style for search results.
                if (_searchSettings != null)
                {
                    _searchSettings.setHighlightStyle(_highlightStyle);
                }
            }
        }

        else if (localName.equals("underline"))
        {
            // Underline styles apply only inside a linkHighlighter; the color becomes the border
            // color and lineThickness is rounded like borderWidth, e.g. 2.5 gives 3.
            if (_linkHighlighter != null)
            {
                _highlightStyle = new HighlightStyle();

                String highlightColorValue = attributes.getValue("color");
                if (!TextUtils.isEmpty(highlightColorValue))
                {
                    _highlightStyle.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(highlightColorValue)));
                }

                // Read the highlight border width for highlighter settings, this value is float by default so we take
                // always an integer value.
                int borderWidth = (int) (Constants.parseFloat(attributes.getValue("lineThickness"), 1.0f) + 0.5f);
                _highlightStyle.setThickness(borderWidth);

                // Get underline highlight style and add it.
                _linkHighlighter.putStyle(LinkHighlighter.HighlightType.UNDERLINE, _highlightStyle);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The branches test names in order and the action-parser fallback is last, so during an
        // action an end tag with one of the names below is handled here and not forwarded.
        super.endElement(uri, localName, qName);

        if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
        {

            // Reset the toolbar state
            _currentMenuIsAlwaysVisible = false;
            // Visibility goes back to false and enable to true, the same values startDocument sets
            // for magazine documents.
            _currentMenuIsEnable = true;
        }

        else if (localName.equals("spreadView"))
        {
            // Only the bar is cleared; the current layout stays in place for later bars.
            _currentSpreadView = null;
        }
        else if (localName.equals("spreadScreenView"))
        {
            // Makes the saved outer bar current again; for a screen view opened inside a spread
            // view no bar was saved, so the current bar becomes whatever the field holds, null
            // unless an item's screen view set it.
            _currentSpreadScreenView = null;
            _currentMenuBarDesc = _parentMenuBarDesc;
            _parentMenuBarDesc = null;
        }
        else if (localName.equals("menuBar"))
        {
            // After a menuBar ends, item elements are ignored until another bar becomes current.
            _currentMenuBarDesc = null;
        }
        else if (localName.equals("item"))
        {
            _currentItem = null;
        }
        else if (localName.equals("action") && _actionParser != null)
        {
            // The end tag is forwarded first so the action parser can finish its element; then the
            // built action is taken, delegation stops, and the action goes to the item that opened
            // it.
            if (_actionParser != null)
            {
                _actionParser.endElement(uri, localName, qName);
            }
            _currentAction = _actionParser.getAction();
            _actionParser = null;
            _currentItem.setAveAction(_currentAction);

        }
        else if (localName.equals("pdfReader") || localName.equals("reflowReader"))
        {
            // Either reader element pushes the reflow settings into the reader settings; it is the
            // same instance the constructor gave the document.
            _aveDocument.getReaderSettings().setReflowSettings(_reflowSettings);
        }
        else if (localName.equals("linkHighlighter"))
        {
            // Handing over and clearing means a later style, highlight or underline outside a
            // linkHighlighter is no longer applied to it.
            _aveDocument.getReaderSettings().setLinkHighlighter(_linkHighlighter);
            _linkHighlighter = null;
        }
        else if (localName.equals("searcher"))
        {
            // Cleared after handing over, so later highlight elements stop feeding search
            // settings.
            _aveDocument.getReaderSettings().setSearchSettings(_searchSettings);
            _searchSettings = null;
        }

        else if (_actionParser != null) // Parsing actions
        {
            // Any other end tag goes to the action parser while one is running, and is dropped
            // otherwise.
            _actionParser.endElement(uri, localName, qName);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        // Text content matters only to the action parser; outside actions it is dropped.
        if (_actionParser != null) // Parsing actions
        {
            _actionParser.characters(ch, start, length);
        }
    }

    @Override
    public void startDocument() throws SAXException
    {
        // Only magazine documents get enable set to true before parsing; other types start with
        // both flags false until a toolbar ends.
        if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
        {
            _currentMenuIsAlwaysVisible = false;
            _currentMenuIsEnable = true;
        }

        super.startDocument();
    }

    // ----------------------------------
    // Public Methods
    // ----------------------------------

    public void parseDocument()
    {
        InputStream is = null;

        if (_isAssetsFile)
        {
            // An IOException leaves the stream null, and the private overload then skips parsing,
            // so a missing asset leaves the document with only the reflow settings set in the
            // constructor.
            try
            {
                is = _context.getAssets().open(_guiFilePath);
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            is = InputStreamFactory.getInstance().createInputStream(_guiFilePath);
        }

        parseDocument(is);
    }

    // ----------------------------------
    // Private Methods
    // ----------------------------------

    private void parseDocument(InputStream guiFileStream)
    {
        /* Get a SAXParser from the SAXPArserFactory. */
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which every handler branch matches
        // on; without it localName can be empty.
        spf.setNamespaceAware(true);
        try
        {
            // These SAX features stop the parser from loading external general and parameter
            // entities; a parser that does not know them throws, and the catch lets parsing go on
            // with the factory defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
            // features not supported by this parser
        }
        SAXParser sp;

        try
        {

            sp = spf.newSAXParser();
            // A null stream means the open failed, and the parse is skipped.
            if (guiFileStream != null)
            {
                // Parse the xml
                sp.parse(guiFileStream, this);
            }

        }
        catch (Exception e)
        {
            // parse errors are ignored
        }
    }
}
