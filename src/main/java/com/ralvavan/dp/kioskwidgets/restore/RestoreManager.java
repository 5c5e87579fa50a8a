/*
 * Runs the restore of in-app purchase transactions through KioskKitController and reports progress
 * in dialogs. startRestore first asks for confirmation, where Yes starts the restore and No or
 * cancelling ends it at once, while startRestoreWithoutQuestion goes straight to the restore.
 * KioskKitController then calls back into the listener methods, which update a progress dialog and
 * finally enable its OK button; pressing that button reports completion to the RestoreListener.
 * One shared instance is used, and each start call overwrites the activity and listener fields, so
 * completion goes to the most recent caller's listener.
 */
package com.ralvavan.dp.kioskwidgets.restore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.View;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.utils.KioskProgressDialog;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.DialogUtils;

import java.util.List;

public class RestoreManager implements KioskKitRestoreTransactionsListener {
	
	public static RestoreManager sInstance = null;
	
	private AlertDialog restoreDialog;
	private KioskProgressDialog progressDialog;
	
	private Context context;
	private Activity activity;
	private String marketName;
	
	private RestoreListener listener;
	
	private KioskKitController kioskKitController;

	private RestoreManager(Context context) {
		// Only the application context is kept, so the long-lived instance holds no Activity; the
		// Activity needed for dialogs is passed in on each start call.
		this.context = context.getApplicationContext();
		kioskKitController = KioskKitController.getInstance(this.context);
		
		marketName = this.context.getString(R.string.afdpkw_market_googleplay);
		// "4" identifies the Amazon market
		if (ConnectionGlobals.MARKET_TYPE_ID == "4") {
			marketName = this.context.getString(R.string.afdpkw_market_amazon);
		}
	}
	
