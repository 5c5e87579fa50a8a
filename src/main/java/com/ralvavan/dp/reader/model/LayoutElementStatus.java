/*
 * Tracks an element's load state and memory size and reports each change as a property event named
 * "state" or "memory", with the owning LayoutElementDescription as the event source. Setters store
 * the new value at once but post the notification as a Runnable to SafeHandler, so listeners hear
 * of it whenever that handler runs it. A clone drops its listener support, and
 * setLayoutElementDescription has to rebind it before any setter is called, since the posted
 * Runnable uses that support.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * This object is stored in a LayoutElement and represents the current status of
 * the LayoutElement.
 * 
 */

public class LayoutElementStatus extends Status implements Serializable,
        Cloneable {
    private static final long serialVersionUID = 1L;

    public enum Properties {
        STATE("state"), MEMORY("memory");

        private final String text;

        private Properties(final String text) {
            this.text = text;
        }

        /** {@inheritDoc} */
        @Override
        public final String toString() {
            return text;
        }
    }

    private LoadState _state;
    private long _memorySize;
    private LayoutElementDescription _layoutElementDesc;

    public LayoutElementStatus(LayoutElementDescription layoutElementDesc) {
        _changeSupport = new PropertyChangeSupport(layoutElementDesc);
        _layoutElementDesc = layoutElementDesc;
        _state = LoadState.None;
        _memorySize = 0;
    }

    public LoadState getState() {
        return _state;
    }

    public void setState(LoadState state) {
		final LoadState oldValue = _state;
        _state = state;
        
        // Nothing is posted when the value is unchanged; the Runnable reads _state when it runs,
        // so if the state changes again first, the event reports that later value.
        if(oldValue != _state){
        	SafeHandler.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					_changeSupport.firePropertyChange(
			                Properties.STATE.toString(), oldValue, _state);
				}
			});
        }
    }

    public long getMemorySize() {
        return _memorySize;
    }

    public void setMemorySize(long pMemorySize) {
		final long oldValue = _memorySize;
        _memorySize = pMemorySize;
        
        if(oldValue != _memorySize){
        	SafeHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					_changeSupport.firePropertyChange(
							Properties.MEMORY.toString(),
							Long.valueOf(oldValue), Long.valueOf(_memorySize));
				}
			});
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        LayoutElementStatus clone = null;

        try {
            clone = (LayoutElementStatus) super.clone();
            // Keeps the copy from sharing the original's listeners.
            clone._changeSupport = null;
        } catch (CloneNotSupportedException e) {
        }

        return clone;
    }

    public void setLayoutElementDescription(
            LayoutElementDescription layoutElementDescription) {
        _layoutElementDesc = layoutElementDescription;
        // Replaces the support, so every listener registered before is dropped.
        _changeSupport = new PropertyChangeSupport(_layoutElementDesc);
    }

}
