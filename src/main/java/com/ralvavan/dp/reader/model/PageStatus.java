/*
 * Tracks the load state of one Page and reports each change as a property-change event whose
 * source is that page. Page's layout-element listeners call incrLELoaded and decrLELoaded as
 * elements load or unload. The loaded count is capped at the page's layout-element total, and
 * reaching that total moves the state to Loaded. Current-page, memory-size and resource fields are
 * kept here too, and each setter fires an event only when the value actually changes.
 */
package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import java.beans.PropertyChangeSupport;

public class PageStatus extends Status {

    private static final long serialVersionUID = 3167683798900906644L;

    private int _nbLayoutElementLoaded;
    private Page _page;
    private Status.LoadState _state;
    private long _memorySize;
    private boolean _currentPage;

    private boolean _resourcesAvailable;
    private int _resourceProgress;

    /**
     * Instantiates a new page status.
     *
     * @param page the page
     */
    public PageStatus(Page page) {
        this._changeSupport = new PropertyChangeSupport(page);
        _page = page;
        this._state = Status.LoadState.None;
        this._nbLayoutElementLoaded = 0;
        this._memorySize = 0;
        this._resourcesAvailable = false;
    }

    public LoadState getState() {
        return _state;
    }

    /**
     * Setting None also runs reset, which zeroes the loaded count and clears the current-page flag
     * without firing events for them. The STATE event fires only when the new state differs from
     * the old one.
     */
    public void setState(LoadState state) {
        Status.LoadState oldState = this._state;
        this._state = state;
        if (this._state == LoadState.None) {
            reset();
        }

        if (oldState != this._state) {
            this._changeSupport.firePropertyChange(PageStatus.Properties.STATE.toString(),
                    oldState, this._state);
        }
    }

    public boolean isCurrentPage() {
        return _currentPage;
    }

    public int getNbLayoutElementLoaded() {
        return _nbLayoutElementLoaded;
    }

    /**
     * Incr nb layout loaded in page.
     */
    public synchronized void incrLELoaded() {
        // The cap comes from the page's current layout-element list, so elements added later raise
        // it. With an empty list nothing changes, and the state is never set to Loaded here.
        int nbLoadElement = _page.getLayoutElements().size();

        if (this._nbLayoutElementLoaded < nbLoadElement) {
            int oldLoadedLe = this._nbLayoutElementLoaded;
            this._nbLayoutElementLoaded++;

            // Example: with three elements and two already loaded, this call makes three, so the
            // state becomes Loaded and its STATE event fires before the NBLELOADED event below.
            if (this._nbLayoutElementLoaded == nbLoadElement) {
                setState(Status.LoadState.Loaded);
            }

            if (oldLoadedLe != this._nbLayoutElementLoaded) {
                this._changeSupport.firePropertyChange(
                        PageStatus.Properties.NBLELOADED.toString(), oldLoadedLe,
                        _nbLayoutElementLoaded);
            }
        }
    }

    /**
     * Lowers the count and moves the state to Loading, firing a STATE event only if the state was
     * not already Loading; no NBLELOADED event is fired. At zero it does nothing.
     */
    public synchronized void decrLELoaded() {
        if (this._nbLayoutElementLoaded > 0) {
            this._nbLayoutElementLoaded--;
            setState(Status.LoadState.Loading);
        }
    }

    private void reset() {
        this._state = Status.LoadState.None;
        this._nbLayoutElementLoaded = 0;
        this._currentPage = false;
    }

    public void setCurrentPage(boolean currentPage) {
        boolean oldCurrentPage = this._currentPage;
        this._currentPage = currentPage;
        if (oldCurrentPage != this._currentPage) {
            this._changeSupport.firePropertyChange(PageStatus.Properties.CURRENTPAGE.toString(),
                    oldCurrentPage, _currentPage);
        }
    }

    public long getMemorySize() {
        return _memorySize;
    }

    /**
     * Sets the memory size.
     *
     * @param _memorySize the _memory size
     */
    public void setMemorySize(long _memorySize) {
        long oldMemorySize = this._memorySize;
        this._memorySize = _memorySize;

        if (oldMemorySize != this._memorySize) {
            this._changeSupport.firePropertyChange(PageStatus.Properties.MEMORY.toString(),
                    oldMemorySize, this._memorySize);
        }
    }

    public void setResourcesAvailable(boolean resourcesAvailable) {
        boolean oldResourcesAvailable = this._resourcesAvailable;
        this._resourcesAvailable = resourcesAvailable;

        if (oldResourcesAvailable != this._resourcesAvailable) {
            this._changeSupport.firePropertyChange(
                    PageStatus.Properties.RESOURCESAVAILABLE.toString(), oldResourcesAvailable,
                    this._resourcesAvailable);
        }
    }

    /**
     * Returns true when resources were flagged available or when the page has no resource name,
     * with TextUtils.isEmpty treating null and empty alike.
     */
    public boolean isResourcesAvailable() {
        return this._resourcesAvailable || TextUtils.isEmpty(this._page.getResourceName());
    }

    public int getResourcesProgress() {
        return this._resourceProgress;
    }

    public void setResourcesProgress(int resourcesProgress) {
        int oldResourcesProgress = this._resourceProgress;
        this._resourceProgress = resourcesProgress;

        if (oldResourcesProgress != this._resourceProgress) {
            this._changeSupport.firePropertyChange(
                    PageStatus.Properties.RESOURCESPROGRESS.toString(), oldResourcesProgress,
                    this._resourceProgress);
        }
    }


    /**
     * Keys that listeners register under. toString returns the exact text given here, which must
     * match the string each listener uses.
     */
    public enum Properties {
        STATE("state"), NBLELOADED("nbLELoaded"), MEMORY("memory"), CURRENTPAGE(
                "current"),RESOURCESAVAILABLE("resoucesAvailable"), RESOURCESPROGRESS("resourcesProgress");

        private final String _text;

        Properties(String text) {
            this._text = text;
        }

        @Override
        public final String toString() {
            return this._text;
        }
    }

}
