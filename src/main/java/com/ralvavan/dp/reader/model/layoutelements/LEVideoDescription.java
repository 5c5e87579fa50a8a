/*
 * Describes a video element, extending the sound description with an optional alternate image and
 * flags for full screen, close-at-end and a hidden control bar. Once an alternate image
 * description is set, its status changes are forwarded: its load state and memory size are copied
 * into this video's status, so the video's loading is tracked through that image.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LEVideoDescription extends LESoundDescription {

	private static final long serialVersionUID = 1L;

	private LEImageDescription _alternateImageDescription = null;
	private FileSource _alternateImageFileSource = null;
	/**
	 * Full screen is allowed by default, while full-screen-only and close-at-end start off.
	 */
	private boolean _canGoFullScreen = true;
	private boolean _fullScreenOnly = false;
	private boolean _closeAtEnd = false;
	private boolean _hiddenControlBar;

	/**
	 * Each non-null image gets its own listener here; passing null only clears the field and adds
	 * no listener.
	 */
	public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
		_alternateImageDescription = alternateImageDescription;

		// We use the alternate image description status to track the real loading of this video
		if (_alternateImageDescription != null) {
			_alternateImageDescription.getStatus().addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
					String propertyName = propertyChangeEvent.getPropertyName();
					// The listener receives every property and filters by name; the new value is
					// cast to LoadState for STATE and to Long for MEMORY, so those properties must
					// carry those types.
					if (propertyName.equals(LayoutElementStatus.Properties.STATE.toString())) {
						Status.LoadState newState = (Status.LoadState) propertyChangeEvent.getNewValue();
						getStatus().setState(newState);
					}
					if (propertyName.equals(LayoutElementStatus.Properties.MEMORY.toString())) {
						Long memorySize = (Long) propertyChangeEvent.getNewValue();
						getStatus().setMemorySize(memorySize);
					}
				}
			});
		}
	}

	public LEImageDescription getAlternateImageDescription() {
		return _alternateImageDescription;
	}

	/**
	 * True whenever an alternate image description is set, whether or not an alternate image file
	 * source has been given.
	 */
	public boolean isAlternativeImageEnabled() {
		return (_alternateImageDescription != null);
	}

	public FileSource getAlternateImageFileSource() {
		return _alternateImageFileSource;
	}

	public void setAlternateImageFileSource(FileSource alternateImageFileSource) {
		this._alternateImageFileSource = alternateImageFileSource;
	}

	public boolean isFullScreenOnly() {
		return _fullScreenOnly;
	}

	public void setFullScreenOnly(boolean fullScreenOnly) {
		this._fullScreenOnly = fullScreenOnly;
	}

	public boolean isCloseAtEnd() {
		return _closeAtEnd;
	}

	public void setCloseAtEnd(boolean closeAtEnd) {
		this._closeAtEnd = closeAtEnd;
	}

	public boolean isCanGoFullScreen() {
		return _canGoFullScreen;
	}

	public void setCanGoFullScreen(boolean canGoFullScreen) {
		this._canGoFullScreen = canGoFullScreen;
	}

	public boolean isHiddenControlBar() {
		return _hiddenControlBar;
	}

	public void setHiddenControlBar(boolean isHiddenControlBar) {
		_hiddenControlBar = isHiddenControlBar;
	}
}
