package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

/**
 * Class AveGenAction wraps the specific xml action defined in the magazine xml description that has not a corresponding action type. The action is then represented as a string.
 */
public class AveGenAction extends AveActionDescription implements Serializable {
    private static final long serialVersionUID = 609120917445598102L;

    /**
     * Optional XML text of the action element; it stays null unless it is set.
     */
    private String _actionXml;
    private String _actionName;

    /**
     * Instantiates a new AveGenAction.
     *
     * @param actionName
     *            the name of the action to be instantiates.
     */
    public AveGenAction(String actionName) {
        super(ACTION_TYPE_GENERIC);
        _actionName = actionName;
    }

    /**
     * Instantiates a new AveGenAction.
     *
     * @param src
     *            the other
     */
    public AveGenAction(AveGenAction src) {
        super(src);
        _actionName = src._actionName;
        _actionXml = src._actionXml;
    }

    /**
     * Gets the action xml. If the action is a defined xml element, this allow using the textual representation of the xml element.
     *
     * @return the action xml
     */
    public String getActionXml() {
        return _actionXml;
    }

    /**
     * Sets the action xml. Allow to set the XML representation of the action.
     *
     * @param actionXml
     *            the xml representation of the action.
     */
    public void setActionXml(String actionXml) {
        this._actionXml = actionXml;
    }

    /**
     * Allow to know the action name to be generated.
     *
     * @return the name of the generated action
     */
    public String getActionName() {
        return _actionName;
    }

    /**
     * Allow to set the action name to be generated.
     *
     * @param actionName
     *            the new action name
     */
    public void setActionName(String actionName) {
        _actionName = actionName;
    }
}
