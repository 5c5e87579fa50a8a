/*
 * Turns a video element into a video description: playback options from attributes, the main file
 * source, an optional caption, and an alternate image given either as an attribute path or as a
 * nested image element. Nested image markup goes to a child LEImageParser from its start tag until
 * the child reports done, and the result is then stored as the alternate image description.
 * Character data collects in a caption buffer that is reset at each simpleCaption start. When the
 * video closes without a file source, the description is dropped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEVideoParser extends LEParser<LEVideoDescription>
{
	/**
	 * Receives all character text while _actionParser is null, but only what follows the last
	 * simpleCaption start is used as the caption.
	 */
	private StringBuilder _captionBuilder;

	/**
	 * True between the alternateImage start and end tags. It stops fileSource tags there from
	 * becoming the main video source and lets an image tag start the child parser.
	 */
	private boolean _parsingAlternateImage = false;

	private LEImageParser _imageParser = null;

	public LEVideoParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		_captionBuilder = new StringBuilder();
	}

	@Override
	public LEVideoDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEVideoDescription();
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

		if (_imageParser != null)
		{
			// While the image child is active, every start tag goes to it, including tags this
			// method would otherwise handle.
			_imageParser.startElement(uri, localName, qName, atts);
		} else
		{
			if (localName.contentEquals("video"))
			{

				String value = atts.getValue("autoPlay");
				if (value != null)
				{
					_layoutElementDescription.setAutoPlay(value.equals("1"));
				}

				value = atts.getValue("closeAtEnd");
				if (value != null)
				{
					_layoutElementDescription.setCloseAtEnd(value.equals("1"));
				}

				value = atts.getValue("fullScreenOnly");
				if (value != null)
				{
					_layoutElementDescription.setFullScreenOnly(value.equals("1"));
				}

				if (atts.getValue("alternateImage") != null)
				{
					FileSource fileSource = new FileSource();
					fileSource.setType(Constants.FileSourceType.File);
					fileSource.setRelativePath(atts.getValue("alternateImage"));
					// The absolute path is the document folder joined to the relative path with
					// the platform separator.
					fileSource.setAbsoluteFilePath(_aveDocument.getDocumentPath() + File.separator + atts.getValue("alternateImage"));
					_layoutElementDescription.setAlternateImageFileSource(fileSource);
				}

				if (atts.getValue("fullscreen") != null)
				{
					_layoutElementDescription.setCanGoFullScreen(atts.getValue("fullscreen").equals("1"));
				}

				// This is set even when the attribute is absent, so null clears any caption. A
				// non-empty simpleCaption body replaces it later, at its end tag.
				_layoutElementDescription.setCaption(atts.getValue("caption"));
				if (atts.getValue("autoPlayDelay") != null)
				{
					float delay = Float.parseFloat(atts.getValue("autoPlayDelay"));
					// The value is scaled by 1000 and truncated to long: "1.5" gives 1500 and
					// "0.0004" gives 0.
					_layoutElementDescription.setAutoPlayDelay((long) (delay * 1000));
				}
				
				boolean hiddenControlBar = false;
				if (atts.getValue("hiddenControlBar") != null)
				{
					hiddenControlBar = Constants.parseBoolean(atts.getValue("hiddenControlBar"));
				}
				// Always set, so a missing attribute means false.
				_layoutElementDescription.setHiddenControlBar(hiddenControlBar);
				
				// Only "1" turns looping on, and other values leave the description's default.
				if (atts.getValue("loop") != null && atts.getValue("loop").equals("1"))
				{
					_layoutElementDescription.setLoop(true);
				}

				if (atts.getValue("channel") != null)
				{
					_layoutElementDescription.setChannel(Integer.parseInt(atts.getValue("channel")));
				}

				long duration = 0;
				String sDuration = atts.getValue("duration");
				if (sDuration != null)
				{
					duration = Long.parseLong(sDuration);
				}
				// Zero when the attribute is absent. A non-integer value makes Long.parseLong
				// throw.
				_layoutElementDescription.setDuration(duration);

			} else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing() && !_parsingAlternateImage && _actionParser == null)
			{
				FileSource fileSource = parserFileSource(atts);
				_layoutElementDescription.setFileSource(fileSource);
			} else if (localName.contentEquals("simpleCaption"))
			{
				_captionBuilder.setLength(0);
			} else if (localName.contentEquals("alternateImage"))
			{
				_parsingAlternateImage = true;
			} else if (localName.contentEquals("image") && _parsingAlternateImage)
			{
				if (_imageParser == null)
				{
					_imageParser = new LEImageParser(_aveDocument);
					_imageParser.setParentParser(this);
					_imageParser.startElement(uri, localName, qName, atts);
				}
			}
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// This test runs before the image child check, so a simpleCaption end is never forwarded
		// to that child. An empty body keeps the caption from the attribute.
		if (localName.equals("simpleCaption") && _captionBuilder.length() > 0)
		{
			_layoutElementDescription.setCaption(_captionBuilder.toString());
			_captionBuilder.setLength(0);
		}
		else if (_imageParser != null)
		{
			_imageParser.endElement(uri, localName, qName);
			// The child stays active until it reports done, so its inner end tags keep reaching
			// it.
			if (_imageParser.isDone())
			{
				_layoutElementDescription.setAlternateImageDescription(_imageParser.getLayoutElementDescription());
				_imageParser = null;
			}
		} else if (localName.equals("alternateImage"))
		{
			_parsingAlternateImage = false;
		} else if (localName.equals("video"))
		{
			if (_layoutElementDescription.getFileSource() == null)
			{
				// Once the field is null, a later getLayoutElementDescription call builds a fresh,
				// empty description with a new unique ID.
				_layoutElementDescription = null;
			}
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		if (_actionParser == null)
		{
			_captionBuilder.append(ch, start, length);
		}
	}

}
