/*
 * Runs one zip extraction behind a progress screen and hands the outcome back to the activity that
 * started it. onCreate reads the zip path, target path and keep-target flag from the intent
 * extras, builds the view and takes a wake lock. It then starts an UnzipTask with five event
 * handlers attached. The start and progress handlers drive the bar and percentage text. The
 * complete, exception and cancel handlers each release the wake lock, set a result and finish. The
 * cancel button only asks the task to cancel, so the screen closes once the task reports back.
 */
package com.ralvavan.zip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.R;
import com.ralvavan.utils.WakeLockManager;

public class UnzipActivity extends Activity implements View.OnClickListener 
{
	/**
	 * The task this screen drives; its complete, exception and cancel handlers are the only places
	 * that call finish().
	 */
	private UnzipTask _unzipTask;
	private ProgressBar _progressBar;
	private TextView _progressTxt;
	
	// extra keys
	public static final String EXTRA_OPT_KEEPTARGET = "keepTarget";
	public static final String EXTRA_TARGET_PATH = "targetPath";
    public static final String EXTRA_TO_UNZIP_PATH = "ZipPath";
	
	// extra result keys
	public static final String EXTRA_RESULT = "result";
	public static final String EXTRA_RESULT_ERROR = "ResultError";
	public static final String EXTRA_RESULT_ZIP_PATH = "ZipPathResult";
	
	private String _zipPath;
	private String _targetPath;
	private boolean _keepTarget;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setTitle(R.string.utils_extracting);

		Bundle extras = getIntent().getExtras();
		_zipPath = extras.getString(EXTRA_TO_UNZIP_PATH);
		_targetPath = extras.getString(EXTRA_TARGET_PATH);
		_keepTarget = extras.getBoolean(EXTRA_OPT_KEEPTARGET, false);
		
		// buildUI must run before the task starts, because the start and progress handlers write
		// to _progressBar and _progressTxt.
		buildUI();
		// Acquired once here and released by the complete, exception and cancel handlers, so each
		// of those endings frees the lock.
		WakeLockManager.getInstance(this).acquireWakeLock();
		_unzipTask = new UnzipTask (this, _zipPath, _targetPath, false, _keepTarget);
		_unzipTask.addWeakCancelListener (cancelUnzipEvent);
		_unzipTask.addWeakExceptionListener (exceptionUnzipEvent);
		_unzipTask.addWeakStartListener (startUnzipEvent);
		_unzipTask.addWeakProgressListener (progressUnzipEvent);
		_unzipTask.addWeakCompleteListener (completeUnzipEvent);
		_unzipTask.execute();
	}

    /**
     * Switches the bar from the indeterminate mode set in buildUI to a 0 to 100 scale.
     */
    private SimpleEvent startUnzipEvent = new SimpleEvent()
    {
    	@Override
    	public void performed(Object sender) 
    	{
    		_progressBar.setIndeterminate(false);
    		_progressBar.setMax(100);
    		_progressTxt.setText("0 %");
    	}
    };
    
    private GenericEvent<SimpleProgress > progressUnzipEvent = new GenericEvent<SimpleProgress >()
    {

		@Override
		public void performed(Object sender, final EventArgs<SimpleProgress > progress) 
		{
			// Posted to the UI thread so the bar and text views are only touched there.
			UnzipActivity.this.runOnUiThread (new Runnable() 
			{
				
				@Override
				public void run() 
				{
					// intValue truncates for the bar, while the label uses the value's own string
					// form, so a fractional value such as 42.7 shows bar 42 and text "42.7 %".
					_progressBar.setProgress(progress.getValue1().getProgress().intValue());
					_progressTxt.setText(progress.getValue1().getProgress() + " %");
				}
			});
			
		}
		
    };
    
    private GenericEvent<String> completeUnzipEvent = new GenericEvent<String>()
    {

		@Override
		public void performed(Object sender, EventArgs<String> args) 
		{
			WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
			Intent data = new Intent();
			// The result carries the requested target path and the source zip path; the String
			// carried by args is not used.
			data.putExtra(EXTRA_RESULT, _targetPath);
			data.putExtra(EXTRA_RESULT_ZIP_PATH, _zipPath);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
    	
    };
    
    private GenericEvent<Exception > exceptionUnzipEvent = new GenericEvent<Exception >()
    {

		@Override
		public void performed(Object sender, final EventArgs<Exception > event) 
		{
			UnzipActivity.this.runOnUiThread (new Runnable() 
			{
				@Override
				public void run() 
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					Intent data = new Intent();
					// An error sets RESULT_CANCELED with a message, while a user cancel sets
					// RESULT_CANCELED with no data. Callers tell the two apart by whether the
					// EXTRA_RESULT_ERROR extra is present.
					data.putExtra(EXTRA_RESULT_ERROR, event.getValue1().getMessage());
					setResult(Activity.RESULT_CANCELED, data);
					finish();
				}		
			});
		}	
    };

    private SimpleEvent cancelUnzipEvent = new SimpleEvent()
    {
    	@Override
    	public void performed(Object sender) 
    	{
    		UnzipActivity.this.runOnUiThread (new Runnable()
    		{
				@Override
				public void run() 
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
    		});
    	}
    	
    };

	private void buildUI()
	{
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then used as the whole content view.
		LinearLayout content = (LinearLayout)li.inflate(R.layout.progress_layout, null);
		_progressBar = (ProgressBar)content.findViewById(R.id.progressBar1);
		// Stays indeterminate until the start handler switches it to a 0 to 100 scale.
		_progressBar.setIndeterminate(true);
		_progressTxt = (TextView)content.findViewById(R.id.textView2);
		_progressTxt.setText(" ");
		Button cancelBtn = (Button)content.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(this);
		setContentView(content);
	}

	@Override
	public void onClick(View v) 
	{
		// Only a view tagged "cancel" acts. The button is disabled first so a second tap cannot
		// request cancellation again.
		if(v.getTag().toString().contentEquals("cancel"))
		{
			v.setEnabled(false);
			_unzipTask.cancel(true);
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	
}
