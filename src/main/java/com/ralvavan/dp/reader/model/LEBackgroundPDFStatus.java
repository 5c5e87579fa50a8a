package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

public class LEBackgroundPDFStatus extends LayoutElementStatus {
	
	/**
	 * Enum containing the properties of a LEBackgroundPDFStatus.
	 */
	public static enum Properties{
		STATE ("state"),
		MEMORY ("memory"),
		PREVIEW_STATE("preview")
		;

		private final String _text;
		private Properties(String text){
			_text = text;
		}
		@Override
		public final String toString(){
			return _text;
		}
	}

	private static final long serialVersionUID = 1L;
	//PREVIEW
	private Status.LoadState _previewState = Status.LoadState.None;

	/**
	 * Constructor.
	 * @param layoutElementDescription mother layout element description
	 */
	public LEBackgroundPDFStatus(LayoutElementDescription layoutElementDescription)
	{
		super(layoutElementDescription);
	}	

	/**
	 * Gets the preview status
	 * @return preview status
	 */
	public Status.LoadState getPreviewState()
	{
		return _previewState;
	}

	/**
	 * Set the preview state
	 * @param state state of the preview
	 */
	public void setPreviewState(Status.LoadState state)
	{
		final Status.LoadState oldValue = this._previewState;
		this._previewState = state;
		
		if(oldValue != _previewState)
		{
			SafeHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					_changeSupport.firePropertyChange(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), oldValue, LEBackgroundPDFStatus.this._previewState);
				}
			});
		}
	}
}
