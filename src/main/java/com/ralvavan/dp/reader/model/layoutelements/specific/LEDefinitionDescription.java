/*
 * Describes a definition layout element: a word, its definition text, an optional image with a
 * path, position and enabled flag, and a BayardType style. It only stores values and validates or
 * defaults none of them, so the object fields stay null and the flag false until their setters
 * run.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEDefinitionDescription extends LayoutElementDescription
{

    /**
     * Fixed so that descriptions serialized earlier still deserialize after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 6263026438866643229L;

    private String _word;
    private String _definition;
    private String _imagePath;
    private ImagePosition _imagePosition;
    private boolean _imageEnabled;
    private BayardType _style;

    public String getWord()
    {
        return _word;
    }

    public void setWord(String word)
    {
        _word = word;
    }

    public String getDefinition()
    {
        return _definition;
    }

    /**
     * setDefintion is the writer paired with getDefinition.
     */
    public void setDefintion(String definition)
    {
        _definition = definition;
    }

    public String getImagePath()
    {
        return _imagePath;
    }

    public void setImagePath(String imagePath)
    {
        _imagePath = imagePath;
    }

    public ImagePosition getImagePosition()
    {
        return _imagePosition;
    }

    public void setImagePosition(ImagePosition imagePosition)
    {
        _imagePosition = imagePosition;
    }

    public boolean isImageEnabled()
    {
        return _imageEnabled;
    }

    public void setImageEnabled(boolean imageEnabled)
    {
        _imageEnabled = imageEnabled;
    }

    /**
     * getType and setType read and write the _style field.
     */
    public BayardType getType()
    {
        return _style;
    }

    public void setType(BayardType style)
    {
        _style = style;
    }

    public enum ImagePosition {
        TOP(0), LEFT(1);

        private int _value;

        private ImagePosition(int value)
        {
            _value = value;
        }

        public final int getRawValue()
        {
            return _value;
        }

        /**
         * decode maps 1 to LEFT and maps 0 or any other int to TOP, so decode(getRawValue())
         * returns the same constant.
         */
        public static ImagePosition decode(int value)
        {
            switch (value)
            {
                case 1:
                    return LEFT;
                case 0:
                default:
                    return TOP;
            }
        }
    }
}
