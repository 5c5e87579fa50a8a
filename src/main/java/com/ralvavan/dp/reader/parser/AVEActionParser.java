/*
 * Builds one action description from SAX events, treating the first element it receives as the
 * action's root. That first startElement creates the action from the root's name attribute and
 * applies any type-specific attributes. After that, parameter elements choose a target field,
 * characters gathers their text, and endElement converts the text and stores it on the action.
 * Actions of the generic type are also rebuilt as an XML string, which is attached when the root
 * closes. Parameters named content, imageH or imageV pass every event to a layout element parser
 * until that parameter ends, and isDone reports when the root has closed.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for a single action.
 *
 */
public class AVEActionParser extends DefaultHandler
{
    /**
     * Result returned by getAction. It points to the same object as _currentAction and stays null
     * until the root element has been started.
     */
    private AveActionDescription _action;
    /**
     * Enclosing handler. getRootDocumentParser uses it, and it is handed to each layout element
     * parser created for content parameters, so those parsers report to this parser's parent
     * rather than to this parser.
     */
    protected DefaultHandler _parentParser;

    /**
     * Action being filled in. It is created from the root element's name attribute and cast to its
     * concrete subclass wherever type-specific values are stored.
     */
    private AveActionDescription _currentAction;
    /**
     * Local name of the first element received. It is null until then, which is how startElement
     * recognises the root. endElement dereferences it, so the root must be started before any end
     * event arrives.
     */
    private String _rootElement;
    /**
     * Number of open elements whose local name equals _rootElement, the root included. isDone
     * needs it back at zero, so a nested element with the root's name does not end the action
     * early.
     */
    private int _rootElementInc = 0;

    /**
     * Says which action field the text of the current parameter element belongs to. It is set when
     * a parameter starts and read when that parameter ends.
     */
    private enum ParameterNameType
    {
        /**
         * No field chosen. Text of a parameter left in this state is discarded at its end.
         */
        Unknow,
        ContentID,
        ArticleID,
        PageIndex,
        SceneID,
        SinglePageID,
        Url,
        ExterneMode,
        IsLocal,
        WarningTitle,
        WarningMessage,
        CancelLabel,
        ValidLabel,
        Index,
        Hidden,
        PopupType,
        Timeleft,
        Score,
        GroupID,
        Subject,
        Body,
        ToRecipients,
        CcRecipients,
        BccRecipients,
        anchorName,
        name,
        payload,
        Direction,
        start,
        mode,
        Persistent,
        FadeDuration,
        StatsInfo,
        QuitAll,
        /**
         * Channel is read only in the generic-action branch of endElement.
         */
        Channel
    }

    /**
     * Field chosen by the most recent parameter start. Each non-generic parameter end resets it to
     * Unknow, so a later parameter with an unmatched name does not reuse it.
     */
    private ParameterNameType _parsingParameterName;
    /**
     * True when the root created a generic action. It switches endElement to the branch that
     * rebuilds XML and, at parameter ends, stores only contentId, groupId and channel.
     */
    private boolean _unknowType;
    /**
     * Text of the element being collected. It is cleared at the start of each parameter, recipient
     * and simpleDraw item, so only text after that start counts.
     */
    private StringBuilder _parameterStringBuilder;
    /**
     * Running rebuild of the action's XML, including all character data passed to this parser. It
     * is read back only for generic actions, when the root closes.
     */
    private StringBuilder _xmlStringBuilder;
    /**
     * Addresses gathered from recipient elements. When the enclosing ToRecipients, CcRecipients or
     * BccRecipients parameter ends, they are moved to the matching list and this list is cleared.
     */
    private List<String> _currentRecipient;
    /**
     * True between the start and end of an ave element. While it is set, fileSource and start
     * elements are applied to the modal reader action.
     */
    private boolean _inAve;
    /**
     * Document being read. It is passed to the layout element factory and supplies the base path
     * for simpleDraw file paths.
     */
    private AVEDocument _aveDocument;

    /**
     * Set by a content, imageH or imageV parameter. While it is set and no layout parser exists
     * yet, each start element asks the factory for one.
     */
    private boolean _parsingLEcontent = false; // flag
    /**
     * While non-null, start events, character data and most end events go to this parser instead
     * of being handled here.
     */
    private LEParser<?> _layoutElementParser = null; // LEParser to parse

