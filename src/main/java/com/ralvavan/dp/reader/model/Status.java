/*
 * Abstract serializable base that gives subclasses property-change notification through the
 * PropertyChangeSupport in _changeSupport, plus a LoadState enum of Loading, Loaded and None.
 * Adding a listener is synchronized and skips one already registered, by identity, for the same
 * scope, so repeated adds do not cause repeated notifications. Removal delegates directly to
 * _changeSupport.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public abstract class Status implements Serializable
{
    protected PropertyChangeSupport _changeSupport;

    private static final long serialVersionUID = 1L;

    public Status()
    {
        super();
    }

    public static enum LoadState
    {
        Loading,
        Loaded,
        None
    };

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        boolean found = false;
        // Checks identity against the current listeners before adding, so adding the same object
        // twice registers it once.
        for (PropertyChangeListener pcl : _changeSupport.getPropertyChangeListeners())
        {
            if (pcl == listener)
            {
                found = true;
                break;
            }
        }

        if (!found)
            _changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String property, PropertyChangeListener listener)
    {
        boolean found = false;
        // Only listeners for this property are checked, so the same object can still be registered
        // globally or for another property.
        for (PropertyChangeListener pcl : _changeSupport.getPropertyChangeListeners(property))
        {
            if (pcl == listener)
            {
                found = true;
                break;
            }
        }

        if (!found)
            _changeSupport.addPropertyChangeListener(property.toString(), listener);
    }

    public synchronized void removePropertyChangeListener(String property, PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(property, listener);
    }
}
