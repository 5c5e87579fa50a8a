package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

public class LEAnimatedImageDescription extends LESoundDescription {

    private static final long serialVersionUID = -6746802622771589806L;
    
    /**
     * No scroll indicator.
     */
    public static final int INDICATOR_STYLE_NONE = 0;
    
    /**
     * Scroll indicator.
     */
    public static final int INDICATOR_STYLE_DEFAULT = 1;
    
    /**
     * White style scroll indicator.
     */
    public static final int INDICATOR_STYLE_WHITE = 2;
    
    /**
     * Black style scroll indicator.
     */
    public static final int INDICATOR_STYLE_BLACK = 3;
    
    /**
     * This value is the default until setDirection is called; it is read as direction flags.
     */
    private int _direction = -7; //Direction flags.
    /**
     * A value of -1 is the default and marks the step size as not set.
     */
    private float _scrollStepSize = -1;
    private int _indicatorStyle = INDICATOR_STYLE_NONE;
    /**
     * The default is 12/288, about 0.0417.
     */
    private float _animationFrameRate = (12.0f/288.0f);
    
    /** List of FileSource representing all frames part of the animation. */
    private List<FileSource> _fileSources = new ArrayList<FileSource>();
    
    private List<String> _filePaths;

    /**
     * @return the direction
     */
    public int getDirection() {
        return _direction;
    }

    /**
     * @param direction the direction to set
     */
    public void setDirection(int direction) {
        _direction = direction;
    }

    /**
     * @return the scrollStepSize
     */
    public float getScrollStepSize() {
        return _scrollStepSize;
    }

    /**
     * @param scrollStepSize the scrollStepSize to set
     */
    public void setScrollStepSize(float scrollStepSize) {
        _scrollStepSize = scrollStepSize;
    }

    /**
     * @param indicatorStyle the indicatorStyle to set
     */
    public void setIndicatorStyle(int indicatorStyle) {
        _indicatorStyle = indicatorStyle;
    }

    /**
     * @return the indicatorStyle
     */
    public int getIndicatorStyle() {
        return _indicatorStyle;
    }
    
    /**
     * @param animationFrameRate the animation frame rate.
     */
    public void setAnimationFrameRate(float animationFrameRate) {
        _animationFrameRate = animationFrameRate;
    }
    
    /**
     * @return the animation frame rate.
     */
    public float getAnimationFrameRate() {
        return _animationFrameRate;
    }
    
    public void addFileSource(FileSource fileSource)
    {
        _fileSources.add(fileSource);
    }
    
    public List<FileSource> getFileSources()
    {
        // Returns the live list; frames added here or through addFileSource change the frame
        // order.
        return _fileSources;
    }
    
    /** Lazily builds the absolute paths of the frame sources. */
    public List<String> getFilePaths()
    {
        // The paths are built once and cached. Frames added after the first call never appear in
        // the cached paths.
        if (_filePaths == null)
        {
            _filePaths = new ArrayList<String>();
            for (FileSource fileSource : _fileSources)
            {
                _filePaths.add(fileSource.getAbsoluteFilePath());
            }
        }
        
        return _filePaths;
    }
}
