/*
 * Turns a motion composer function name into a new action with a fixed numeric type code, and
 * attaches the script text directly for play, pause and toggle.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MotionComposerActionFactory
{
    
    /**
     * 
     * @param name Name of the action (mc function)
     * @return the matching action, or null if the name is unknown
     */
    
    public static MotionComposerAction CreateAction(String name)
    {
        MotionComposerAction action = null;
        
        // The name must be non-null because equals is called on it, and an unknown name leaves
        // action null. Toggle gets code 5 and goTo gets code 4. readyToDisplay is given no script
        // here.
        if(name.equals("callAction"))
        {
            action = new MCActionCall(0);
        }
        else if(name.equals("readyToDisplay"))
        {
            action = new MotionComposerAction(1);
        }
        else if(name.equals("play"))
        {
            action = new MotionComposerAction(2);
            action.setJSAction("mc.play();");
        }
        else if(name.equals("pause"))
        {
            action = new MotionComposerAction(3);
            action.setJSAction("mc.pause();");
        }
        else if(name.equals("toggle"))
        {
            action = new MotionComposerAction(5);
            action.setJSAction("mc.playPause();");
        }
        else if(name.equals("goTo"))
        {
            action = new MCActionGoTo(4);
        }
        
        return action;
        
    }

}
