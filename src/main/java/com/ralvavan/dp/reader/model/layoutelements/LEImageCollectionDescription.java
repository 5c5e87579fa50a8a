package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Image collection description class
 * 
 */
public class LEImageCollectionDescription extends LayoutElementDescription
{
    /**
     * Serialization ID
     */
	private static final long serialVersionUID = 1L;

	/**
	 * No slideshow effect
	 */
	public static final int SLIDESHOW_EFFECT_NONE = 0;
	/**
     * Swype Slideshow Effect
     */
    public static int SLIDESHOW_EFFET_SWYPE = 250;
    /**
     * Fade Slideshow Effect
     */
    public static int SLIDESHOW_EFFECT_FADE = 251;
	
    /**
     * Background color
     */
    private int _backgroundColor ;
    /**
     * Cell background color
     */
    private int _cellBackgroundColor ;
    /**
     * Boolean to know if we can use the background color in layout description
     */
    private boolean _isUseBackgroundInLayout ;

    /**
     * Boolean to know if page control is shown
     */
    private boolean _isShowPageControl ;
    /**
     * Boolean to know if page control is shown in fullscreen
     */
    private boolean _isShowPageControlFullScreen ;
    /**
     * Boolean to know if we can scroll
     */
    private boolean _isCanScroll ;
    /**
     * Boolean to know if we can scroll in fullscreen
     */
    private boolean _isCanScrollFullScreen ;
    /**
     * Boolean to know if it's fullscreen
     */
    private boolean _isFullScreen ;
    /**
     * Boolean to know if caption is shown
     */
    private boolean _isShowCaption =  true;
    /**
     * Boolean to know if caption is shown in fullscreen
     */
    private boolean _isShowCaptionFullScreen ;
    /**
     * Start index
     */
    private int _startIndex = 0 ;
    
    /**
     * ArrayList of LEImageDescription
     */
    private ArrayList<LEImageDescription> _layoutElementsImageDesc = new ArrayList<LEImageDescription>();
    
    /**
     * Stored as text so either a numeric code or a name can be parsed later by getSlideshowEffect;
     * the default "0" parses back to SLIDESHOW_EFFECT_NONE, so a new description is not automatic.
     */
    private String _slideshowEffect = LEImageCollectionDescription.SLIDESHOW_EFFECT_NONE +"";
    private float _slideshowTransitionDuration;
    private float _slideshowImageDuration;
    
    /**
     * True if the slideshow should be looped
     */
    private boolean _slideshowLoop = true;
    
    private float _kenBurnsAmplitude;
    private float _kenBurnsDelay;
    private float _kenBurnsDuration;
    private String _kenBurnsMode;
    
    @Override
    public int getBackgroundColor()
    {
		return _backgroundColor;
	}
    
    @Override
    public void setBackgroundColor(int backgroundColor)
    {
		this._backgroundColor = backgroundColor;
	}
    
    /**
     * Gets the cell background color
     * @return the cell background color
     */
    public int getCellBackgroundColor()
    {
    	return _cellBackgroundColor;
    }
    
    /**
     * Sets the cell background color
     * @param cellBackgroundColor the cell background color
     */
    public void setCellBackgroundColor(int cellBackgroundColor)
    {
    	this._cellBackgroundColor = cellBackgroundColor;
    }
    
    /**
     * Is used backgroundColor in layout description
     * @return is used
     */
    @Deprecated
    public boolean isUseBackgroundInLayout()
    {
		return _isUseBackgroundInLayout;
	}
    
    /**
     * Sets backgroundColor in layout description 
     * @param isUseBackgroundInLayout is used
     */
    @Deprecated
    public void setUseBackgroundInLayout(boolean isUseBackgroundInLayout)
    {
		this._isUseBackgroundInLayout = isUseBackgroundInLayout;
	}
    
    /**
     * Sets page control is shown 
     * @param isShowPageControl is shown
     */
    public void setShowPageControl(boolean isShowPageControl)
    {
        this._isShowPageControl = isShowPageControl;
    }
    
    /**
     * Gets page control is shown 
     * @return is shown
     */
    public boolean isShowPageControl()
    {
        return _isShowPageControl;
    }
    
    /**
     * Sets page control is shown in fullscreen
     * @param isShowPageControlFullScreen is shown
     */
    public void setShowPageControlFullScreen(boolean isShowPageControlFullScreen)
    {
        this._isShowPageControlFullScreen = isShowPageControlFullScreen;
    }
    
    /**
     * Gets page control is shown in fullscreen
     * @return is shown
     */
    public boolean isShowPageControlFullScreen()
    {
        return _isShowPageControlFullScreen;
    }
    
    /**
     * Sets we can scroll
     * @param isCanScroll is enable
     */
    public void setCanScroll(boolean isCanScroll)
    {
        this._isCanScroll = isCanScroll;
    }
    
    /**
     * Gets we can scroll
     * @return is enable
     */
    public boolean isCanScroll()
    {
        return _isCanScroll;
    }
    
