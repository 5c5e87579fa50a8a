package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeSupport;

public class AVEDocumentStatus extends Status
{
	private static final long serialVersionUID = -7132563103092056585L;

	private boolean _resourcesAvailable;
	private int _resourceProgress;

	/**
	 * Created a new <code>AVEDocumentStatus</code>.
	 * 
	 * @param Document the document used as source of the property change events
	 */
	public AVEDocumentStatus(AVEDocument Document)
	{
		// _changeSupport is inherited from Status; listeners registered on it receive the
		// document, not this status object, as the event source.
		_changeSupport = new PropertyChangeSupport(Document);
	}

	/**
	 * Use to set if the document's resources are available.
	 * 
	 * @param isAvailable if true, document's resources are available otherwise they are not.
	 */
	public void setResourcesAvailable(boolean isAvailable)
	{
		boolean oldValue = _resourcesAvailable;
		_resourcesAvailable = isAvailable;
		// An event fires only on a real change, so setting the same value twice notifies listeners
		// once.
		if (oldValue != _resourcesAvailable)
		{
			_changeSupport.firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), oldValue, _resourcesAvailable);
		}
	}

	/**
	 * Use to get if the document's resources are available.
	 * 
	 * @return boolean
	 */
	public boolean isResourcesAvailable()
	{
		return _resourcesAvailable;
	}

	/**
	 * Use to get the document's resources downloading progress.
	 * 
	 * @return the progress
	 */
	public int getResourcesProgress()
	{
		return _resourceProgress;
	}

	/**
	 * Use to set the document's resources downloading progress.
	 * 
	 * @param progress the new progress
	 */
	public void setResourcesProgress(int progress)
	{
		// Progress is stored as given with no range check; each distinct value, including one that
		// goes backwards, fires a change event.
		int oldValue = _resourceProgress;
		_resourceProgress = progress;
		if (oldValue != _resourceProgress)
		{
			_changeSupport.firePropertyChange(Properties.RESOURCESPROGRESS.toString(), oldValue, _resourceProgress);
		}
	}

	/**
	 * The properties enumeration that can be listened.
	 * 
	 */
	public enum Properties
	{
		/**
		 * Listeners must match this exact text, which differs in spelling from the constant name
		 * and from "resourcesProgress".
		 */
		RESOURCESAVAILABLE("resoucesAvailable"),
		RESOURCESPROGRESS("resourcesProgress");

		/** The text. */
		private final String _text;

		/**
		 * Instantiates a new properties.
		 * 
		 * @param text the text
		 */
		private Properties(String text)
		{
			_text = text;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public final String toString()
		{
			return _text;
		}
	}
}
