package com.ralvavan.dp.kioskwidgets.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;

import java.text.NumberFormat;

/**
 * Progress dialog on a custom inflated layout. Values set before onCreate are stored in fields and
 * replayed once the progress bar exists.
 */
public class KioskProgressDialog extends AlertDialog {

	private ProgressBar progressBar;
	private TextView numberText;
	private TextView percentText;

	private Drawable progressDrawable;
	private Drawable indeterminateDrawable;
	private CharSequence message;
	private boolean indeterminate;

	private int progress;
	private int secondaryProgress;
	private int max;
	private int pendingIncrement;
	private int pendingSecondaryIncrement;
	private Handler updateHandler;
	private String progressNumberFormat;
	private NumberFormat progressPercentFormat;
	private boolean started;

	/**
	 * Creates a KioskProgressDialog.
	 * 
	 * The default theme of the context is used to style the dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public KioskProgressDialog(Context context) {
		super(context);
		initFormats();
	}

	/**
	 * Creates a KioskProgressDialog with the specified theme.
	 * 
	 * @param context
	 *            the context
	 * @param theme
	 *            the theme to apply to this dialog
	 */
	public KioskProgressDialog(Context context, int theme) {
		super(context, theme);
		initFormats();
	}

	/**
	 * Sets the default labels: "%1d/%2d" gives text like "2/33", and a whole-number percent format
	 * turns 0.333 into about "33%".
	 */
	private void initFormats() {
		progressNumberFormat = "%1d/%2d";
		progressPercentFormat = NumberFormat.getPercentInstance();
		progressPercentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Creates and displays a ProgressDialog.
	 * 
	 * The dialog's indeterminate state is set to false (determinate).
	 * 
	 * @param context
	 *            the parent context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @return the ProgressDialog
	 */
	public static KioskProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	/**
	 * Creates and displays a ProgressDialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param indeterminate
	 *            the indeterminate state of this dialog
	 * @return the ProgressDialog
	 */
	public static KioskProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	/**
	 * Creates and displays a ProgressDialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param indeterminate
	 *            the indeterminate state of this dialog
	 * @param cancelable
	 *            whether this dialog is cancelable
	 * @return the ProgressDialog
	 */
	public static KioskProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Creates and displays a ProgressDialog.
	 * 
	 * @param context
	 *            the parent context
	 * @param title
	 *            the title
	 * @param message
	 *            the message
	 * @param indeterminate
	 *            the indeterminate state of this dialog
	 * @param cancelable
	 *            whether this dialog is cancelable
	 * @param cancelListener
	 *            The {@link DialogInterface.OnCancelListener} to be
	 *            called when this dialog is cancelled.
	 * @return the ProgressDialog
	 */
	public static KioskProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		KioskProgressDialog dialog = new KioskProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Label refreshes go through this handler, so many setter calls queue at most one pending
		// message (see updateLabels). It reads the bar itself, not the cached fields.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int progress = progressBar.getProgress();
				int max = progressBar.getMax();
				if (progressNumberFormat != null) {
					String format = progressNumberFormat;
					numberText.setText(String.format(format, progress, max));
				} else {
					numberText.setText("");
				}
				if (progressPercentFormat != null) {
					// Ratio of progress to max, for example 2/33 = 0.0606, which shows as about
					// "6%". A max of 0 gives NaN or Infinity rather than an exception.
					double percent = (double) progress / (double) max;
					SpannableString tmp = new SpannableString(progressPercentFormat.format(percent));
					tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					percentText.setText(tmp);
				} else {
					percentText.setText("");
				}
			}
		};

		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.afdpkw_progress_dialog,
				null);
		progressBar = (ProgressBar) view.findViewById(R.id.afdpkw_dialog_progress);
		numberText = (TextView) view.findViewById(R.id.afdpkw_dialog_progress_number);
		percentText = (TextView) view.findViewById(R.id.afdpkw_dialog_progress_percent);
		setView(view);

		// Replays values stored before the view existed. Max comes before progress so a stored
		// progress is not clamped against the bar's default max. Zero or negative stored values
		// are skipped.
		if (max > 0) {
			setMax(max);
		}
		if (progress > 0) {
			setProgress(progress);
		}
		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}
		// Pending increments are applied after the absolute values, so they add on top of any
		// stored progress.
		if (pendingIncrement > 0) {
			incrementProgressBy(pendingIncrement);
		}
		if (pendingSecondaryIncrement > 0) {
			incrementSecondaryProgressBy(pendingSecondaryIncrement);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}

		if (message != null) {
			setMessage(message);
		}

		// Always applied, because false is a meaningful stored state.
		setIndeterminate(indeterminate);
		updateLabels();
		// The content view is set with setView before super.onCreate, which builds the dialog's
		// layout.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	/**
	 * Sets the current progress.
	 * 
	 * @param value
	 *            the current progress.
	 */
	public void setProgress(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
			updateLabels();
		} else {
			progress = value;
		}
	}

	/**
	 * Sets the secondary progress.
	 * 
	 * @param secondaryProgress
	 *            the current secondary progress.
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		// Like setProgress, this tests progressBar rather than started. Once onCreate has run, the
		// setters write straight to the bar.
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			updateLabels();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	/**
	 * @return the current progress.
	 */
	public int getProgress() {
		if (progressBar != null) {
			return progressBar.getProgress();
		}
		return progress;
	}

	/**
	 * @return the current secondary progress.
	 */
	public int getSecondaryProgress() {
		if (progressBar != null) {
			return progressBar.getSecondaryProgress();
		}
		return secondaryProgress;
	}

	/**
	 * @return the maximum bound of the progress bar.
	 */
	public int getMax() {
		if (progressBar != null) {
			return progressBar.getMax();
		}
		return max;
	}

	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			updateLabels();
		} else {
			this.max = max;
		}
	}

	/**
	 * Increase the progress by a certain value.
	 * 
	 * @param diff
	 *            the increment of the progress.
	 */
	public void incrementProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			updateLabels();
		} else {
			pendingIncrement += diff;
		}
	}

	/**
	 * Increase the secondary progress by a certain value.
	 * 
	 * @param diff
	 *            the increment of the secondary progress.
	 */
	public void incrementSecondaryProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			updateLabels();
		} else {
			pendingSecondaryIncrement += diff;
		}
	}

	/**
	 * Set the drawable used for the progress bar.
	 * 
	 * @param d
	 *            the new drawable.
	 */
	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}

	/**
	 * Set the drawable used for the indeterminate mode.
	 * 
	 * @param d
	 *            the new drawable.
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			indeterminateDrawable = d;
		}
	}

	/**
	 * Change the indeterminate mode for this dialog. If the dialog is
	 * indeterminate, it will not show any value for the progress.
	 * 
	 * @param indeterminate
	 *            true to enable the indeterminate mode, false otherwise.
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	/**
	 * @return true if this dialog in in indeterminate mode, false otherwise.
	 */
	public boolean isIndeterminate() {
		if (progressBar != null) {
			return progressBar.isIndeterminate();
		}
		return indeterminate;
	}

	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
			super.setMessage(message);
		} else {
			this.message = message;
		}
	}

	/**
	 * Sets the format string for displaying the dialog's progress number. The
	 * default format is "%1d/%2d" (ex. 2/33). The
	 * dialog can display the current progress, the total, or any other
	 * combination. Passing null means the dialog
	 * will not show a progress number.
	 * 
	 * @param format
	 *            A string passed to {@link String#format String.format()}. Use
	 *            "%1d" for the current number
	 *            and "%2d" for the total.
	 */
	public void setProgressNumberFormat(String format) {
		progressNumberFormat = format;
		updateLabels();
	}

	/**
	 * Sets the format for displaying the dialog's progress percentage.
	 * 
	 * @param format
	 *            An instance of {@link NumberFormat} used to format the
	 *            percentage. If null, the
	 *            percentage won't be shown.
	 */
	public void setProgressPercentFormat(NumberFormat format) {
		progressPercentFormat = format;
		updateLabels();
	}

	/**
	 * Skipped before onCreate because there is no handler yet. Message 0 is only queued when none
	 * is pending, so a burst of updates causes a single redraw.
	 */
	private void updateLabels() {
		if (updateHandler != null && !updateHandler.hasMessages(0)) {
			updateHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Requires onCreate to have run, since the views are null until then.
	 */
	public void setVisibilityToProgressBar(int visibilityTag) {
		progressBar.setVisibility(visibilityTag);
		numberText.setVisibility(visibilityTag);
		percentText.setVisibility(visibilityTag);
	}
}
