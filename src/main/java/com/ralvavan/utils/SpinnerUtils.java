package com.ralvavan.utils;

import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Utility class to set or remove spinner selection listener.
 */
public class SpinnerUtils {

	/**
	 * Temporarily removes the selection listener, change the selection 
	 * immediately and set back the listener which has been removed.
	 * @param spinner the spinner
	 * @param value the position to select
	 */
	public static void setSpinnerSelectionWithoutCallback(Spinner spinner, int value) {
		AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(null);
		// Passing false as the animate argument keeps the change immediate, with no animation.
		spinner.setSelection(value,false);
		// Add again the listener later through a post, so that the selection
		// change is handled BEFORE the listener is set back
		if(listener!=null)
		{
			spinner.post(new Runnable() {
				@Override
				public void run() {
					spinner.setOnItemSelectedListener(listener);
				}
			});
		}
	}
}