    // Simple Draw
    /**
     * Are we parsing a simpleDraw atm ?
     */
    private boolean _inSimpleDraw;
    /**
     * Are we inside an overlayPath element of a simpleDraw ?
     */
    private boolean _inOverlayPath;
    /**
     * Are we inside a modelPath element of a simpleDraw ?
     */
    private boolean _inModelPath;

    /**
     * Starts with no root element, so the first startElement call is taken as the action's root.
     */
    public AVEActionParser(final AVEDocument aveDocument)
    {
        this._aveDocument = aveDocument;
        this._parsingParameterName = ParameterNameType.Unknow;
        this._unknowType = false;
        // The builders and the recipient list are reused for every element and cleared, not
        // recreated.
        this._parameterStringBuilder = new StringBuilder();
        this._xmlStringBuilder = new StringBuilder();
        this._currentRecipient = new ArrayList<String>();
        _inAve = false;
    }

    /**
     * Returns null before the root element starts. Afterwards it returns the same object, which
     * keeps being filled in until isDone is true.
     */
    public AveActionDescription getAction()
    {
        return _action;
    }

    /**
     * Sets the parent parser.
     *
     * @param parentParser
     */
    public void setParentParser(final DefaultHandler parentParser)
    {
        // The value is copied into layout element parsers when they are created, so changing it
        // later does not reach parsers already made.
        _parentParser = parentParser;
    }

