package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * Asks the element to run the action list registered under an id.
 */
public class MCActionCall extends MotionComposerAction
{
    /**
     * Id of the action list the element runs for this call; stays null until the setter is called.
     */
    private String _listIdToExecute;

    public MCActionCall(int type)
    {
        super(type);
    }

    public String getListIdToExecute()
    {
        return _listIdToExecute;
    }

    public void setListIdToExecute(String listIdToExecute)
    {
        _listIdToExecute = listIdToExecute;
    }

}
