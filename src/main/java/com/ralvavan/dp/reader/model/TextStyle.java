package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

/**
 * TextStyle corresponds to a style applied to a piece of text
 */
public class TextStyle {

    private String _name;
    private String _textFont;
    private String _textAlignment;
    private float _textSize;
    private float _lineSpacing;
    private float  _characterSpacing;
    private String _textColor;
    private String _fontFaceCssDeclaration;

    /**
     * Defaults give an opaque black color, left alignment, zero spacing and no font-face rule; the
     * font and text size stay unset (null and 0) until their setters run.
     */
    public TextStyle() {
        _fontFaceCssDeclaration = "";
        _textColor = "#000000";
        _textAlignment = "left";
        _characterSpacing = 0f;
        _lineSpacing = 0f;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getTextFont() {
        return _textFont;
    }

    /**
     * Set the font of the text style
     *
     * @param textFont the name of the font
     * @param fontPath the complete path to the font file
     *
     */
    public void setTextFont(String textFont, String fontPath) {
        _textFont = textFont;
        if (!TextUtils.isEmpty(fontPath)) {
            buildFontFaceCssDeclaration(fontPath);
        }
    }

    public String getTextAlignment() {
        return _textAlignment;
    }

    public void setTextAlignment(String newAlignment) {
        _textAlignment = newAlignment;
    }

    /**
     *
     * @return the html version of the current alignment.
     */
    public String getHTMLAlignement() {
        if (_textAlignment.contentEquals("justified"))
            return "justify";

        return _textAlignment;
    }

    public float getTextSize() {
        return _textSize;
    }

    public void setTextSize(float textSize) {
        _textSize = textSize;
    }

    public float getLineSpacing() {
        return _lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        _lineSpacing = lineSpacing;
    }

    @Override
    public String toString() {
        return "TextStyle [name=" + _name + ", textFont=" + _textFont + ", textAlignment=" + _textAlignment + ", textSize=" + _textSize + ", lineSpacing=" + _lineSpacing + "]";
    }

    /**
     * A 9-character "#AARRGGBB" value becomes a CSS rgba() string with alpha moved last and scaled
     * to 0..1, e.g. "#80FF0000" gives "rgba(255, 0, 0, 0.5019608)". Any other value, null
     * included, is stored as given.
     */
    public void setTextColor(String textColor) {
        if (textColor != null && textColor.length() == 9 && textColor.charAt(0) == '#') {
            // Eight hex digits split into four two-character pairs: index 0 is alpha, 1 to 3 are
            // red, green and blue.
            String[] nColor = splitEveryNthCharacter(textColor.substring(1), 2);
            _textColor = "rgba(" + Integer.decode("#" + nColor[1]) + ", " + Integer.decode("#" + nColor[2]) + ", " + Integer.decode("#" + nColor[3]) + ", " + Integer.decode("#" + nColor[0]) / 255f + ")";
        } else {
            _textColor = textColor;
        }
    }

    /**
     * Splits a string into chunks of the given size, with the last chunk taking the remainder,
     * e.g. "ABCDEFG" with size 2 gives AB, CD, EF, G.
     */
    private String[] splitEveryNthCharacter(String dataString, int intSplitSize) {
        String strData;
        String strSplitData[];
        int intSplitParts;
        int intLastPartLen;

        /* Number of parts the target string will be split into */
        intSplitParts = (int) Math.ceil((double) dataString.length() / intSplitSize);

        /* Create new array of strings to place splitted parts*/
        strSplitData = new String[intSplitParts];

        /*
         * All the parts of equal length except last. Special handling
         * for last part will be needed.
         */
        intLastPartLen = intSplitParts - 1;

        /*
         * starting position in dataString
         * from there next part string is copied
         */
        strData = dataString;
        int startData = 0;
        int endData = intSplitSize;

        for (int i = 0; i < intLastPartLen; i++) {

            /* Substring of dataString is stored in the array */
            strSplitData[i] = strData.substring(startData, endData);

            /* Index of next part of string */
            startData += intSplitSize;
            endData += intSplitSize;
        }

        /* The last part takes the rest of dataString */
        strSplitData[intLastPartLen] = strData.substring(startData);

        return strSplitData;
    }

    public String getTextColor() {
        return _textColor;
    }

    public void setKern(float kern) {
        _characterSpacing = kern;
    }

    public float getKern() {
        return _characterSpacing;
    }

    /**
     * The line height is the text size plus the line spacing, e.g. size 12 with spacing 3 gives
     * 15px.
     */
    public String toHtmlStyleAttibute() {
        String result = "style=\"";
        result += "font-family:'" + _textFont + "'; ";
        result += "font-size:" + _textSize + "px; ";
        result += "color:" + _textColor + "; ";
        result += "letter-spacing:" + _characterSpacing + "px; ";
        result += "line-height:" + (_textSize + _lineSpacing) + "px; ";
        result += "\"";
        return result;
    }


    /**
     * Style attribute with some additional styles put first
     * @return the style formatted for html
     */
    public String toHtmlStyleAttibute(String additionalStyle) {
        String result = "style=\"";
        result += additionalStyle + " ";
        result += "font-family:'" + _textFont + "'; ";
        result += "font-size:" + _textSize + "px; ";
        result += "color:" + _textColor + "; ";
        result += "letter-spacing:" + _characterSpacing + "px; ";
        result += "line-height:" + (5 + _textSize + _lineSpacing) + "px; ";
        result += "\"";
        return result;
    }

    /**
     * Unlike the style attribute variants, this also emits text-align and uses the raw alignment
     * value, not the HTML form. The line height includes the extra 5px.
     */
    public String toCSSAttibute(String cssClass) {
        String result = cssClass + " ";
        result += "font-family:'" + _textFont + "'; ";
        result += "font-size:" + _textSize + "px; ";
        result += "color:" + _textColor + "; ";
        result += "text-align:" + _textAlignment + "; ";
        result += "letter-spacing:" + _characterSpacing + "px; ";
        result += "line-height:" + (5 + _textSize + _lineSpacing) + "px; ";
        return result;
    }


    /**
     * Add an alignement for the text in the HTML span container
     *
     * @param textStyle the style of the text
     * @param text      the html text in container
     * @return the container enriched with the alignement
     */
    public static String applyAlignmentOnSpan(TextStyle textStyle, String text) {
        String cssAlignment = "text-align:" + textStyle.getHTMLAlignement() + ";";
        StringBuilder result = new StringBuilder();
        //First add a <p> tag with a text-align style

        //search the first span
        String html = text;
        int index = html.indexOf("<spa");
        int begin = html.indexOf('>', index + 1) + 1;
        int end = html.indexOf("</span", begin);

        //add the <p> tags
        result.append(html.substring(0, begin));
        result.append("<p style=\"" + cssAlignment + "\"");
        result.append("  >");
        result.append(html.substring(begin, end));
        result.append("</p>");
        result.append(html.substring(end));

        return result.toString();
    }

    /**
     * Build the css declaration of the font.
     */
    private void buildFontFaceCssDeclaration(String fontPath) {
        StringBuilder fontFaceCssDeclaration =  new StringBuilder();
        fontFaceCssDeclaration.setLength(0);
        fontFaceCssDeclaration.append(" @font-face {").append(" font-family: '").append(_textFont);
        fontFaceCssDeclaration.append("';").append(" src: url(file://").append(fontPath).append(") } ");

        _fontFaceCssDeclaration = fontFaceCssDeclaration.toString();
    }

    /**
     * Return the font-face declaration
     */
    public String getFontFaceCSSDeclaration() {
        return _fontFaceCssDeclaration;
    }


}
