package com.ralvavan.dp.reader.layoutelements.video;

import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.media.VideoActivity;

/**
 * Activity used to open a video in full screen. 
 * Must be called from an host activity by startActivityForResult(Intent, REQUEST_CODE_LEVIDEO) method. 
 * See VideoActivity for more details
 */
public class LEVideoFullScreenActitvity extends VideoActivity implements Thread.UncaughtExceptionHandler 
{
    /** 
     * Extra exchanged with the launching activity. 
     * This extra key is used to use a layoutElementDescription to launch a video in full screen. 
     * When it's finished it give back the updated layoutElementDescription
     */
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";

	/**
	 * The launching activity matches results against this code.
	 */
	public static final int REQUEST_CODE_LEVIDEO = 5113;
	/**
	 * layoutElementDescription currently used, save and return it through result intent
	 */
	private LEVideoDescription _layoutElementDescription;

	/**
	 * Restored in onDestroy and called after finishing, so the process-wide handler is only
	 * replaced while this activity lives.
	 */
	private Thread.UncaughtExceptionHandler _previousUncaughtExceptionHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The default handler is process-wide, so a crash on any thread finishes this activity
		// first.
		_previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		if (getIntent() != null) {
			_layoutElementDescription = (LEVideoDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
		}
	}

	@Override
	public void backWithResult(boolean error)
	{
		// An error returns RESULT_CANCELED with no data.
		if (error)
			setResult(RESULT_CANCELED);
		else
		{
			Intent intent = new Intent();
			// Position is in milliseconds and, with the play state, lets the layout element carry
			// on from where full screen stopped.
			intent.putExtra("resultPosition", _videoView.getCurrentPosition());
			intent.putExtra("resultIsPlaying", _videoView.isPlaying());
			intent.putExtra(EXTRA_DESCRIPTION, _layoutElementDescription);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
	}

	@Override
	public void uncaughtException(final Thread t, final Throwable e) {
		new StringBuilder("Exciting on uncaught exception in thread ").append(t.getId()).append(" : ").append(e.getMessage()).append(", the associated activity will be closed");
		// Finish the activity to prevent a blank screen after going back to reader
		finish();
		
		// Propagate exception
		_previousUncaughtExceptionHandler.uncaughtException(t, e);
	};
	
	
}
