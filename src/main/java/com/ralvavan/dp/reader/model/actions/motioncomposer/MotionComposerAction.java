package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * One call made to a Motion Composer animation; its type code says how the element runs it (0 a
 * call of action lists, 1 ready to display, others a JavaScript string).
 */
public class MotionComposerAction
{
    private int _typeAction;

    /**
     * JavaScript string that the element runs for type codes other than 0 and 1; null until set.
     */
    private String _jsAction;

    /**
     * The type code is fixed here; only the JavaScript string can change afterwards.
     */
    public MotionComposerAction(int type)
    {
        _typeAction = type;
    }

    public int getTypeAction()
    {
        return _typeAction;
    }

    public String getJSAction()
    {
        return _jsAction;
    }

    public void setJSAction(String jsAction)
    {
        _jsAction = jsAction;
    }

}