	/**
	 * The first call fixes the context; later calls return the same instance and ignore their
	 * argument.
	 */
	public static RestoreManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RestoreManager(context);
		}
		return sInstance;
	}
	
	/**
	 * Start restoring mechanism
	 * @param activity activity which will be used to display custom messages
	 * @param listener notified when the restore is finished
	 */
	public void startRestore(Activity activity, RestoreListener listener){
		startRestore(activity, null, listener);
	}
	
	public void startRestoreWithoutQuestion(Activity activity, RestoreListener listener){
		this.activity = activity;
		this.listener = listener;
		
		startRestoreTransactions();
	}
	
	/**
	 * Start restoring mechanism
	 * @param activity activity which will be used to display custom messages
	 * @param customizedMessage customized message to be displayed before starting the restoring mechanism
	 * @param listener notified when the restore is finished
	 */
	public void startRestore(Activity activity, String customizedMessage, RestoreListener listener) {
		this.activity = activity;
		this.listener = listener;
		
		String dialogTitle = context.getString(R.string.afdpkw_restore_dialog_title_transactions);
		// A null customizedMessage falls back to the default question, with the market name filled
		// in.
		String dialogMessage =  customizedMessage == null ? context.getString(R.string.afdpkw_restore_are_u_sure, marketName) : customizedMessage;

		AlertDialog.Builder restoreDialogBuilder = new AlertDialog.Builder(this.activity);
		restoreDialogBuilder.setCancelable(true);
		restoreDialogBuilder.setTitle(dialogTitle);
		restoreDialogBuilder.setMessage(dialogMessage);
		// Cancelling with the back key, or by touching outside once setCanceledOnTouchOutside
		// below applies, reports the restore as finished without starting it.
		restoreDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				performRestoreFinished();
			}
		});
		restoreDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				performRestoreFinished();
			}
		});
		restoreDialogBuilder.setPositiveButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startRestoreTransactions();
			}
		});
		
		restoreDialog = restoreDialogBuilder.show();
		restoreDialog.setCanceledOnTouchOutside(true);
	}
	
	private void startRestoreTransactions() {
		// A restore already in progress is not started twice; a warning is shown instead, and that
		// warning path also reports completion.
		if(!isTransactionsRestoring()){
			kioskKitController.restoreInAppTransactions(this);
			
			// Without an activity the restore is still requested but no progress dialog is
			// created.
			if (activity != null) {
				
				progressDialog = new KioskProgressDialog(activity);
				progressDialog.setTitle(R.string.afdpkw_restore_dialog_title_transactions);
				progressDialog.setMessage(context.getString(R.string.afdpkw_restore_market_communication_inprogress, marketName));
				// Not cancelable, so the positive button is the only way the user closes this
				// dialog.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(false);
				if(Build.VERSION.SDK_INT >= 11) {
					progressDialog.setProgressNumberFormat(null);
				}
				progressDialog.setProgress(0);
				
				progressDialog
						.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								performRestoreFinished();
								dialog.dismiss();
							}
						});
				
				progressDialog.show();
				// Disabled right after showing so the dialog cannot be closed until
				// onAllTransactionsRestored enables it; the progress bar stays hidden until
				// onAllTransactionsRetrieved reports at least one transaction.
				progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				progressDialog.setVisibilityToProgressBar(View.GONE);
			}
		} else {
			showWarningDialog(context.getResources().getString(R.string.afdpkw_restore_already_started));
		}
	}

	public boolean isTransactionsRestoring(){
		return kioskKitController.isTransactionsRestoring();
	}
	
	public String getMarketName() {
		return marketName;
	}
	
	public void showWarningDialog(String message) {
		String title = context.getResources().getString(R.string.afdpkw_dialog_title_warning);
		// With no activity nothing is shown and the listener is not notified.
		if (activity != null) {
			DialogUtils.showSimpleDialog(activity, android.R.drawable.ic_dialog_alert, title, message, null);
			performRestoreFinished();
		}
	}
	
	@Override
	public void onAllTransactionsRetrieved(List<TransactionData> transactionsData, ConnectionError connectionError) {
		if (transactionsData.size() > 0) {
			progressDialog.setVisibilityToProgressBar(View.VISIBLE);
		}
	}

	@Override
	public void onTransactionRestoring(TransactionData transactionData, int index, int totalTransactions) {
		// index is zero-based, so the displayed count is index + 1; the first transaction uses the
		// singular string.
		String message = String.format(context.getString(R.string.afdpkw_restore_purchases_inprogress_plurial), index + 1, totalTransactions);
		if (index == 0) {
			message = String.format(context.getString(R.string.afdpkw_restore_purchases_inprogress_singular), index + 1, totalTransactions);
		} 
		
		progressDialog.setMessage(message);
		// Float division keeps the fraction: index 2 of 5 gives 3 / 5 = 0.6, so 60 percent, where
		// integer division would give 0.
		progressDialog.setProgress((int)(((float)(index + 1) / (float)totalTransactions) * 100));
	}

	@Override
	public void onAllTransactionsRestored(ConnectionError connectionError) {
		// Three outcomes: success fills the bar, no transactions resets and hides it, and any
		// other error shows the message in the error color with the bar hidden.
		if(connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
			progressDialog.setProgress(100);
			progressDialog.setMessage(context.getString(R.string.afdpkw_restore_succeed));
		} else if(connectionError.getType() == ConnectionError.ConnectionErrorType.NoTransactionsToRestore) {
			String message = context.getString(R.string.afdpkw_restore_any_purchases_to_restore);
			progressDialog.setProgress(0);
			progressDialog.setMessage(message);
			progressDialog.setVisibilityToProgressBar(View.GONE);
		} else {
			String message = context.getString(R.string.afdpkw_restore_error) + "\n" + connectionError.getMessage();
			int color =  context.getResources().getColor(R.color.afdpkw_message_error);
			// The mask drops the alpha byte to leave an RGB hex code, so 0xFFCC0000 becomes
			// #CC0000.
			String sColor = String.format("#%06X", (0xFFFFFF & color));
			progressDialog.setProgress(100);
			progressDialog.setMessage(Html.fromHtml("<font color='" + sColor + "'>" + message + "<font>"));
			progressDialog.setVisibilityToProgressBar(View.GONE);
		}
		
		// Reached on every outcome, so the user can dismiss the dialog and trigger
		// performRestoreFinished.
		progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}

	/**
	 * Called from the No button, a cancel, the warning path and the progress dialog's OK button;
	 * it does nothing when no listener was given.
	 */
	public void performRestoreFinished() {
		if (listener != null) {
			listener.onRestoreFinished();
		}
	}
	
	public interface RestoreListener {
		public void onRestoreFinished();
	}

}
