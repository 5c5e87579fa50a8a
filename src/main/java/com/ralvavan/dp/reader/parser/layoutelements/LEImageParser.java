/*
 * Fills an LEImageDescription from SAX events for an image or tile element and its children.
 * startElement routes each tag by two mode flags: inside kenBurns only startFrame and endFrame are
 * read, inside audioFiles every tag is skipped, and otherwise attributes go straight to the
 * description or start a text capture. Text elements empty the shared _captionBuilder on their
 * start tag, characters appends to it, and endElement copies it into the matching setter and
 * clears _isCaptionParsing. While _actionParser is non-null, all three handlers return right after
 * the superclass call, so nothing is recorded here.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageParser extends LEParser<LEImageDescription> {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "LEImageParser";
	/**
	 * Text of the element being captured; characters appends every chunk, so each text element
	 * empties it on its start tag and only its own text is left by the end tag.
	 */
	private StringBuilder _captionBuilder = new StringBuilder();
	/**
	 * showCaptionFullScreen of the last simpleCaption, true when absent; it also decides whether
	 * the caption is copied to the full-screen caption.
	 */
	private boolean _captionForFullScreen = false;
	private boolean _captionForPictureInLayout = false;

	/**
	 * True from the start to the end of a text element (simpleCaption, htmlCaption, or title,
	 * author, description or date inside data); endElement stores the builder only while it is
	 * set.
	 */
	private boolean _isCaptionParsing = false;
	/**
	 * While true, startElement reads only startFrame and endFrame and ignores every other tag
	 * until kenBurns closes.
	 */
	private boolean _parsingKenBurnsEffet;
	/**
	 * While true, and outside kenBurns, every start tag is ignored until audioFiles closes.
	 */
	private boolean _parsingAudioFiles = false;
	/**
	 * Marks a data block; title, author, description and date are captured only while it is set.
	 */
	private boolean _isDataParsing = false;

	public LEImageParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.parser.layoutelements.LEParser#getLayoutElementDescription
	 * ()
	 */
	@Override
	public LEImageDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEImageDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.parser.layoutelements.LEParser#isParsingChildLayoutElement
	 * ()
	 */
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// While _actionParser is non-null, the superclass call above is the only handling of this
		// tag.
		if (_actionParser != null) {
			return;
		}

		if (_parsingKenBurnsEffet == true) {

			// Three attribute forms are tried in order (x, then relativeX, then contentX), and
			// only the first one present is used.
			if (localName.contentEquals("startFrame") == true) {
				if (attributes.getValue("x") != null) {
					// Absolute form: width and height are added to become edges, e.g. x=10, y=20,
					// width=100, height=50 gives left 10, top 20, right 110, bottom 70.
					RectF rect = new RectF();
					rect.left = Constants.parseFloat(attributes.getValue("x"));
					rect.top = Constants.parseFloat(attributes.getValue("y"));
					rect.right = Constants.parseFloat(attributes.getValue("width")) + rect.left;
					rect.bottom = Constants.parseFloat(attributes.getValue("height")) + rect.top;

					_layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(rect);
				} else if (attributes.getValue("relativeX") != null) {
					// Offsets are negated before the size is added, e.g. relativeX=0.2 with
					// relativeWidth=1.5 gives left -0.2 and right 1.3; this form is stored as the
					// separate relative start frame.
					RectF rect = new RectF();
					rect.left = Constants.parseFloat(attributes.getValue("relativeX")) * -1;
					rect.top = Constants.parseFloat(attributes.getValue("relativeY")) * -1;
					rect.right = Constants.parseFloat(attributes.getValue("relativeWidth")) + rect.left;
					rect.bottom = Constants.parseFloat(attributes.getValue("relativeHeight")) + rect.top;

					_layoutElementDescription.getKenBurnsDescription().setKenBurnsRelStartFrame(rect);
				} else if (attributes.getValue("contentX") != null) {
					// Same negation as the relative form, but the result goes through
					// setKenBurnsStartFrame, like the absolute form.
					RectF rect = new RectF();
					rect.left = Constants.parseFloat(attributes.getValue("contentX")) * -1;
					rect.top = Constants.parseFloat(attributes.getValue("contentY")) * -1;
					rect.right = Constants.parseFloat(attributes.getValue("contentWidth")) + rect.left;
					rect.bottom = Constants.parseFloat(attributes.getValue("contentHeight")) + rect.top;

					_layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(rect);
				}
			} else if (localName.contentEquals("endFrame") == true) {
				// Mirrors startFrame with the same three forms and precedence, writing the end
				// frames instead.
				if (attributes.getValue("x") != null) {
					RectF rect = new RectF();
					rect.left = Constants.parseFloat(attributes.getValue("x"));
					rect.top = Constants.parseFloat(attributes.getValue("y"));
					rect.right = Constants.parseFloat(attributes.getValue("width")) + rect.left;
					rect.bottom = Constants.parseFloat(attributes.getValue("height")) + rect.top;

					_layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(rect);
				} else if (attributes.getValue("relativeX") != null) {
					RectF rect = new RectF();
					rect.left = Constants.parseFloat(attributes.getValue("relativeX")) * -1;
					rect.top = Constants.parseFloat(attributes.getValue("relativeY")) * -1;
					rect.right = Constants.parseFloat(attributes.getValue("relativeWidth")) + rect.left;
					rect.bottom = Constants.parseFloat(attributes.getValue("relativeHeight")) + rect.top;

					_layoutElementDescription.getKenBurnsDescription().setKenBurnsRelEndFrame(rect);
				} else if (attributes.getValue("contentX") != null) {
					RectF rect = new RectF();
					rect.left = Constants.parseFloat(attributes.getValue("contentX")) * -1;
					rect.top = Constants.parseFloat(attributes.getValue("contentY")) * -1;
					rect.right = Constants.parseFloat(attributes.getValue("contentWidth")) + rect.left;
					rect.bottom = Constants.parseFloat(attributes.getValue("contentHeight")) + rect.top;

					_layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(rect);
				}
			}

		} else if (_parsingAudioFiles == false) {

			// image and tile share these attributes; each is applied only when present, so a later
			// tag keeps earlier values unless it repeats them.
			if (localName.contentEquals("image") || localName.contentEquals("tile")) {

				if (attributes.getValue("isButton") != null) {
					_layoutElementDescription.setIsButton(Constants.parseBoolean(attributes.getValue("isButton")));
				}

				if (attributes.getValue("fullScreen") != null) {
					_layoutElementDescription.setFullScreen(Constants.parseBoolean(attributes.getValue("fullScreen")));
				}

				if (attributes.getValue("transparentInLayout") != null) {
					_layoutElementDescription.setTransparentInLayout(Constants.parseBoolean(attributes.getValue("transparentInLayout")));
				}

				if (attributes.getValue("fileName") != null) {
					_layoutElementDescription.setFileName(_aveDocument.getDocumentPath(), attributes.getValue("fileName"));
				}

				if (attributes.getValue("_displayName") != null) {
					_layoutElementDescription.setDisplayName(attributes.getValue("_displayName"));
				}

				if (attributes.getValue("galleryScale") != null) {
					_layoutElementDescription.setGalleryScale(Constants.parseInt(attributes.getValue("galleryScale")));
				}

				String cellBackgroundColor = attributes.getValue("cellBackgroundColor");
				if (cellBackgroundColor != null) {
					// A colour that cannot be converted or parsed is ignored, and the previous
					// cell colour stays.
					try {
						_layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(cellBackgroundColor)));
					} catch (Exception e) {
						/* Nothing to do */
					}
				} else {
					// Without the attribute, an image gets alpha 150 over grey 50, 50, 50, while a
					// tile keeps whatever colour the description already had.
					if (localName.contentEquals("image") == true) {
						_layoutElementDescription.setCellBackgroundColor(Color.argb(150, 50, 50, 50));
					}
				}

				if (attributes.getValue("panZoom") != null) {
					boolean panZoom = Constants.parseBoolean(attributes.getValue("panZoom"));

					_layoutElementDescription.setPanZoom(panZoom);
				}

				// Checks the description's panZoom state, which this tag or an earlier one may
				// have set; without it the tiling attributes below are not read.
				if (_layoutElementDescription.isPanZoom() == true) {

					if (attributes.getValue("maxWidth") != null) {
						_layoutElementDescription.setPZMaxWidth(Constants.parseInt(attributes.getValue("maxWidth")));
					}

					if (attributes.getValue("tileWidth") != null) {
						_layoutElementDescription.setPZTileWidth(Constants.parseInt(attributes.getValue("tileWidth")));
					}

					if (attributes.getValue("imageFormat") != null) {
						_layoutElementDescription.setPZImageFormat(attributes.getValue("imageFormat"));
					}

					if (attributes.getValue("realImageFormat") != null) {
						_layoutElementDescription.setPZReelImageFormat(attributes.getValue("realImageFormat"));
					}

					if (attributes.getValue("realWidth") != null) {
						_layoutElementDescription.setPZRealWidth(Constants.parseInt(attributes.getValue("realWidth")));
					}

					if (attributes.getValue("realHeight") != null) {
						_layoutElementDescription.setPZRealHeight(Constants.parseInt(attributes.getValue("realHeight")));
					}
				}

				// The name built from prefix replaces one set from fileName above. If the
				// extension attribute is missing, the realImageFormat stored by the pan-zoom block
				// just above is used, e.g. prefix "page1" with realImageFormat "jpg" gives
				// "page1.jpg".
				if (attributes.getValue("prefix") != null) {
					String extension = attributes.getValue("extension");
					
					if (extension == null) {
						extension = _layoutElementDescription.getPZReelImageFormat();
					}

					_layoutElementDescription.setFileName(_aveDocument.getDocumentPath(), attributes.getValue("prefix") + "." + extension);
				}
			} else if (localName.contentEquals("audioFiles")) {
				_parsingAudioFiles = true;
			} else if (localName.contentEquals("kenBurns")) {
				_parsingKenBurnsEffet = true;

				// Each kenBurns tag replaces any earlier KenBurnsDescription, so only the last one
				// counts, and its frames must come after it.
				_layoutElementDescription.setKenBurnsDescription(_layoutElementDescription.new KenBurnsDescription());

				_layoutElementDescription.getKenBurnsDescription().setKenBurnsDelay(Constants.parseFloat(attributes.getValue("delay")));
				_layoutElementDescription.getKenBurnsDescription().setKenBurnsDuration(Constants.parseFloat(attributes.getValue("duration")));

				// If setKenBurnsCurve rejects the curve with IllegalArgumentException, parsing
				// continues and the mode and amplitude are still read.
				try {
					_layoutElementDescription.getKenBurnsDescription().setKenBurnsCurve(attributes.getValue("curve"));
				} catch (IllegalArgumentException iae) {
					new StringBuilder("KenBurns setCurve() param was : ").append(attributes.getValue("curve"));
					new StringBuilder("KenBurns setCurve() : ").append(iae.toString());
				}

				_layoutElementDescription.getKenBurnsDescription().setKenBurnsMode(attributes.getValue("kenBurnsMode"));
				_layoutElementDescription.getKenBurnsDescription().setKenBurnsAmplitude(Constants.parseFloat(attributes.getValue("amplitude")));
			}
			// parse the image source
			else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing()) {
				_layoutElementDescription.setFileSource(parserFileSource(attributes));
			}
			// parse the thumb
			else if (localName.contentEquals("thumbSource")) {
				_layoutElementDescription.setThumbSource(parserFileSource(attributes));
			} else if (localName.contentEquals("content")) {

				Constants.Rect rect = null;

				String relativeWidth = attributes.getValue("relativeWidth");
				String relativeHeight = attributes.getValue("relativeHeight");

				// Offsets are negated like the Ken Burns relative frames, e.g. relativeX=0.25
				// becomes -0.25.
				float relativeX = -1 * Constants.parseFloat(attributes.getValue("relativeX"));
				float relativeY = Constants.parseFloat(attributes.getValue("relativeY")) * -1;
				float width = Constants.parseFloat(relativeWidth);
				float height = Constants.parseFloat(relativeHeight);

				// A width or height of zero or less resets the whole rect to (0, 0, 1, 1), which
				// discards the offsets as well.
				if (width <= 0 || height <= 0) {
					relativeX = 0;
					relativeY = 0;
					width = 1;
					height = 1;
				}

				rect = new Constants.Rect(relativeX, relativeY, width, height);

				_layoutElementDescription.setRelativeTransformRect(rect);
			}

			else if (localName.contentEquals("simpleCaption") == true) {

				// showCaption defaults to false and showCaptionFullScreen to true when absent;
				// both are applied only at the end tag.
				_captionForPictureInLayout = Constants.parseBoolean(attributes.getValue("showCaption"), false);
				_captionForFullScreen = Constants.parseBoolean(attributes.getValue("showCaptionFullScreen"), true);

				// we reset the text if previous caption hasn't been read
				_captionBuilder.setLength(0);
				_isCaptionParsing = true;

			} else if (localName.contentEquals("data") == true) {

				// Opens the block whose title, author, description and date children are captured
				// below; outside it those names match no branch.
				_isDataParsing = true;

			} else if (localName.contentEquals("title") == true && _isDataParsing) {

				// we reset the text if previous caption hasn't been read
				_captionBuilder.setLength(0);
				_isCaptionParsing = true;

			} else if (localName.contentEquals("author") == true && _isDataParsing) {

				// we reset the text if previous caption hasn't been read
				_captionBuilder.setLength(0);
				_isCaptionParsing = true;

			} else if (localName.contentEquals("description") == true && _isDataParsing) {

				// we reset the text if previous caption hasn't been read
				_captionBuilder.setLength(0);
				_isCaptionParsing = true;

			} else if (localName.contentEquals("date") == true && _isDataParsing) {

				// we reset the text if previous caption hasn't been read
				_captionBuilder.setLength(0);
				_isCaptionParsing = true;

			} else if (localName.contentEquals("htmlCaption") == true) {

				// we reset the text if previous caption hasn't been read
				_captionBuilder.setLength(0);
				// Unlike the data fields, htmlCaption is captured anywhere outside kenBurns and
				// audioFiles.
				_isCaptionParsing = true;

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Mirrors the start handler, so end tags are also left to the superclass while
		// _actionParser is set.
		if (_actionParser != null) {
			return;
		}

		if (localName.contentEquals("kenBurns") == true) {
			_parsingKenBurnsEffet = false;
		} else if (localName.contentEquals("audioFiles") == true) {
			_parsingAudioFiles = false;
		} else if (localName.equals("simpleCaption") && _isCaptionParsing == true) {
			// The flags from the start tag are applied only here, together with the text, so a
			// simpleCaption that never closes changes nothing.
			_layoutElementDescription.setShowedCaption(_captionForPictureInLayout);
			_layoutElementDescription.setShowedCaptionFullScreen(_captionForFullScreen);
			_layoutElementDescription.setCaption(_captionBuilder.toString());
			// The full-screen caption gets the same text only when showCaptionFullScreen was true
			// or absent.
			if (_captionForFullScreen) {
				_layoutElementDescription.setFullScreenCaption(_captionBuilder.toString());
			}
			_isCaptionParsing = false;
		} else if (localName.equals("title") && _isCaptionParsing == true && _isDataParsing) {
			_layoutElementDescription.setDataTitle(_captionBuilder.toString());
			_isCaptionParsing = false;
		} else if (localName.equals("author") && _isCaptionParsing == true && _isDataParsing) {
			_layoutElementDescription.setDataAuthor(_captionBuilder.toString());
			_isCaptionParsing = false;
		} else if (localName.equals("description") && _isCaptionParsing == true && _isDataParsing) {
			_layoutElementDescription.setDataDescription(_captionBuilder.toString());
			_isCaptionParsing = false;
		} else if (localName.equals("htmlCaption") && _isCaptionParsing == true) {
			_layoutElementDescription.setHtmlCaption(_captionBuilder.toString());
			_isCaptionParsing = false;
		} else if (localName.equals("date") && _isCaptionParsing == true && _isDataParsing) {
			try {
				// The text is parsed as year/month/day with slashes, using a new SimpleDateFormat
				// that is lenient by default, so an out-of-range field rolls over instead of
				// failing.
				_layoutElementDescription.setDataDate(new SimpleDateFormat("yyyy/MM/dd").parse(_captionBuilder.toString()));
			} catch (ParseException e) {
				// an unparsable date is ignored
			}
			// Cleared even when parsing fails, so the next text element starts with the flag
			// reset.
			_isCaptionParsing = false;
		} else if (localName.equals("data") && _isDataParsing == true) {
			_isDataParsing = false;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (_actionParser != null) {
			return;
		}

		// Every text chunk is appended, including whitespace between tags and text outside any
		// caption. SAX may split one text node across several calls, so chunks are appended rather
		// than assigned, and each text element empties the builder on its start tag.
		_captionBuilder.append(ch, start, length);
	}
}
