/*
 * Describes one element placed on a reader page: its frame kept as ratios of the original page
 * size, its identifiers, triggered actions, group memberships, display flags, animation,
 * background colour and a LayoutElementStatus bound back to it. Frames arrive through setFrame,
 * which stores relative rectangles as they are and converts absolute ones by dividing by the page
 * size. Reader settings fall back from the element to its parent page. clone deep-copies the
 * status, animation and relative frame, while the copy constructor shares every reference with its
 * source.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LayoutElementDescription implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 10L;
	
	private List<AveActionDescription> _aveActions;
	private ReaderSettings _readerSettings;
	protected LayoutElementState _injectedState = null;
	
	private List<String> _groupsIDs;
	
	private boolean _isVersionManaged;
	
	private int _channel;
	
	private Constants.Rect _relativeFrame;
	private Constants.Size _originalPageSize;
	
	private String _id;
	public String _uniqueId;
	protected String _typeId;
	
	private boolean _hidden;
	public boolean _userInteractionEnable;
	
	private boolean _isPersistent;
	
	private String _statTag;
	private AnimationDescription _animation;
	public int _backgroundColor;

	public LayoutElementStatus _status;
	
	/**
	 * Transient, so a deserialized element has no parent page until setParentPage is called, and
	 * getReaderSettings then relies on the element's own settings alone.
	 */
	protected transient Page _parentPage;
	
	public LayoutElementDescription() {
        super();
        _aveActions = new ArrayList<AveActionDescription>();
        _groupsIDs = new ArrayList<String>();
        _isVersionManaged = true;
        _channel = -1;
     
        // The status is created last and bound to this instance, so its property events name this
        // element as their source.
        initStatus();
    }

    /**
     * Shares rather than duplicates: the action and group lists, frame, animation, status and
     * parent page are the same objects as in the source, so a list changed through either element
     * changes for both. Reader settings are not taken over, so the new element reaches settings
     * only through its parent page.
     */
    public LayoutElementDescription(LayoutElementDescription layoutElementDescription) {

        _aveActions = layoutElementDescription._aveActions;
        _groupsIDs = layoutElementDescription.getGroupsIDs();
        _isVersionManaged = layoutElementDescription.isVersionManaged();
        _channel = layoutElementDescription.getChannel();
        _relativeFrame = layoutElementDescription.getRelativeFrame();
        _originalPageSize = layoutElementDescription.getOriginalPageSize();
        _id = layoutElementDescription.getID();
        _uniqueId = layoutElementDescription.getUniqueID();
        _typeId = layoutElementDescription.getTypeID();
        _hidden = layoutElementDescription.isHidden();
        _userInteractionEnable = layoutElementDescription.isUserInteractionEnable();
        _isPersistent = layoutElementDescription.isPersistent();
        _statTag = layoutElementDescription.getStatTag();
        _animation = layoutElementDescription._animation;
        _status = layoutElementDescription._status;
        _injectedState = layoutElementDescription.getInjectedState();
        _parentPage = layoutElementDescription.getParentPage();
        _backgroundColor = layoutElementDescription.getBackgroundColor();

    }
	
	public void initStatus() {
		_status = new LayoutElementStatus(this);
	}
	
	/**
	 * Set relative frame (ratio)
	 */
	public void setRelativeFrame(Constants.Rect relativeFrame, Constants.Size originalPageSize) {
		_relativeFrame = relativeFrame;
		_originalPageSize = originalPageSize;
	}
	
	/**
	 * Return the relative frame
	 */
	public Constants.Rect getRelativeFrame() {
		return _relativeFrame;
	}
	
	/**
	 * Set the frame and then calculate the relative frame
	 */
	public void setAbsoluteFrame(Constants.Rect absoluteFrame, Constants.Size originalPageSize) {
		
		// Left as a freshly constructed Rect when the guard below rejects the input, so a missing
		// or zero-width frame still stores a non-null relative frame.
		Constants.Rect relativeFrame = new Constants.Rect();
		
		// Protects the divisions by page width from a null page or a zero width; a zero-width
		// frame is also treated as absent.
		if (absoluteFrame == null || absoluteFrame.size.width == 0 
				|| originalPageSize == null || originalPageSize.width == 0) {
			;
		}
		else {
			// Each coordinate is divided by the matching page dimension; for example an origin x
			// of 100 on a page 400 wide is stored as 100 / 400.
			relativeFrame.origin.x = absoluteFrame.origin.x / originalPageSize.width;
			relativeFrame.origin.y = absoluteFrame.origin.y / originalPageSize.height;
			relativeFrame.size.width = absoluteFrame.size.width / originalPageSize.width;
			relativeFrame.size.height = absoluteFrame.size.height / originalPageSize.height;
		}
		
		setRelativeFrame(relativeFrame, originalPageSize);
	}

    public void setFrame(Constants.Rect rect, Constants.Size originalPageSize) {
        if (rect == null)
            return;
        // The rect itself reports whether it already holds ratios; only absolute ones go through
        // the conversion.
        if (rect.isRelative())
            setRelativeFrame(rect, originalPageSize);
        else
            setAbsoluteFrame(rect, originalPageSize);
    }
	
	public Constants.Size getOriginalPageSize() {
		return _originalPageSize;
	}
	
	public String getID() {
		return _id;
	}

	public String getUniqueID() {
		return _uniqueId;
	}

	public void setUniqueID(String uniqueId) {
		_uniqueId = uniqueId;
	}
	
	public String getTypeID() {
		return _typeId;
	}

    public void setTypeID(String typeID) {
        _typeId = typeID;
    }

    /**
     * Converts the RGBA string to the ARGB form that Color.parseColor reads; if parsing throws,
     * the exception is swallowed and the previous colour stays.
     */
    public void setBackgroundColorFromRGBA(String backgroundString){
        String conversion = Constants.RGBAtoARGB(backgroundString);
        try {
            _backgroundColor = Color.parseColor(conversion);
        }
        catch (Exception e){
        }
    }

    public void setBackgroundColor(int color){
        _backgroundColor = color;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public void setId(String id) {
        _id = id;
    }

    public boolean isHidden() {
        return _hidden;
    }
    public void setHidden(boolean hidden) {
        _hidden = hidden;
    }

    public boolean isUserInteractionEnable() {
        return _userInteractionEnable;
    }
    public void setUserInteractionEnable(boolean backInteraction) {
        _userInteractionEnable = backInteraction;
    }
    
	public boolean isPersistent() {
		return _isPersistent;
	}
	
	public void setPersistent(boolean pIsPersistent) {
		this._isPersistent = pIsPersistent;
	}
	
	public String getStatTag() {
		return _statTag;
	}
	public void setStatTag(String statTag) {
		_statTag = statTag;
	}
	
	public AnimationDescription getAnimationDescription() {
		return _animation;
	}
	public void setAnimation(AnimationDescription animation) {
		this._animation = animation;
	}

	public void addAveAction(AveActionDescription aveAction) {
		if (aveAction != null)
			_aveActions.add(aveAction);
		
	}

    public List<AveActionDescription> getAllAveActions() {
        return _aveActions;
    }

	/**
	 * Builds a new list on each call with the actions whose trigger type equals the given one, in
	 * insertion order, and returns an empty list when none match.
	 */
	public List<AveActionDescription> getAveActions(AveActionDescription.TriggerType triggerType) {
		List<AveActionDescription> res = new ArrayList<AveActionDescription>();
		
		for (AveActionDescription a : _aveActions) {
			if (a.getTriggerType() == triggerType)
				res.add(a);
		}
		
		return res;
	}
	
    
    public void setChannel(int channel) {
    	_channel = channel;
    }
    public int getChannel() {
    	return _channel;
    }
    
    /**
     * A null argument empties the current list in place, which also empties it for any element
     * sharing that list; otherwise the caller's list is adopted by reference.
     */
    public void setGroupsIDs(List<String> groupsIDs) {
    	
    	if (groupsIDs == null)
    		_groupsIDs.clear();
    	else
    		_groupsIDs = groupsIDs;
    }
    public void addGroupIDs(String groupsIDs) {
    	if (groupsIDs != null)
    		_groupsIDs.add(groupsIDs);
    }
    public List<String> getGroupsIDs() {
    	return _groupsIDs;
    }
    public boolean containsGroupIDs(String groupIDs) {
    	return _groupsIDs.contains(groupIDs);
    }
    
	/**
	 * Starts from a shallow copy, then gives the copy its own status, animation and relative
	 * frame; the action and group lists, page size, injected state and parent page stay shared
	 * with this element.
	 */
	@Override
	public Object clone() {
		LayoutElementDescription layoutElement = null;
		
		try {
			layoutElement = (LayoutElementDescription) super.clone();
			
            if (_status != null) {
                // The cloned status has no change support, so rebinding it to the copy creates
                // fresh support with no listeners and makes the copy the event source.
                layoutElement._status = (LayoutElementStatus) _status.clone();
                layoutElement._status.setLayoutElementDescription(layoutElement);
            }			

		} catch (CloneNotSupportedException e) {
		}

		if (this._animation != null) {
			layoutElement._animation = (AnimationDescription)this._animation.clone();
		}
		
		if (_relativeFrame != null) {
			layoutElement._relativeFrame = (Constants.Rect) this._relativeFrame.clone();
		}

		return layoutElement;
	}

	public LayoutElementStatus getStatus() {
		return _status;
	}

	public void setParentPage(Page parentPage) {
		_parentPage = parentPage;
	}
	
	public Page getParentPage() {
		return _parentPage;
	}
	
	public LayoutElementState getInjectedState() {
		return _injectedState;
	}
	
	public void injectState(LayoutElementState injectedState) {
		_injectedState = injectedState;
	}
	
	public boolean isVersionManaged() {
		return _isVersionManaged;
	}
	
	public void setIsVersionManaged(boolean isVersionManaged) {
		_isVersionManaged = isVersionManaged;
	}

    /**
     * Settings set on the element win; otherwise the parent page's are returned, and with neither
     * the result is null.
     */
    public ReaderSettings getReaderSettings() {
        if(_readerSettings != null){
            return _readerSettings;
        }
        if(getParentPage() != null){
            return getParentPage().getReaderSettings();
        }
        return null;
    }

    public void setReaderSettings(ReaderSettings readerSettings) {
        _readerSettings = readerSettings;
    }

}
