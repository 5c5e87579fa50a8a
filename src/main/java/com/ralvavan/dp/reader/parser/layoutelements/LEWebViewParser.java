/*
 * Reads a web-view element into a web-view description: geometry and flags from the root element's
 * attributes, the content source from a fileSource or url child, HTML rebuilt from richText
 * markup, an alternate image, and web action lists. A string mode held in _currentAction decides
 * which character data goes into a shared buffer and how url and span end tags are treated.
 * Alternate-image and webActions markup go to child parsers from their start tag until each
 * reports done. At the root end tag, a nearly transparent background color marks the view as
 * transparent.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEWebViewParser extends LEParser<LEWebViewDescription>
{

	/**
	 * Modes held in _currentAction; only the url and span modes make characters() buffer text.
	 */
	private static final String ACTION_DEFAULT = "defaultAction";
	private static final String ACTION_PARSE_URL = "urlAction";
	private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
	private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";

	/**
	 * Empty at first, which matches no mode, so no text is buffered until a url or span start tag.
	 */
	private String _currentAction = "";
	private boolean _parsingAlternateImage = false;
	private LEImageParser _imageParser = null;
	private StringBuilder _stringBuilder;
	private AveActionListsParser _actionListsParser;

	/**
	 * Root tag matched by both handlers; as a protected field it can be replaced before parsing
	 * starts.
	 */
	protected String _tagName = "webView";

	public LEWebViewParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		_stringBuilder = new StringBuilder();
	}

	@Override
	public LEWebViewDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEWebViewDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(uri, localName, qName, atts);

		// While a child parser is active, it takes precedence over every tag test below.
		if (_imageParser != null)
		{
			_imageParser.startElement(uri, localName, qName, atts);
		} else if (_actionListsParser != null)
		{
			_actionListsParser.startElement(uri, localName, qName, atts);
		} else
		{
			if (localName.contentEquals(_tagName))
			{
				// Constants.parseFloat reads each attribute, and the relative and absolute
				// rectangles are stored separately.
				float relativeX = Constants.parseFloat(atts.getValue("relativeX"));
				float relativeY = Constants.parseFloat(atts.getValue("relativeY"));
				float relativeWidth = Constants.parseFloat(atts.getValue("relativeWidth"));
				float relativeHeight = Constants.parseFloat(atts.getValue("relativeHeight"));
				_layoutElementDescription.setSrcRectRelative(new Constants.Rect(relativeX, relativeY, relativeWidth, relativeHeight));

				float x = Constants.parseFloat(atts.getValue("x"));
				float y = Constants.parseFloat(atts.getValue("y"));
				float width = Constants.parseFloat(atts.getValue("width"));
				float height = Constants.parseFloat(atts.getValue("height"));
				_layoutElementDescription.setSrcRect(new Constants.Rect(x, y, width, height));

				_layoutElementDescription.setContentOnline(Constants.parseBoolean(atts.getValue("online")));
				// canScroll and canScale default to true and preload to false when absent, while
				// interaction is set only when present.
				_layoutElementDescription.setCanScroll(Constants.parseBoolean(atts.getValue("canScroll"), true));
				_layoutElementDescription.setCanScale(Constants.parseBoolean(atts.getValue("canScale"), true));
				_layoutElementDescription.setBackgroundTransparent(Constants.parseBoolean(atts.getValue("backgroundTransparent")));
				_layoutElementDescription.setRequestedPreload(Constants.parseBoolean(atts.getValue("preload"), false));
				if (atts.getValue("interaction") != null)
				{
					_layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(atts.getValue("interaction")));
				}
			} else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing())
			{
				// Avoid to parsing filesource if the layoutDescription already contains a filesource
				if (_layoutElementDescription.getFileSource() == null)
				{
					FileSource fileSource = parserFileSource(atts);
					_layoutElementDescription.setFileSource(fileSource);
				}
			} else if (localName.contentEquals("url"))
			{
				// An existing source from an earlier fileSource is reused, so the url text only
				// fills in its type and paths.
				FileSource fileSource = _layoutElementDescription.getFileSource();
				if (fileSource == null)
				{
					fileSource = new FileSource();
				}

				// A Flux source keeps its place; its url text is not collected and its paths are
				// left as they are.
				if (fileSource.getType() != Constants.FileSourceType.Flux)
				{
					_layoutElementDescription.setFileSource(fileSource);
					_currentAction = ACTION_PARSE_URL;
					_stringBuilder.setLength(0);
				}
			} else if (localName.contentEquals("richText"))
			{
				_currentAction = ACTION_PARSE_RICHTEXT;
				_stringBuilder.setLength(0);
			} else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
			{
				// The span start is rebuilt as text: each attribute is written as name="value"
				// padded with spaces, and the tag is closed with " >".
				_stringBuilder.append("<span");
				for (int i = 0; i < atts.getLength(); i++)
				{
					_stringBuilder.append(" " + atts.getLocalName(i) + "=\"" + atts.getValue(i) + "\" ");
				}
				_stringBuilder.append(" >");

				_currentAction = ACTION_PARSE_RICHTEXT_SPAN;
			} else if (localName.contentEquals("br") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT))
			{
				// A line break is added only in plain rich-text mode; a br inside a span is
				// dropped.
				_stringBuilder.append("<br/>");
			} else if (localName.contentEquals("alternateImage"))
			{
				_parsingAlternateImage = true;
			} else if (localName.contentEquals("image") && _parsingAlternateImage)
			{
				if (_imageParser == null)
				{
					_imageParser = new LEImageParser(_aveDocument);
					_imageParser.setParentParser(_parentParser);
					_imageParser.startElement(uri, localName, qName, atts);
				}
			} else if (localName.contentEquals("webActions") && _actionListsParser == null)
			{
				_actionListsParser = new AveActionListsParser(_aveDocument);
				_actionListsParser.setParentParser(this);
				_actionListsParser.startElement(uri, localName, qName, atts);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		// The paths depend on the online flag read earlier from the root element. Example:
		// offline, text "page/index.html" and document path "/doc" give type File, relative path
		// "page/index.html" and absolute path "/doc/page/index.html". When online, the text is
		// kept as both paths with type URL.
		if (localName.contentEquals("url") && _currentAction.contentEquals(ACTION_PARSE_URL))
		{
			FileSource fileSource = _layoutElementDescription.getFileSource();
			String relativePath = _stringBuilder.toString();
			String absolutePath = _stringBuilder.toString();

			if (_layoutElementDescription.isContentOnline())
			{
				fileSource.setType(Constants.FileSourceType.URL);
			} else
			{
				fileSource.setType(Constants.FileSourceType.File);
				absolutePath = _aveDocument.getDocumentPath() + File.separator + relativePath;
			}
			fileSource.setRelativePath(relativePath);
			fileSource.setAbsoluteFilePath(absolutePath);

			_currentAction = ACTION_DEFAULT;
		} else if (localName.contentEquals("span") && _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
		{
			_stringBuilder.append("</span>");
			_currentAction = ACTION_PARSE_RICHTEXT;
		} else if (localName.contentEquals("richText"))
		{
			// Example: <richText>a<span x="1">b</span><br/>c</richText> yields <span x="1"
			// >b</span><br/>, because text outside a span is not buffered.
			_layoutElementDescription.setHtmlContent(_stringBuilder.toString());
		} else if (_imageParser != null)
		{
			_imageParser.endElement(uri, localName, qName);
			if (_imageParser.isDone())
			{
				_layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
				_imageParser = null;
			}
		} else if (localName.contentEquals("webActions") && _actionListsParser != null)
		{
			_actionListsParser.endElement(uri, localName, qName);
			// The child is finished only when it reports done; otherwise it stays active and keeps
			// receiving events.
			if (_actionListsParser.isDone())
			{
				_layoutElementDescription.addAveActionsLists(_actionListsParser.getLists());
				_actionListsParser = null;
			}
		} else if (_actionListsParser != null)
		{
			_actionListsParser.endElement(uri, localName, qName);
		} else if (localName.contentEquals(_tagName))
		{
			// Color.alpha ranges from 0 to 255, and alpha 0 to 4 counts as transparent: alpha 4
			// sets the flag, while alpha 5 leaves it as parsed.
			if (Color.alpha(_layoutElementDescription.getBackgroundColor()) < 5)
			{
				_layoutElementDescription.setBackgroundTransparent(true);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text reaches the buffer only in url or span mode, while the action-list child receives
		// all text whenever it is active.
		if (_currentAction.contentEquals(ACTION_PARSE_URL) || _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN))
		{
			_stringBuilder.append(ch, start, length);
		}
		if (_actionListsParser != null)
		{
			_actionListsParser.characters(ch, start, length);
		}
	}
}
