package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for a list of actions: the first element received is the root of the list, and each
 * "action" inside it is read by its own {@link AVEActionParser}.
 *
 * @param <T> the description of the element the actions belong to
 */
public class AVEActionsParser<T> extends DefaultHandler
{
    private AVEDocument _aveDocument;
    protected DefaultHandler _parentParser;

    private AVEActionParser _actionParser;
    private List<AveActionDescription> _aveActions;

    private String _rootElement;
    private int _rootElementInc = 0;

    public AVEActionsParser(final AVEDocument aveDocument)
    {
        _aveDocument = aveDocument;
        _aveActions = new ArrayList<AveActionDescription>();
    }

    public void setParentParser(final DefaultHandler parentParser)
    {
        _parentParser = parentParser;
    }

    /**
     * @return the actions read so far, in the order of the XML
     */
    public List<AveActionDescription> getAveActions()
    {
        return _aveActions;
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // The first element received becomes the root, whatever its name.
        if (_rootElement == null)
        {
            _rootElement = localName;
        }
        // Every tag with the root's name is counted, so nested ones are matched. For example, with
        // "actions" inside "actions" the count goes 1, 2, 1, 0.
        if (_rootElement.contentEquals(localName))
        {
            _rootElementInc++;
        }

        // While an action is being read, every event goes to its parser, nested "action" tags
        // included. A new action starts only after the current one is done.
        if (_actionParser != null)
        {
            _actionParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("action"))
        {
            // The action parser is linked to this parser's parent, so that the root document
            // parser stays reachable from the layout elements an action holds.
            _actionParser = new AVEActionParser(_aveDocument);
            _actionParser.setParentParser(_parentParser);
            _actionParser.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if (_actionParser != null)
        {
            _actionParser.endElement(uri, localName, qName);
            if (_actionParser.isDone())
            {
                // An action parser that ends without an action adds nothing, so the list only
                // holds non-null actions.
                if (_actionParser.getAction() != null)
                {
                    _aveActions.add(_actionParser.getAction());
                }
                // Dropping the parser lets the next "action" sibling start a fresh one.
                _actionParser = null;
            }
        }

        if (_rootElement != null && _rootElement.contentEquals(localName))
        {
            _rootElementInc--;
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException
    {
        super.characters(ch, start, length);

        if (_actionParser != null)
        {
            _actionParser.characters(ch, start, length);
        }
    }

    /**
     * Tell if we have finished parsing the list.
     *
     * @return true once the root element of the list has been closed
     */
    public boolean isDone()
    {
        // Before any element the root is null, so the list is not done even though the count is 0.
        return _rootElementInc == 0 && _rootElement != null;
    }
}
