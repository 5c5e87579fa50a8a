/*
 * Describes a drawing layout element: the colour channel, default colour and image, scrolling,
 * erase-on-shake, the active tool, one brush and a list of named overlays. Tool codes, whether
 * from the int constructor or setTool(int), pass through Tool.decodeTool, so any int ends up as a
 * valid tool. The nested Brush and Overlay classes are inner classes, so creating one needs an
 * enclosing LEDrawDescription instance. Overlays can be looked up either by their string id or by
 * their position in the list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEDrawDescription extends LayoutElementDescription{

    /**
     * Each tool carries the raw int code given in its constant; getRawValue returns that code.
     */
    public enum Tool {
        BRUSH(0), FILL(1), ERASER(2);
        private int _value;
        
        private Tool(int value) {
            _value = value;
        }
        
        public final int getRawValue() {
            return _value;
        }
        
        /**
         * Maps an int code to a tool and never returns null. For example, 1 gives FILL, both 2 and
         * -1 give ERASER, and 7 falls to the default and gives BRUSH.
         */
        public static Tool decodeTool(int value) {
            Tool tool;
            switch (value) {
                case 0:
                    tool = Tool.BRUSH;
                    break;
                case 1:
                    tool = Tool.FILL;
                    break;
                case -1:
                    tool = Tool.ERASER;
                    break;
                case 2:
                    tool = Tool.ERASER;
                    break;
                default:
                    tool = Tool.BRUSH;
            }
            return tool;
        }
    }

    /**
     * Stroke settings for the brush: a stamp image, size, angle, step, scattering radius and
     * opacity, some with scatter amounts, plus angle-tracking and assistance flags. The fields are
     * stored exactly as set and are not checked here.
     */
    public class Brush {
        private FileSource _image;
        private int _size;
        private float _sizeScatter;
        private int _angle;
        private float _angleScatter;
        private boolean _angleTracking;
        private int _step;
        private int _scatteringRadius;
        private float _opacity;
        private float _opacityScatter;
        private boolean _assistance;
        
        public int getSize() {
            return _size;
        }
        public void setSize(int size) {
            _size = size;
        }
        public float getSizeScatter() {
            return _sizeScatter;
        }
        public void setSizeScatter(float sizeScatter) {
            _sizeScatter = sizeScatter;
        }
        public float getAngle() {
            return _angle;
        }
        public void setAngle(int angle) {
            _angle = angle;
        }
        public float getAngleScatter() {
            return _angleScatter;
        }
        public void setAngleScatter(float angleScatter) {
            _angleScatter = angleScatter;
        }
        public int getStep() {
            return _step;
        }
        public void setStep(int step) {
            _step = step;
        }
        public int getScatteringRadius() {
            return _scatteringRadius;
        }
        public void setScatteringRadius(int scatteringRadius) {
            _scatteringRadius = scatteringRadius;
        }
        public float getOpacity() {
            return _opacity;
        }
        public void setOpacity(float opacity) {
            _opacity = opacity;
        }
        public float getOpacityScatter() {
            return _opacityScatter;
        }
        public void setOpacityScatter(float opacityScatter) {
            _opacityScatter = opacityScatter;
        }
        public boolean isAngleTracked() {
            return _angleTracking;
        }
        public void setAngleTracked(boolean angleTracking) {
            _angleTracking = angleTracking;
        }
        public boolean isAssisted() {
            return _assistance;
        }
        public void setAssisted(boolean assistance) {
            _assistance = assistance;
        }
        public FileSource getImage() {
            return _image;
        }
        public void setImage(FileSource image) {
            _image = image;
        }
    }

    /**
     * An overlay is identified by its string id and carries an alpha tolerance. The id and
     * tolerance are fixed at construction; only the image can be changed later.
     */
    public class Overlay {
        private String _id;
        private int _alphaTolerance;
        private FileSource _image;

        public Overlay(String id, int tolerance) {
            _id = id;
            _alphaTolerance = tolerance;
        }

        public String getID() {
            return _id;
        }

        public int getAlphaTolerance() {
            return _alphaTolerance;
        }

        public FileSource getImage() {
            return _image;
        }

        public void setImage(FileSource image) {
            _image = image;
        }
    }
    private static final long serialVersionUID = 1880198346957005728L;

    private int _colorChannel;

    private int _defaultColor;
    private boolean _canScroll;
    private boolean _eraseWhenShaked;
    /**
     * Null after the no-arg constructor until setTool is called; the int constructor always sets
     * it through decodeTool.
     */
    private Tool _tool;
    /**
     * Null until setBrush is called.
     */
    private Brush _brush;
    private List<Overlay> _overlays;
    private FileSource _defaultImage;

    /**
     * Only the overlay list is created here; the tool, brush and images stay null and the numeric
     * fields stay 0 until they are set.
     */
    public LEDrawDescription() {
        super();
        _overlays = new ArrayList<LEDrawDescription.Overlay>();
    }

    public LEDrawDescription(int channel, boolean canScroll, boolean eraseWhenShaked, int tool) {
        super();
        _overlays = new ArrayList<LEDrawDescription.Overlay>();
        _colorChannel = channel;
        _canScroll = canScroll;
        _eraseWhenShaked = eraseWhenShaked;
        // An unknown code becomes BRUSH instead of failing; see decodeTool.
        _tool = Tool.decodeTool(tool);
    }

    /**
     * @return the colorChannel
     */
    public int getColorChannel() {
        return _colorChannel;
    }

    /**
     * @param colorChannel the colorChannel to set
     */
    public void setColorChannel(int colorChannel) {
        _colorChannel = colorChannel;
    }

    /**
     * @return the defaultColor
     */
    public int getDefaultColor() {
        return _defaultColor;
    }

    /**
     * @param defaultColor the defaultColor to set
     */
    public void setDefaultColor(int defaultColor) {
        _defaultColor = defaultColor;
    }

    /** Set the default color from the given RGBA color string, black if it can't be parsed */
    public void setDefaultColor(String xmlColor) {
        // The RGBA string is first converted by Constants.RGBAtoARGB, because Color.parseColor
        // reads the alpha byte first.
        try {
            _defaultColor = Color.parseColor(Constants.RGBAtoARGB(xmlColor));
        }
        catch (Exception e) {
            // Any exception from the conversion or parsing, such as a null or malformed string,
            // leaves the default colour black instead of failing.
            _defaultColor = Color.parseColor("black"); //Default
        }
    }

    /**
     * @return the canScroll
     */
    public boolean isScrollable() {
        return _canScroll;
    }

    /**
     * @param canScroll the canScroll to set
     */
    public void setScrollable(boolean canScroll) {
        _canScroll = canScroll;
    }

    /**
     * @return the eraseWhenShaked
     */
    public boolean eraseWhenShaked() {
        return _eraseWhenShaked;
    }

    /**
     * @param eraseWhenShaked the eraseWhenShaked to set
     */
    public void setEraseWhenShaked(boolean eraseWhenShaked) {
        _eraseWhenShaked = eraseWhenShaked;
    }

    /**
     * @param tool the tool to set
     */
    public void setTool(Tool tool) {
        _tool = tool;
    }
    
    /**
     * Goes through decodeTool, so for example 2 or -1 selects ERASER.
     */
    public void setTool(int tool) {
        _tool = Tool.decodeTool(tool);
    }

    /**
     * @return the tool
     */
    public Tool getTool() {
        return _tool;
    }

    public Brush getBrush() {
        return _brush;
    }
    
    public void setBrush(Brush brush) {
        _brush = brush;
    }
    
    public List<Overlay> getOverlays() {
        return _overlays;
    }
    
    /**
     * Copies the given elements into the existing list, so the list object returned earlier by
     * getOverlays stays the same and sees the new contents.
     */
    public void setOverlays(List<Overlay> overlays) {
        _overlays.clear();
        _overlays.addAll(overlays);
    }
    
    public void addOverlay(Overlay overlay) {
        _overlays.add(overlay);
    }
    
    /**
     * Linear search in list order; when several overlays share an id, the first one added wins.
     */
    public Overlay getOverlay(String id) {
        for (Overlay overlay : _overlays) {
            if (overlay.getID().equals(id)) {
                return overlay;
            }
        }
        // Null means no overlay has this id.
        return null;
    }
    
    /**
     * Direct index into the list, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public Overlay getOverlay(int index) {
        return _overlays.get(index);
    }
    
    public FileSource getDefaultImage() {
        return _defaultImage;
    }
    
    public void setDefaultImage(FileSource image) {
        _defaultImage = image;
    }

}