    /**
     * Sets we can scroll in fullscreen
     * @param isCanScrollFullScreen is enable
     */
    public void setCanScrollFullScreen(boolean isCanScrollFullScreen)
    {
        this._isCanScrollFullScreen = isCanScrollFullScreen;
    }
    
    /**
     * Gets we can scroll in fullscreen
     * @return is enable
     */
    public boolean isCanScrollFullScreen()
    {
        return _isCanScrollFullScreen;
    }
    
    public boolean isFullScreen()
    {
        return _isFullScreen;
    }
    
    public void setFullScreen(boolean isFullScreen) {
      this._isFullScreen = isFullScreen;
    }

    /**
     * Sets caption is shown
     * @param isShowCaption is shown
     */
    public void setShowCaption(boolean isShowCaption)
    {
        this._isShowCaption = isShowCaption;
    }
    
    /**
     * Gets caption is shown
     * @return is shown
     */
    public boolean isShowCaption()
    {
        return _isShowCaption;
    }
    
    public boolean hasCaptionShowed()
    {
    	// True if at least one image has a non-null, non-empty caption; an empty collection gives
    	// false.
    	boolean hasCaption = false;
        for (LEImageDescription current: _layoutElementsImageDesc)
        {
        	hasCaption = (hasCaption || (current.getCaption() != null && !current.getCaption().contentEquals("")));
        }
        return hasCaption;
    }
    
    /**
     * Sets caption is shown in fullscreen
     * @param isShowCaptionFullScreen is shown
     */
    public void setShowCaptionFullScreen(boolean isShowCaptionFullScreen)
    {
        this._isShowCaptionFullScreen = isShowCaptionFullScreen;
    }
    
    /**
     * Gets is shown caption in full screen
     * @return is shown
     */
    public boolean isShowCaptionFullScreen()
    {
        return _isShowCaptionFullScreen;
    }
    
    /**
     * Gets start index
     * @return start index
     */
    public int getStartIndex()
    {
        return _startIndex;
    }
    
    /**
     * Set start index
     * @param startIndex the start index 
     */
    public void setStartIndex(int startIndex)
    {
    	this._startIndex = startIndex;
    }
    
    /**
     * Get List Of LayoutElements Image Description
     * @return a List of LayoutElements Image Description
     */
    public List<LEImageDescription> getLayoutElementsImageDescription()
    {
        // Returns the live list; adding through it directly skips the status listeners that
        // addLayoutElementImageDescription attaches.
        return _layoutElementsImageDesc;
    }
    
