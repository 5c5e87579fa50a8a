/*
 * Describes a frame element made of one solid colour, a two-colour gradient with a direction, or a
 * colour string set through setColors. getFrameType works out which of these applies from the
 * colours. All colours start as Color.TRANSPARENT (0), so an unset colour cannot be told apart
 * from an explicitly transparent one.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEFrameDescription extends LayoutElementDescription
{
    private static final long serialVersionUID = -138172207639164275L;
    
    public static final String GRADIENT_DIR_TOP = "top";
    public static final String GRADIENT_DIR_LEFT = "left";
    
    public static final int FRAME_TYPE_SIMPLE = 0;
    public static final int FRAME_TYPE_GRADIANT = 1;
    public static final int FRAME_TYPE_COMPLEX = 2;
    
    private int _color = Color.TRANSPARENT;
    private int _color1 = Color.TRANSPARENT;
    private int _color2 = Color.TRANSPARENT;
    private String _gradientDirection = GRADIENT_DIR_LEFT;
    
    /**
     * Package-visible; getFrameType only checks whether it is null.
     */
    String colors = null;
    
    public LEFrameDescription()
    {
        super();
    }

    /**
     * @param color the color to set
     */
    public void setColor(int color) {
        _color = color;
    }

    /**
     * @return the color
     */
    public int getColor() {
        return _color;
    }
    
    @Override
    public Object clone() {
        LEFrameDescription clone = (LEFrameDescription) super.clone();
        // Gives the copy the same _uniqueId as this frame.
        clone._uniqueId = this._uniqueId;
        return clone;
    }

    public void setColor1(int color1)
    {
        this._color1 = color1;
    }

    public int getColor1()
    {
        return _color1;
    }

    public void setColor2(int color2)
    {
        this._color2 = color2;
    }

    public int getColor2()
    {
        return _color2;
    }

    public void setGradientDirection(String gradientDirection)
    {
        this._gradientDirection = gradientDirection;
    }

    public String getGradientDirection()
    {
        return _gradientDirection;
    }

    /**
     * From the colors or the gradient, 
     * get the frame type (simple, with a gradient, complex with multiple colors)
     * @return one of FRAME_TYPE_SIMPLE, FRAME_TYPE_GRADIANT or FRAME_TYPE_COMPLEX
     */
    public int getFrameType()
    {
        // Simple when a solid colour is set, or when color1 is set and equals color2. For example,
        // with _color transparent and color1 = color2 = red, the result is simple and _color
        // becomes red.
        if (_color != Color.TRANSPARENT || ((_color1 != Color.TRANSPARENT) && (_color1 == _color2)))
        {
            if (_color == Color.TRANSPARENT)
            {
                // This is a side effect: later calls to getColor return color1.
                _color = _color1;
            }
            return FRAME_TYPE_SIMPLE;
        }
        else if (!((_color1 == Color.TRANSPARENT) && (_color2 == Color.TRANSPARENT)) && (_color1 != _color2))
        {
            return FRAME_TYPE_GRADIANT;
        }
        
        // Only reached when all three colours are transparent, because every other case has
        // already returned above.
        if (colors != null)
        {
            return FRAME_TYPE_COMPLEX;
        }
        
        // With no colours and no colour string, the frame falls back to simple.
        return FRAME_TYPE_SIMPLE;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }
}
