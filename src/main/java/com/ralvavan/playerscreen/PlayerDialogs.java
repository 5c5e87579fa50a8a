package com.ralvavan.playerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralvavan.playerscreen.locale.LocalizedStrings;
import com.ralvavan.utils.players.PlayerSettings;

/**
 * Holds the dialogs and the shared player settings; the listener classes reach back into its
 * fields.
 */
final public class PlayerDialogs {

	Context context;
	AlertDialog optionsDialog;
	AlertDialog settingsDialog;
	AlertDialog errorDialog;
	PlayerSettings settings;
	
	public PlayerDialogs(Context context) {
		this.context = context;
		settings = PlayerSettings.getInstance(context);
	}
	
	/**
	 * Error dialog, its OK button closes the specified activity
	 * @param Activity
	 * @param msg
	 */
	public void showErrorDialog(final Activity Activity, String msg){
		// A fresh builder is used on each call, so every call shows a new dialog.
		AlertDialog.Builder optionsDialogBuilder = new AlertDialog.Builder(context);
		optionsDialogBuilder.setCancelable(true);

		optionsDialogBuilder.setIcon(ResourceCache.getInstance(context).menuInstructionsIcon);

		optionsDialogBuilder.setTitle(LocalizedStrings.getInstance().getString("dialog_error_title"));

		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setPadding(10, 10, 10, 10);
		LayoutParams layoutParamsDialog = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsDialog.gravity = Gravity.CENTER_HORIZONTAL;
		dialogLayout.setLayoutParams(layoutParamsDialog);

		TextView message = new TextView(context);
		message.setTextColor(Color.parseColor("#FFFFFF"));
		message.setText(msg);
		LinearLayout.LayoutParams paramMessage = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramMessage.weight = 1;
		message.setLayoutParams(paramMessage);
		dialogLayout.addView(message);
		
		optionsDialogBuilder.setView(dialogLayout);

		// Create error alert dialog
		errorDialog = optionsDialogBuilder.create();

		optionsDialogBuilder.setNeutralButton(LocalizedStrings.getInstance().getString("dialog_button_ok"),
				new DialogInterface.OnClickListener(){
					public void onClick (DialogInterface dialog, int whichButton){
						errorDialog.dismiss();
						Activity.finish();
					}
				}
		);

		// Show error dialog
		optionsDialogBuilder.show();

	}
	
}
