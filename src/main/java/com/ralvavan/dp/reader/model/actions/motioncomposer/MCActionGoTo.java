/*
 * Builds the JavaScript call that moves a motion composer to a given slide and state, optionally
 * inside a scene and optionally pausing there. Every index starts at -1 and is only copied into
 * the script text, never checked.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MCActionGoTo extends MotionComposerAction
{
    private int _slideIndex = -1;

    private int _stateIndex = -1;
    
    private int _sceneIndex = -1;

    private boolean _andPause = false;

    public MCActionGoTo(int type)
    {
        super(type);
    }

    public int getSlideIndex()
    {
        return _slideIndex;
    }

    public void setSlideIndex(int slideIndex)
    {
        _slideIndex = slideIndex;
    }

    public int getStateIndex()
    {
        return _stateIndex;
    }

    public void setStateIndex(int stateIndex)
    {
        _stateIndex = stateIndex;
    }

    public boolean isAndPause()
    {
        return _andPause;
    }

    public void setAndPause(boolean andPause)
    {
        _andPause = andPause;
    }

    @Override
    public String getJSAction()
    {
        // A non-negative scene index adds a leading scene argument. For example, scene -1, slide
        // 2, state 0 and pause true give mc.goTo(2,0,true); while scene 1 gives
        // mc.goTo(1,2,0,true);.
        if(_sceneIndex >= 0)
        {
            return "mc.goTo(" + _sceneIndex + "," + _slideIndex + "," + _stateIndex + "," + String.valueOf(_andPause) + ");";
        }
        else
        {
            return "mc.goTo(" + _slideIndex + "," + _stateIndex + "," + String.valueOf(_andPause) + ");";
        }
    }

    public int getSceneIndex()
    {
        return _sceneIndex;
    }

    public void setSceneIndex(int sceneIndex)
    {
        _sceneIndex = sceneIndex;
    }

}
