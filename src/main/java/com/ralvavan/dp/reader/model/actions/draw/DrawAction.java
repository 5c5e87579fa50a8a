/*
 * Holds the parameters of one drawing command. The Type says which command it is, and the other
 * fields carry what that command needs, such as a brush, a colour or an overlay index, plus an
 * optional title and message. The setters store values with no checks. A new object has a null
 * type and brush and zero for the index and colour.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

public class DrawAction
{
    public static enum Type
    {
        CHANGE_COLOR, CHANGE_BRUSH, ERASER, FILL, NEXT, PREVIOUS, SNAPSHOT, RESET, 
        RESET_ALL, CHOOSE_OVERLAY;
    }

    private Type _type;

    private String _title = null;

    private String _message = null;

    private LEDrawDescription.Brush _brush;

    /**
     * Zero until it is set, which reads the same as a real first overlay index.
     */
    private int _overlayIndex;

    private int _color;

    public DrawAction()
    {
        super();
    }

    public Type getType()
    {
        return _type;
    }

    public void setType(Type type)
    {
        _type = type;
    }

    public LEDrawDescription.Brush getBrush()
    {
        return _brush;
    }

    public void setBrush(LEDrawDescription.Brush brush)
    {
        _brush = brush;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getMessage()
    {
        return _message;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public int getOverlayIndex()
    {
        return _overlayIndex;
    }

    public void setOverlayIndex(int index)
    {
        _overlayIndex = index;
    }

    public void setColor(int color)
    {
        _color = color;
    }

    public int getColor()
    {
        return _color;
    }
}