    /**
     * Add an ImageDescription instance to image collection
     * @param layoutElementImageDescription the LEImageDescription instance
     */
    public void addLayoutElementImageDescription(LEImageDescription layoutElementImageDescription)
    {
        _layoutElementsImageDesc.add(layoutElementImageDescription);
        // Two listeners are attached per added image, so adding the same instance twice counts its
        // load and memory changes twice. The collection's status is driven entirely by these
        // children.
        layoutElementImageDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.STATE.toString(), new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                Status.LoadState newState = (Status.LoadState) evt.getNewValue();
                Status.LoadState oldState = (Status.LoadState) evt.getOldValue();
                if(newState == Status.LoadState.Loaded){
                    // Counts children that reached Loaded; the collection reports Loaded as soon
                    // as one child has loaded, without waiting for all of them.
                    _leLoaded++;
                    // Listeners fire on whatever thread changes a child's status, and this
                    // increment is not synchronized, so the count assumes status changes arrive on
                    // one thread.
                    if(_leLoaded > 0)
                        getStatus().setState(Status.LoadState.Loaded);
                }
                else if(oldState != Status.LoadState.None)
                {
                    _leLoaded--;
                    // When no child is still loaded, the collection falls back to Loading rather
                    // than None, so it never returns to its initial state through this path.
                    if(_leLoaded <= 0)
                        getStatus().setState(Status.LoadState.Loading);
                }
            }
        });
        
        layoutElementImageDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.MEMORY.toString(), new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                Long newValue = (Long) evt.getNewValue();
                Long oldValue = (Long) evt.getOldValue();
                
                long memorySize = getStatus().getMemorySize();
                long totalMemory = memorySize;
                // Replaces the old size with the new one when the new size is positive, so a
                // change from 10 to 15 adds 5, and otherwise removes the old one. An unboxed null
                // value here throws a NullPointerException.
                if (newValue > 0)
                    totalMemory += newValue - (oldValue != null && oldValue > 0 ? oldValue : 0);
                else if (oldValue > 0)
                    totalMemory -= oldValue;
                
                getStatus().setMemorySize(totalMemory);
            }
        });
    }
    
    @Override
    public Object clone()
    {
    	LEImageCollectionDescription imageCollectionDescription = (LEImageCollectionDescription)super.clone();
    	if (_layoutElementsImageDesc != null) {
    		// Gives the clone its own list, though it holds the same LEImageDescription objects.
    		// The listeners stay bound to the original, so a clone's status does not follow its
    		// images.
    		imageCollectionDescription._layoutElementsImageDesc = new ArrayList<LEImageDescription>(_layoutElementsImageDesc);
    	}
    	return imageCollectionDescription;
    }
    
    // Used to know the number of layoutElements loaded;
    private int _leLoaded = 0;
    
    /**
     * @return the slideshowTransitionDuration
     */
    public float getSlideshowTransitionDuration()
    {
        return _slideshowTransitionDuration;
    }
    
    /**
     * @return slidshow transition duration in ms
     */
    public long getSlideshowTransitionMsDuration()
    {
    	// Seconds to milliseconds, truncated toward zero: 0.75 s gives 750, and 0.0004 s gives 0.
    	return (long) (_slideshowTransitionDuration * 1000.0f);
    }
    
    /**
     * @param slideshowTransitionDuration the slideshowTransitionDuration to set
     */
    public void setSlideshowTransitionDuration(float slideshowTransitionDuration)
    {
        this._slideshowTransitionDuration = slideshowTransitionDuration;
    }
    
    /**
     * @return the slideshowImageDuration in s
     */
    public float getSlideshowImageDuration()
    {
        return _slideshowImageDuration;
    }
    
    /**
     * @return slideshow image duration ( time image is displayed ) in ms
     */
    public long getSlideshowImageMsDuration()
    {
    	// Same conversion as the transition duration: 2.5 s gives 2500 ms.
    	return (long) (_slideshowImageDuration * 1000.0f);
    }
    
    /**
     * @param slideshowImageDuration the slideshowImageDuration to set in s
     */
    public void setSlideshowImageDuration(float slideshowImageDuration)
    {
        this._slideshowImageDuration = slideshowImageDuration;
    }
    
    /**
     * Gets the slideshow effect
     * @return the slideshowEffect
     */
    public int getSlideshowEffect()
    {
    	int effect = 0;
    	try {
    		// A numeric string is used as is, even if it matches no known effect constant. Only
    		// text that fails to parse falls back to the name match below.
    		effect = Integer.parseInt(_slideshowEffect);
    	}
    	catch (NumberFormatException e)
    	{
    		// The match is case-sensitive and looks for "swipe", not the constant's spelling. If
    		// both words appear, "fade" wins because it is checked last. Unknown text yields 0,
    		// and a null value throws here.
    		if (_slideshowEffect.contains("swipe"))
    			effect = LEImageCollectionDescription.SLIDESHOW_EFFET_SWYPE;
    		if (_slideshowEffect.contains("fade"))
    			effect = LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE; 
    	}
        return effect;
    }
        
    public boolean isSlideshowAutomatic()
    {
    	// Any parsed effect other than 0 counts as automatic, including unknown numbers.
    	return getSlideshowEffect() != LEImageCollectionDescription.SLIDESHOW_EFFECT_NONE;
    }
    
    /**
     * @param slideshowEffect the slideshowEffect to set
     */
    public void setSlideshowEffect(String slideshowEffect)
    {
        this._slideshowEffect = slideshowEffect;
    }
    
    /**
     * Gets if the slideshow is looped
     * @return true if looped
     */
    public boolean isSlideshowLoop() {
    	return _slideshowLoop;
    }
    
    /**
     * @param slideshowLoop the slideshowLoop to set
     */
    public void setSlideshowLoop(boolean slideshowLoop)
    {
        this._slideshowLoop = slideshowLoop;
    }
    
    /**
     * @return the kenBurnsAmplitude
     */
    public float getKenBurnsAmplitude()
    {
        return _kenBurnsAmplitude;
    }
    
    /**
     * @param kenBurnsAmplitude the kenBurnsAmplitude to set
     */
    public void setKenBurnsAmplitude(float kenBurnsAmplitude)
    {
        this._kenBurnsAmplitude = kenBurnsAmplitude;
    }
    
    /**
     * @return the kenBurnsDelay in s
     */
    public float getKenBurnsDelay()
    {
        return _kenBurnsDelay;
    }
    
    /**
     * @param kenBurnsDelay the kenBurnsDelay to set in s
     */
    public void setKenBurnsDelay(float kenBurnsDelay)
    {
        this._kenBurnsDelay = kenBurnsDelay;
    }
    
    /**
     * @return the kenBurnsDuration in s
     */
    public float getKenBurnsDuration()
    {
        return _kenBurnsDuration;
    }
    
    /**
     * @param kenBurnsDuration the kenBurnsDuration to set in s
     */
    public void setKenBurnsDuration(float kenBurnsDuration)
    {
        this._kenBurnsDuration = kenBurnsDuration;
    }
    
    /**
     * @return the kenBurnsMode
     */
    public String getKenBurnsMode()
    {
        return _kenBurnsMode;
    }
    
    /**
     * @param kenBurnsMode the kenBurnsMode to set
     */
    public void setKenBurnsMode(String kenBurnsMode)
    {
        this._kenBurnsMode = kenBurnsMode;
    }
    
}
