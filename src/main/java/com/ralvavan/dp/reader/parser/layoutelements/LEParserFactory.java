/*
 * Maps the local name of a layout element to a new parser for it. Each call builds a fresh parser
 * bound to the given document, so no parser state is shared between elements. A null or unknown
 * name yields null, which callers have to handle.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Gives the parser of a layout element from the name of its element.
 */
public class LEParserFactory {

	/**
	 * @param aveDocument
	 *            the document being parsed
	 * @param tag
	 *            the local name of the element
	 * @return a new parser for that element, or null when the element is unknown
	 */
	public static LEParser<? extends LayoutElementDescription> getLayoutElementParser(AVEDocument aveDocument, String tag) {
		// Stays null when no branch matches.
		LEParser<? extends LayoutElementDescription> parser = null;

		// Checked first since calling contentEquals on a null tag would throw.
		if (tag == null) {
			return null;
		}

		// Names are compared exactly and case-sensitively. "image" and "tile" share one parser
		// class, as do "actionFrame" and "actions" further down.
		if (tag.contentEquals("image") || tag.contentEquals("tile")) {
			parser = new LEImageParser(aveDocument);
		} else if (tag.contentEquals("frame")) {
			parser = new LEFrameParser(aveDocument);
		} else if (tag.contentEquals("marker")) {
			parser = new LEMarkerParser(aveDocument);
		} else if (tag.contentEquals("text")) {
			parser = new LETextParser(aveDocument);
		} else if (tag.contentEquals("video")) {
			parser = new LEVideoParser(aveDocument);
		} else if (tag.contentEquals("webView")) {
			parser = new LEWebViewParser(aveDocument);
		} else if (tag.contentEquals("map")) {
			parser = new LEMapParser(aveDocument);
		} else if (tag.contentEquals("karaoke")) {
			parser = new LEKaraokeParser(aveDocument);
		} else if (tag.contentEquals("highlight")) {
			parser = new LEHighlightParser(aveDocument);
		} else if (tag.contentEquals("draw")) {
			parser = new LEDrawParser(aveDocument);
		} else if (tag.contentEquals("colorPicker")) {
			parser = new LEColorPickerParser(aveDocument);
		} else if (tag.contentEquals("toggleButton")) {
			parser = new LEToggleButtonParser(aveDocument);
		} else if (tag.contentEquals("multiTrigger")) {
			parser = new LETriggerParser(aveDocument);
		} else if (tag.contentEquals("animatedImage")) {
			parser = new LEAnimatedImageParser(aveDocument);
		} else if (tag.contentEquals("animatedSlider")) {
			parser = new LEAnimatedSliderParser(aveDocument);
		} else if (tag.contentEquals("imageComparator")) {
			parser = new LEImageComparatorParser(aveDocument);
		} else if (tag.contentEquals("subLayout")) {
			parser = new LESubLayoutParser(aveDocument);
		} else if (tag.contentEquals("spotDifferences")) {
			parser = new LESpotDifferencesParser(aveDocument);
		} else if (tag.contentEquals("pdf")) {
			parser = new LEPDFParser(aveDocument);
		} else if (tag.contentEquals("synopsis")) {
			parser = new LESynopsisParser(aveDocument);
		} else if (tag.contentEquals("simpleMaze2")) {
			parser = new LEDragNDropParser(aveDocument);
		} else if (tag.contentEquals("elementQuizz")) {
			parser = new LEElementQuizzParser(aveDocument);
		} else if (tag.contentEquals("actionConcentrator")) {
			parser = new LEActionConsentratorParser(aveDocument);
		} else if (tag.contentEquals("imageCollection")) {
			parser = new LEImageCollectionParser(aveDocument);
		} else if (tag.contentEquals("sound")) {
			parser = new LESoundParser(aveDocument);
		} else if (tag.contentEquals("motionComposer")) {
			parser = new LEMotionComposerParser(aveDocument);
		} else if (tag.contentEquals("textResizable")) {
			parser = new LETextResizableParser(aveDocument);
		} else if (tag.contentEquals("quizz")) {
			parser = new LEQuizzParser(aveDocument);
		} else if (tag.contentEquals("hideAndSeek")) {
			parser = new LEHideAndSeekParser(aveDocument);
		} else if (tag.contentEquals("definition")) {
			parser = new LEDefinitionParser(aveDocument);
		} else if (tag.contentEquals("menu")) {
			parser = new LEMenuParser(aveDocument);
		} else if (tag.contentEquals("pageActions")) {
			parser = new LEPageActionsParser(aveDocument);
		} else if (tag.contentEquals("actionFrame") || tag.contentEquals("actions")) {
			parser = new LEActionFrameParser(aveDocument);
		} else if (tag.contentEquals("slice")) {
			parser = new LESliceParser(aveDocument);
		}

		// Null for any name not listed above, for example "Image" with a capital letter; a new
		// element type needs its own branch.
		return parser;
	}
}
