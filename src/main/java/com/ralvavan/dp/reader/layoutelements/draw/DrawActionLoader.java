/*
 * Turns the XML carried by an AveGenAction into a list of at most one DrawAction, running as a
 * background task whose doInBackground simply calls loadData. A SAX handler walks the XML: the
 * action element's name attribute picks the action type, later actionData elements read extra
 * fields according to that type, and a nested brush element and its children are handed to
 * LEDrawParser.BrushParser built from the draw element's description. The handler checks the type
 * when it meets actionData, so the action element must come before it in the XML.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Color;

import org.apache.commons.io.IOUtils;

import com.ralvavan.dp.reader.layoutelements.GenActionListTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DrawActionLoader extends GenActionListTask
{

    /**
     * Each of these attribute values maps to one DrawAction.Type in
     * DrawActionXmlHandler.startElement; any other name leaves the type unset and the action is
     * dropped.
     */
    private static final String changeBrushActionName = "changeBrushAction";

    private static final String changeColorActionName = "changeColor";

    private static final String eraserActionName = "eraserAction";

    private static final String fillActionName = "fillAction";

    private static final String nextModelActionName = "nextModelAction";

    private static final String previousActionName = "previousModelAction";

    private static final String snapshotActionName = "snapshot";

    private static final String resetActionName = "resetCurrentDraw";

    private static final String resetAllActionName = "resetAll";

    private static final String chooseLayerActionName = "modelAtIndexAction";

    /**
     * Only its layout element description is read, to seed the brush parser.
     */
    private LEDraw drawElement;

    @Override
    public final Object doInBackground()
    {
        return loadData();
    }

    /**
     * Instantiates a new draw action loader.
     */
    public DrawActionLoader(LEDraw drawElement, AveGenAction action)
    {
        // The action is kept by the superclass as _data; loadData casts it back to AveGenAction to
        // read its XML.
        super(action);
        this.drawElement = drawElement;
    }

    @Override
    public final List<DrawAction> loadData()
    {
        List<DrawAction> result = new ArrayList<DrawAction>();

        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespace awareness on, SAX fills localName, which every element test in the
            // handler compares against.
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            DrawActionXmlHandler drawActionHandler = new DrawActionXmlHandler();

            // The action XML string is turned into a UTF-8 stream; any parse failure or runtime
            // exception in the handler lands in the catch below.
            sp.parse(IOUtils.toInputStream(((AveGenAction)_data).getActionXml(), "UTF-8"), drawActionHandler);

            DrawAction drawAction = drawActionHandler.drawAction;
            // The handler always creates a DrawAction, so a null type is what marks XML with no
            // recognised action name.
            if (drawAction != null && drawAction.getType() != null)
            {
                result.add(drawAction);
            }

        }
        catch (Exception e)
        {
            // an unparsable action yields an empty list
        }

        // Empty when the XML failed to parse or named no known action; otherwise holds exactly one
        // action.
        return result;
    }

    /**
     * Parses a draw action from its XML.
     */
    final class DrawActionXmlHandler extends DefaultHandler
    {

        /**
         * Filled in step by step as elements arrive; loadData reads it after parsing ends.
         */
        DrawAction drawAction = new DrawAction();

        /**
         * Non-null only between a brush start tag and its end tag, and while set it receives every
         * nested element instead of this handler.
         */
        private LEDrawParser.BrushParser brushParser = null;

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
         * org.xml.sax.Attributes)
         */
        @Override
        public final void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);

            if (brushParser != null)
            {
                brushParser.startElement(uri, localName, qName, attributes);
            }
            else
            {
                if (localName.equals("action"))
                {
                    // A missing name attribute makes getValue return null and this call throw,
                    // which loadData turns into an empty result.
                    if (attributes.getValue("name").equals(DrawActionLoader.changeBrushActionName))
                    {
                        drawAction.setType(DrawAction.Type.CHANGE_BRUSH);

                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.changeColorActionName))
                    {
                        drawAction.setType(DrawAction.Type.CHANGE_COLOR);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.eraserActionName))
                    {
                        drawAction.setType(DrawAction.Type.ERASER);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.fillActionName))
                    {
                        drawAction.setType(DrawAction.Type.FILL);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.nextModelActionName))
                    {
                        drawAction.setType(DrawAction.Type.NEXT);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.previousActionName))
                    {
                        drawAction.setType(DrawAction.Type.PREVIOUS);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.snapshotActionName))
                    {
                        drawAction.setType(DrawAction.Type.SNAPSHOT);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.resetActionName))
                    {
                        drawAction.setType(DrawAction.Type.RESET);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.resetAllActionName))
                    {
                        drawAction.setType(DrawAction.Type.RESET_ALL);
                    }
                    else if (attributes.getValue("name").equals(DrawActionLoader.chooseLayerActionName))
                    {
                        drawAction.setType(DrawAction.Type.CHOOSE_OVERLAY);
                    }

                }
                else if (localName.equals("actionData") && drawAction.getType() == DrawAction.Type.SNAPSHOT)
                {
                    drawAction.setTitle(attributes.getValue("alertTitle"));

                    drawAction.setMessage(attributes.getValue("alertMessage"));

                }
                else if (localName.equals("actionData") && drawAction.getType() == DrawAction.Type.CHOOSE_OVERLAY)
                {
                    // A non-numeric or missing index throws here, and the whole action is
                    // discarded by loadData's catch.
                    drawAction.setOverlayIndex(Integer.parseInt(attributes.getValue("index")));

                }
                else if (localName.equals("actionData") && drawAction.getType() == DrawAction.Type.CHANGE_COLOR)
                {
                    drawAction.setOverlayIndex(Constants.parseColor(attributes.getValue("color"), Color.BLACK));
                }
                else if (localName.equals("brush"))
                {
                    // The brush element's own attributes go to the parser's constructor; its
                    // children reach the parser through the delegation at the top of this method.
                    brushParser = new LEDrawParser.BrushParser(
                            drawElement.getLayoutElementDescription(), attributes);
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
         */
        @Override
        public final void endElement(String uri, String localName, String qName) throws SAXException
        {
            super.endElement(uri, localName, qName);

            // Closing the brush stores the parser's result and drops the parser, so elements after
            // it are handled by this class again.
            if (localName.equals("brush"))
            {
                drawAction.setBrush(brushParser.getResult());
                brushParser = null;
            }
            else
            {
                if (brushParser != null)
                {
                    brushParser.endElement(uri, localName, qName);
                }
            }
        }

    }

}
