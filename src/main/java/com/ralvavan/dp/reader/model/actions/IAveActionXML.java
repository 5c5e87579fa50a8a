package com.ralvavan.dp.reader.model.actions;

/**
 * An action that can give itself back as action XML.
 */
public interface IAveActionXML {

    /**
     * @return the XML of the action, as read by the action parser
     */
    String getXML();
}
