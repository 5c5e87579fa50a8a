package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.HashMap;

/**
 * History entry model storing the location of a particular document that is loaded in
 * the reader and the states of its contained layout elements
 * 
 */
public class DocumentHistoryEntry implements Serializable
{
    private static final long serialVersionUID = 2446526449534945206L;
    
    /**
     * Path of the document this entry restores; null until setDocumentPath is called.
     */
    private String _docPath;
    private HashMap<String,LayoutElementState> _leStates;
    
    public DocumentHistoryEntry()
    {
        _leStates =  new HashMap<String, LayoutElementState>();
    }
    
    public String getDocumentPath()
    {
        return _docPath;
    }
    
    public void setDocumentPath(String docPath)
    {
        _docPath = docPath;
    }
    
    public HashMap<String,LayoutElementState> getLEStates()
    {
        // Returns the live map, so changes by the caller alter this entry.
        return _leStates;
    }
    
    /**
     * Null states are dropped, so the map never holds a null value; a repeated stateID replaces
     * the earlier state.
     */
    public void addLEState(String stateID, LayoutElementState state)
    {
        if (state != null) {
            _leStates.put(stateID, state);
        }
    }
}