    /**
     * From current hierachy of parsers, pick out the root document parser.
     *
     * @return the root {@link AVEDocumentParser}.
     */
    public AVEDocumentParser getRootDocumentParser()
    {
        // Returns the parent itself when it is the document parser, asks a layout element parser
        // parent to resolve its own root, and returns null for a null parent or any other handler
        // type.
        AVEDocumentParser rootParser = null;
        if (_parentParser instanceof AVEDocumentParser)
        {
            rootParser = (AVEDocumentParser)_parentParser;
        }
        else if (_parentParser instanceof LEParser)
        {
            rootParser = ((LEParser<?>)_parentParser).getRootDocumentParser();
        }
        return rootParser;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        // DefaultHandler's startElement does nothing, so this call does not affect the state
        // below.
        super.startElement(uri, localName, qName, attributes);
        if (_parsingLEcontent && _layoutElementParser == null) // if we did not find the layout Element parser and we know that we are parsing one
        {
            // The parser is chosen by the local name of the first element inside the parameter. If
            // the factory returns null, _parsingLEcontent stays set and the next start element is
            // tried instead.
            _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
            if (_layoutElementParser != null)
            {
                // The new parser reports to this parser's parent, not to this parser.
                _layoutElementParser.setParentParser(_parentParser);
            }
        }
        if (_layoutElementParser != null) // instead of filling the tree, we redirect the call to our handy Layout Element parser, until it finds a end tag.
        {
            // Every start event is forwarded, including the one that selected the parser, so the
            // layout parser sees its own root element.
            _layoutElementParser.startElement(uri, localName, qName, attributes);
        }
        else
        {
            // Counts nested elements that share the root's local name. For the root itself
            // _rootElement is still null at this check, so the root is counted once, at the end of
            // the root branch.
            if (_rootElement != null && _rootElement.contentEquals(localName))
            {
                _rootElementInc++;
            }
            if (_rootElement == null) // root <action> element
            {
                // The name attribute decides the action's concrete subclass. Everything below
                // casts _currentAction according to getType.
                _currentAction = AveActionDescription.createActionDescription(attributes.getValue("name"));

                // Only one id attribute is used, checked in the order contentId, targetId, typeId.
                // For example, contentId="a" with typeId="b" keeps only contentId "a", and typeId
                // is stored only when neither of the others is present.
                if (attributes.getValue("contentId") != null)
                {
                    _currentAction.setContentId(attributes.getValue("contentId"));
                }
                else if (attributes.getValue("targetId") != null)
                {
                    _currentAction.setContentId(attributes.getValue("targetId"));
                }
                else if (attributes.getValue("typeId") != null)
                {
                    _currentAction.setTypeId(attributes.getValue("typeId"));
                }

                // The key attribute is independent of the id attributes and is stored whenever
                // present.
                if (attributes.getValue("key") != null)
                {
                    _currentAction.setActionKey(attributes.getValue("key"));
                }

                // Only attributes present on the root are applied. Each case casts to the subclass
                // matching its type constant.
                switch (_currentAction.getType())
                {
                    case AveActionDescription.ACTION_TYPE_GENERIC:
                        // Generic actions are kept as XML text. The flag is set before the end of
                        // this method, so the root's own start tag is also recorded by the check
                        // at the bottom.
                        this._unknowType = true;
                        break;
                    case AveActionDescription.ACTION_TYPE_GOTOWEB:
                        // These attribute flags are true only for the exact string "1"; "0", "2"
                        // or "true" all give false.
                        if (attributes.getValue("url") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setUrl(attributes.getValue("url"));
                        }
                        if (attributes.getValue("externMode") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setExternMode((attributes.getValue("externMode").equals("1")));
                        }
                        if (attributes.getValue("isLocal") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setLocal((attributes.getValue("isLocal").equals("1")));
                        }
                        if (attributes.getValue("warningTitle") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setWarningTitle(attributes.getValue("warningTitle"));
                        }
                        if (attributes.getValue("warningMessage") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setWarningMessage(attributes.getValue("warningMessage"));
                        }
                        if (attributes.getValue("cancelLabel") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setCancelLabel(attributes.getValue("cancelLabel"));
                        }
                        if (attributes.getValue("validLabel") != null)
                        {
                            ((AveActionGoToWeb)_currentAction).setValidLabel(attributes.getValue("validLabel"));
                        }
                        break;
                    case AveActionDescription.ACTION_TYPE_GOTOARTICLE:
                        if (attributes.getValue("articleId") != null)
                        {
                            ((AveActionGoToArticle)_currentAction).setArticleId(attributes.getValue("articleId"));
                        }
                        // Numeric attributes are parsed without a catch, so a non-numeric
                        // pageIndex, sceneId, index, hidden or popupType throws
                        // NumberFormatException out of startElement.
                        if (attributes.getValue("pageIndex") != null)
                        {
                            ((AveActionGoToArticle)_currentAction).setPageIndex(Integer.parseInt(attributes.getValue("pageIndex")));
                        }
                        if (attributes.getValue("sceneId") != null)
                        {
                            ((AveActionGoToArticle)_currentAction).setSceneId(Integer.parseInt(attributes.getValue("sceneId")));
                        }
                        if (attributes.getValue("singlePageId") != null)
                        {
                            ((AveActionGoToArticle)_currentAction).setSinglePageId(attributes.getValue("singlePageId"));
                        }
                        break;
                    case AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX:
                        if (attributes.getValue("index") != null)
                        {
                            ((AveActionChangeContentIndex)_currentAction).setIndex(Integer.parseInt(attributes.getValue("index")));
                        }
                        break;
                    case AveActionDescription.ACTION_TYPE_HIDEELEMENT:
                        if (attributes.getValue("hidden") != null)
                        {
                            ((AveActionHideElement)_currentAction).setHidden(Integer.parseInt(attributes.getValue("hidden")));
                        }
                        break;
                    case AveActionDescription.ACTION_TYPE_SHOWPOPUP:
                        if (attributes.getValue("popupType") != null)
                        {
                            ((AveActionShowPopup)_currentAction).setPopupType(Integer.parseInt(attributes.getValue("popupType")));
                        }
                        break;
                    case AveActionDescription.ACTION_TYPE_START:
                        // Supplying a duration also resets the score to zero.
                        if (attributes.getValue("duration") != null)
                        {
                            ((AveActionStartGame)_currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                            ((AveActionStartGame)_currentAction).setScore(0);
                        }
                        break;
                    case AveActionDescription.ACTION_TYPE_SHOWGALLERY:
                        if (attributes.getValue("name") != null)
                        {
                            ((AveActionStartGallery)_currentAction).setGroupID(attributes.getValue("typeId"));
                        }
                        break;
                    default:
                        break;
                }

                _action = _currentAction; // initialize the result action with the base values.
                // Storing the root name lets later elements with the same name be counted, and
                // stops this branch from running again.
                _rootElement = localName;
                // The root makes the count one. isDone turns true when the root's end brings it
                // back to zero.
                _rootElementInc++;
            }
            else if (localName.contentEquals("parameter"))
            {
                // Clearing here drops text and whitespace seen since the previous element, so the
                // parameter's value starts empty.
                this._parameterStringBuilder.setLength(0);
                // The name attribute is read without a null check, so each parameter element needs
                // one. Names not listed below leave _parsingParameterName unchanged, so after a
                // non-generic parameter end their text is ignored. pageId works differently: its
                // value attribute is stored at once as the article id, with page index 0, on a
                // goToArticle action.
                String nameVal = attributes.getValue("name");
                // Names are compared case-sensitively. ToRecipients, CcRecipients and
                // BccRecipients start with a capital letter, while the other names start lower
                // case.
                if (nameVal.contentEquals("contentId"))
                {
                    _parsingParameterName = ParameterNameType.ContentID;
                }
                else if (nameVal.contentEquals("statsInfo"))
                {
                    _parsingParameterName = ParameterNameType.StatsInfo;
                }
                else if (nameVal.contentEquals("channel"))
                {
                    _parsingParameterName = ParameterNameType.Channel;
                }
                else if (nameVal.contentEquals("articleId"))
                {
                    _parsingParameterName = ParameterNameType.ArticleID;
                }
                else if (nameVal.contentEquals("pageIndex"))
                {
                    _parsingParameterName = ParameterNameType.PageIndex;
                }
                else if (nameVal.contentEquals("sceneId"))
                {
                    _parsingParameterName = ParameterNameType.SceneID;
                }
                else if (nameVal.contentEquals("singlePageId"))
                {
                    _parsingParameterName = ParameterNameType.SinglePageID;
                }
                else if (nameVal.contentEquals("pageId"))
                {
                    ((AveActionGoToArticle)_currentAction).setArticleId(attributes.getValue("value"));
                    ((AveActionGoToArticle)_currentAction).setPageIndex(0);
                }
                else if (nameVal.contentEquals("url"))
                {
                    _parsingParameterName = ParameterNameType.Url;
                }
                else if (nameVal.contentEquals("externMode"))
                {
                    _parsingParameterName = ParameterNameType.ExterneMode;
                }
                else if (nameVal.contentEquals("isLocal"))
                {
                    _parsingParameterName = ParameterNameType.IsLocal;
                }
                else if (nameVal.contentEquals("warningTitle"))
                {
                    _parsingParameterName = ParameterNameType.WarningTitle;
                }
                else if (nameVal.contentEquals("warningMessage"))
                {
                    _parsingParameterName = ParameterNameType.WarningMessage;
                }
                else if (nameVal.contentEquals("cancelLabel"))
                {
                    _parsingParameterName = ParameterNameType.CancelLabel;
                }
                else if (nameVal.contentEquals("validLabel"))
                {
                    _parsingParameterName = ParameterNameType.ValidLabel;
                }
                else if (nameVal.contentEquals("index"))
                {
                    _parsingParameterName = ParameterNameType.Index;
                }
                else if (nameVal.contentEquals("direction"))
                {
                    _parsingParameterName = ParameterNameType.Direction;
                }
                else if (nameVal.contentEquals("hidden"))
                {
                    _parsingParameterName = ParameterNameType.Hidden;
                }
                else if (nameVal.contentEquals("persistent"))
                {
                    _parsingParameterName = ParameterNameType.Persistent;
                }
                else if (nameVal.contentEquals("fadeDuration"))
                {
                    _parsingParameterName = ParameterNameType.FadeDuration;
                }
                else if (nameVal.contentEquals("content") || nameVal.contentEquals("imageH") || nameVal.contentEquals("imageV")) // enter sequence of another AVE parser, this is needed to parse the content of the parameter element.
                {
                    // This parameter chooses no field. Its child elements go to a layout element
                    // parser picked at the next start element.
                    _parsingLEcontent = true;
                }
                else if (nameVal.contentEquals("popupType"))
                {
                    _parsingParameterName = ParameterNameType.PopupType;
                }
                else if (nameVal.contentEquals("duration"))
                {
                    _parsingParameterName = ParameterNameType.Timeleft;
                }
                else if (nameVal.contentEquals("text"))
                {
                    _parsingParameterName = ParameterNameType.Score;
                }
                else if (nameVal.contentEquals("groupId"))
                {
                    _parsingParameterName = ParameterNameType.GroupID;
                }
                else if (nameVal.contentEquals("subject"))
                {
                    _parsingParameterName = ParameterNameType.Subject;
                }
                else if (nameVal.contentEquals("body"))
                {
                    _parsingParameterName = ParameterNameType.Body;
                }
                else if (nameVal.contentEquals("quitAll"))
                {
                    _parsingParameterName = ParameterNameType.QuitAll;
                }
                else if (nameVal.contentEquals("ToRecipients"))
                {
                    _parsingParameterName = ParameterNameType.ToRecipients;
                }
                else if (nameVal.contentEquals("CcRecipients"))
                {
                    _parsingParameterName = ParameterNameType.CcRecipients;
                }
                else if (nameVal.contentEquals("BccRecipients"))
                {
                    _parsingParameterName = ParameterNameType.BccRecipients;
                }
                else if (nameVal.contentEquals("ave"))
                {
                    // nothing (trap here not to enter else)
                }
                else if (attributes.getValue("name").contentEquals("anchorName"))
                {
                    _parsingParameterName = ParameterNameType.anchorName;
                }
                else if (attributes.getValue("name").contentEquals("name"))
                {
                    _parsingParameterName = ParameterNameType.name;
                }
                else if (attributes.getValue("name").contentEquals("payload"))
                {
                    _parsingParameterName = ParameterNameType.payload;
                }
                else if (nameVal.contentEquals("start"))
                {
                    _parsingParameterName = ParameterNameType.start;
                }
                else if (nameVal.contentEquals("mode"))
                {
                    _parsingParameterName = ParameterNameType.mode;
                }
            }
            else if (localName.contentEquals("actionData") && !_unknowType)
            {
                // actionData repeats the root attribute's duration handling for start actions. For
                // other types it only reassigns _action to the same object.
                switch (_currentAction.getType())
                {
                    case AveActionDescription.ACTION_TYPE_START:
                        if (attributes.getValue("duration") != null)
                        {
                            ((AveActionStartGame)_currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                            ((AveActionStartGame)_currentAction).setScore(0);
                        }
                        break;
                    default:
                        break;
                }
                _action = _currentAction;
            }
            else if (localName.contentEquals("recipient") && !_unknowType)
            {
                // Each recipient's text is collected separately and added to _currentRecipient
                // when the recipient ends.
                this._parameterStringBuilder.setLength(0);
            }
            else if (localName.equals("ave"))
            {
                _inAve = true;
            }
            else if (localName.equals("fileSource") && _inAve)
            {
                // A file source is created only for a non-empty path; it is marked as a folder and
                // keeps the path relative. The cast requires the action to be a modal reader
                // action.
                if (!TextUtils.isEmpty(attributes.getValue("path")))
                {
                    AveActionReadModalAVE actionReadModalAVE = (AveActionReadModalAVE)_currentAction;
                    actionReadModalAVE.setFileSource(new FileSource());
                    actionReadModalAVE.getFileSource().setType(Constants.FileSourceType.Folder);
                    actionReadModalAVE.getFileSource().setRelativePath(attributes.getValue("path"));
                }
            }
            else if (localName.equals("start") && _inAve)
            {
                // Both location and locationType must be non-empty; otherwise neither is stored.
                if (!TextUtils.isEmpty(attributes.getValue("location")) && !TextUtils.isEmpty(attributes.getValue("locationType")))
                {
                    AveActionReadModalAVE actionReadModalAVE = (AveActionReadModalAVE)_currentAction;
                    actionReadModalAVE.setReaderLocation(attributes.getValue("location"));
                    actionReadModalAVE.setReaderLocationType(attributes.getValue("locationType"));
                }
            }

            else if (localName.equals("simpleDraw"))
            {
                _inSimpleDraw = true;
            }
            else if (localName.equals("overlayPath") && _inSimpleDraw)
            {
                // overlayPath and modelPath are recognised only inside a simpleDraw. They decide
                // which file source a following fileSource fills.
                _inOverlayPath = true;
            }
            else if (localName.equals("modelPath") && _inSimpleDraw)
            {
                _inModelPath = true;
            }
            else if (localName.equals("fileSource") && _inOverlayPath)
            {
                // Reached only outside an ave element, because the ave fileSource branch is tested
                // first. The absolute path joins the document path and the relative path with a
                // slash: "/data/doc" and "img/o.png" give "/data/doc/img/o.png".
                AveActionSimpleDraw simpleDraw = (AveActionSimpleDraw)_currentAction;
                simpleDraw.setOverlay(new FileSource());
                simpleDraw.getOverlay().setType(Constants.FileSourceType.File);
                simpleDraw.getOverlay().setRelativePath(attributes.getValue("path"));
                simpleDraw.getOverlay().setAbsoluteFilePath(this._aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));
            }
            else if (localName.equals("fileSource") && _inModelPath)
            {
                // Works like the overlay case but fills the draw model. If overlayPath and
                // modelPath were both open, the overlay branch above would take the element.
                AveActionSimpleDraw simpleDraw = (AveActionSimpleDraw)_currentAction;
                simpleDraw.setModel(new FileSource());
                simpleDraw.getModel().setType(Constants.FileSourceType.File);
                simpleDraw.getModel().setRelativePath(attributes.getValue("path"));
                simpleDraw.getModel().setAbsoluteFilePath(this._aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));
            }
            else if (localName.equals("item") && _inSimpleDraw)
            {
                // Each item's text is collected from here. At the item's end, endElement converts
                // it with Constants.RGBAtoARGB and Color.parseColor and adds it as a colour.
                this._parameterStringBuilder.setLength(0);
            }

            // Runs for every start that is not delegated, the root included, so the stored XML
            // covers the whole action.
            if (this._unknowType)
            {
                this.buildStartElementString(localName, qName, attributes);
            }
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        // Non-generic actions take this branch. Generic ones only rebuild XML and read a few
        // parameters in the else part.
        if (!_unknowType)
        {
            // If the layout parser is not done yet, the next branch forwards the end of a nested
            // parameter instead, so a parameter element inside the layout content does not stop
            // delegation.
            if (localName.contentEquals("parameter") && _parsingLEcontent && _layoutElementParser != null && _layoutElementParser.isDone()) // if this is the end of the parameter and we are parsing a layout element and it indicates that it is done
            {
                _parsingLEcontent = false; // we are done
                // For other action types the parsed layout description is not stored.
                if (_currentAction.getType() == AveActionDescription.ACTION_TYPE_SHOWPOPUP) // in this case we add it as content
                {
                    ((AveActionShowPopup)_currentAction).setContent(_layoutElementParser.getLayoutElementDescription());
                }
                // The method then falls through, so the parameter handling below resets the field
                // choice and the text builder.
                _layoutElementParser = null; // recycle
            }
            else if (_layoutElementParser != null)
            {
                // Forwarded ends return at once, so none of this parser's counters or flags change
                // while delegating.
                _layoutElementParser.endElement(uri, localName, qName);
                return;
            }

            // A nested end with the root's name also decrements. When the root's own end brings
            // the count to zero, isDone returns true.
            if (_rootElement.contentEquals(localName))
            {
                _rootElementInc--;
            }
            else if (localName.contentEquals("parameter"))
            {
                // contentId, groupId and statsInfo apply to every action type. The later branches
                // apply only when the action is the matching subclass, so, for example, a url
                // parameter on a goToArticle action is ignored.
                if (_parsingParameterName == ParameterNameType.ContentID)
                {
                    _currentAction.setContentId(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.GroupID)
                {
                    _currentAction.setGroupID(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.StatsInfo)
                {
                    _currentAction.setStatTag(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.QuitAll && _currentAction instanceof AveActionQuit)
                {
                    // Where a NumberFormatException is caught in these branches, the setter is
                    // skipped and the field keeps its earlier value, such as one read from a root
                    // attribute.
                    try
                    {
                        ((AveActionQuit)_currentAction).shouldExitAll(Constants.parseBoolean(_parameterStringBuilder.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder(" NFE parsing AveActionQuit : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.ArticleID && _currentAction instanceof AveActionGoToArticle)
                {
                    ((AveActionGoToArticle)_currentAction).setArticleId(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.PageIndex && _currentAction instanceof AveActionGoToArticle)
                {
                    // Text "3" sets page index 3. Text "x" throws inside the try, so the page
                    // index stays as it was.
                    try
                    {
                        ((AveActionGoToArticle)_currentAction).setPageIndex(Integer.parseInt(this._parameterStringBuilder.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing page index for goToArticle action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.SceneID && _currentAction instanceof AveActionGoToArticle)
                {
                    try
                    {
                        ((AveActionGoToArticle)_currentAction).setSceneId(Integer.parseInt(this._parameterStringBuilder.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing scene id for goToArticle action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.SinglePageID && _currentAction instanceof AveActionGoToArticle)
                {
                    try
                    {
                        ((AveActionGoToArticle)_currentAction).setSinglePageId(this._parameterStringBuilder.toString());
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing scene id for goToArticle action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.Url && _currentAction instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb)_currentAction).setUrl(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.ExterneMode && _currentAction instanceof AveActionGoToWeb)
                {
                    // Unlike the attribute form, any integer other than zero means true here.
                    // Parameter text "2" gives true, while the attribute externMode="2" gives
                    // false.
                    try
                    {
                        ((AveActionGoToWeb)_currentAction).setExternMode(Integer.parseInt(this._parameterStringBuilder.toString()) == 0 ? false : true);
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing externe mode for AveActionGoToWeb action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.IsLocal && _currentAction instanceof AveActionGoToWeb)
                {
                    try
                    {
                        ((AveActionGoToWeb)_currentAction).setLocal(Integer.parseInt(this._parameterStringBuilder.toString()) == 0 ? false : true);
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing isLocal mode for AveActionGoToWeb action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.WarningTitle && _currentAction instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb)_currentAction).setWarningTitle(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.WarningMessage && _currentAction instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb)_currentAction).setWarningMessage(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.CancelLabel && _currentAction instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb)_currentAction).setCancelLabel(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.ValidLabel && _currentAction instanceof AveActionGoToWeb)
                {
                    ((AveActionGoToWeb)_currentAction).setValidLabel(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.Hidden && _currentAction instanceof AveActionHideElement)
                {
                    try
                    {
                        ((AveActionHideElement)_currentAction).setHidden(Integer.parseInt(this._parameterStringBuilder.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing hidden mode for AveActionGoToWeb action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.Persistent && _currentAction instanceof AveActionHideElement)
                {
                    try
                    {
                        ((AveActionHideElement)_currentAction).setPersistent(Constants.parseBoolean(this._parameterStringBuilder.toString(), true));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing hidden mode for AveActionGoToWeb action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.FadeDuration && _currentAction instanceof AveActionHideElement)
                {
                    try
                    {
                        ((AveActionHideElement)_currentAction).setFadeDuration(Constants.parseFloat(this._parameterStringBuilder.toString(), -1.0F));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder("NFE parsing hidden mode for AveActionGoToWeb action : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.Index && _currentAction instanceof AveActionChangeContentIndex)
                {
                    // Text "4" sets index 4. Non-numeric text leaves any index already read from
                    // the root attribute.
                    try
                    {
                        ((AveActionChangeContentIndex)_currentAction).setIndex(Integer.parseInt(this._parameterStringBuilder.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder(" NFE parsing index : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.Direction && _currentAction instanceof AveActionChangeContentIndex)
                {
                    // The integer is converted by Direction.fromInt before it is stored, so both
                    // the parse and that conversion decide the result.
                    try
                    {
                        ((AveActionChangeContentIndex)_currentAction).setDirection(AveActionChangeContentIndex.Direction.fromInt(Integer.parseInt(this._parameterStringBuilder.toString())));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder(" NFE parsing direction : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_parsingParameterName == ParameterNameType.PopupType && _currentAction instanceof AveActionShowPopup)
                {
                    try
                    {
                        ((AveActionShowPopup)_currentAction).setPopupType(Integer.parseInt(this._parameterStringBuilder.toString()));
                    }
                    catch (NumberFormatException e)
                    {
                        new StringBuilder(" NFE parsing popup Type : ").append(_parameterStringBuilder.toString());
                    }
                }
                else if (_currentAction instanceof AveActionSendMail)
                {
                    // Reached for a send-mail parameter that no earlier branch took. Names outside
                    // the switch fall to default and are ignored.
                    AveActionSendMail actionSendMail = (AveActionSendMail)_currentAction;
                    // Subject and body use the parameter's own text. The recipient lists ignore it
                    // and use the addresses gathered from recipient elements.
                    String content = _parameterStringBuilder.toString();
                    switch (_parsingParameterName)
                    {
                        case Subject:
                            actionSendMail.setSubject(content);
                            break;
                        case Body:
                            actionSendMail.setBody(content);
                            break;
                        case ToRecipients:
                            // Clearing after the copy keeps one list's addresses out of the next,
                            // so To and Cc parameters each receive only their own recipients.
                            actionSendMail.getTo().addAll(_currentRecipient);
                            _currentRecipient.clear();

                            break;
                        case CcRecipients:
                            actionSendMail.getCC().addAll(_currentRecipient);
                            _currentRecipient.clear();

                            break;
                        case BccRecipients:
                            actionSendMail.getBCC().addAll(_currentRecipient);
                            _currentRecipient.clear();
                            break;
                        default:
                            break;
                    }
                }
                else if (_parsingParameterName == ParameterNameType.anchorName && _currentAction instanceof AveActionGoToAnchor)
                {
                    ((AveActionGoToAnchor)_currentAction).setAnchorName(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.name && _currentAction instanceof AveActionBroadcastNotification)
                {
                    ((AveActionBroadcastNotification)_currentAction).setNotificationName(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.payload && _currentAction instanceof AveActionBroadcastNotification)
                {
                    ((AveActionBroadcastNotification)_currentAction).setParameter(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.start && _currentAction instanceof AveActionStartGallery)
                {
                    ((AveActionStartGallery)_currentAction).setImageStarter(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.mode && _currentAction instanceof AveActionStartGallery)
                {
                    ((AveActionStartGallery)_currentAction).setMode(Integer.parseInt(this._parameterStringBuilder.toString()));
                }
                // Resetting both means the next parameter starts with no field chosen and empty
                // text.
                this._parsingParameterName = ParameterNameType.Unknow;
                this._parameterStringBuilder.setLength(0);
            }
            else if (localName.contentEquals("recipient"))
            {
                // The address waits in _currentRecipient until its enclosing list parameter ends.
                // Clearing the builder stops the same text being collected twice.
                _currentRecipient.add(this._parameterStringBuilder.toString());
                this._parameterStringBuilder.setLength(0);
            }

            else if (localName.contentEquals("ave"))
            {
                _inAve = false;
            }
            else if (localName.contentEquals("simpleDraw"))
            {
                // Closing simpleDraw clears only its own flag. The path flags are cleared by their
                // own end tags, which are matched only while simpleDraw is still open.
                _inSimpleDraw = false;
            }
            else if (localName.contentEquals("overlayPath") && _inSimpleDraw)
            {
                _inOverlayPath = false;
            }
            else if (localName.contentEquals("modelPath") && _inSimpleDraw)
            {
                _inModelPath = false;
            }
            else if (localName.equals("item") && _inSimpleDraw)
            {
                ((AveActionSimpleDraw)_currentAction).addColor(Color.parseColor(Constants.RGBAtoARGB(_parameterStringBuilder.toString())));
            }
        }
        else
        {
            // The end tag is appended before the root check, so the XML stored when the root ends
            // includes the root's closing tag.
            this.buildEndElementString(uri, localName, qName);
            if (_rootElement.contentEquals(localName))
            {
                // The generic action receives the whole rebuilt XML. Text between elements,
                // whitespace included, is kept as it was read.
                _rootElementInc--;
                ((AveGenAction)_currentAction).setActionXml(this._xmlStringBuilder.toString());
            }
            else if (localName.contentEquals("parameter"))
            {
                // In this branch generic actions store only contentId, groupId and channel.
                // Channel text is parsed with no catch, so non-numeric text throws
                // NumberFormatException out of endElement. The field choice is not reset here, but
                // the next parameter start clears the text.
                if (_parsingParameterName == ParameterNameType.ContentID)
                {
                    _currentAction.setContentId(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.GroupID)
                {
                    _currentAction.setGroupID(this._parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.Channel)
                {
                    _currentAction.setChannel(Integer.parseInt(this._parameterStringBuilder.toString()));
                }
            }
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException
    {
        // DefaultHandler's characters does nothing.
        super.characters(ch, start, length);
        // While delegating, text reaches only the layout parser and is missing from this parser's
        // builders.
        if (_layoutElementParser != null)
        {
            _layoutElementParser.characters(ch, start, length);
        }
        else
        {
            // Text goes to both builders whatever the action type. The XML copy is read only for
            // generic actions. The parameter copy is cleared at the element starts that need a
            // fresh value.
            this._xmlStringBuilder.append(ch, start, length);
            this._parameterStringBuilder.append(ch, start, length);
        }
    }

    /**
     * Appends a start tag built from localName, with each attribute written as name="value", to
     * the XML being rebuilt for a generic action.
     */
    public void buildStartElementString(final String localName, final String qName, final Attributes attributes)
    {
        this._xmlStringBuilder.append("<" + localName);
        // Looping from the last attribute to the first reverses their order, so <a x="1" y="2"> is
        // written as <a y="2" x="1">.
        for (int i = attributes.getLength() - 1; i >= 0; i--)
        {
            // Attribute names come from getQName, while the element name uses localName.
            this._xmlStringBuilder.append(" " + attributes.getQName(i) + "=");
            this._xmlStringBuilder.append("\"" + attributes.getValue(i) + "\"");
        }
        this._xmlStringBuilder.append(">");
    }

    /**
     * Appends the closing tag for localName, the same name buildStartElementString uses, so the
     * tags in the rebuilt XML match.
     */
    public void buildEndElementString(final String uri, final String localName, final String qName)
    {
        this._xmlStringBuilder.append("</" + localName + ">");
    }

    /***
     * Tell if we have finished parsing this action.
     *
     * @return true once the root element of the action has been closed
     */
    public boolean isDone()
    {
        // Both conditions are needed, because the count is also zero before the root starts. For
        // <action><action/></action> the count goes 1, 2, 1, 0, so only the outer end finishes the
        // action.
        return _rootElementInc == 0 && _rootElement != null;
    }
}
