package com.ralvavan.playerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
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
	
	/**
	 * Settings dialog: mask and keypad check boxes, kept by its button
	 */
	public void showSettingsDialog(){
		AlertDialog.Builder settingsDialogBuilder = new AlertDialog.Builder(context);
		settingsDialogBuilder.setCancelable(true);
		settingsDialogBuilder.setIcon(ResourceCache.getInstance(context).dialogSettingsIcon);
		settingsDialogBuilder.setTitle(LocalizedStrings.getInstance().getString("dialog_settings_title"));

		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(10, 10, 10, 10);

		CheckBox mask = new CheckBox(context);
		mask.setText(LocalizedStrings.getInstance().getString("settings_mask"));
		mask.setChecked(settings.isDisplayMask());
		mask.setOnCheckedChangeListener(new PlayerDialogs$1(this));
		dialogLayout.addView(mask);

		CheckBox keypad = new CheckBox(context);
		keypad.setText(LocalizedStrings.getInstance().getString("settings_keypad"));
		keypad.setChecked(settings.isKeypadActivated());
		keypad.setOnCheckedChangeListener(new PlayerDialogs$2(this));
		dialogLayout.addView(keypad);

		settingsDialogBuilder.setView(dialogLayout);
		settingsDialogBuilder.setPositiveButton(LocalizedStrings.getInstance().getString("dialog_button_ok"), new PlayerDialogs$3(this));
		settingsDialog = settingsDialogBuilder.create();
		settingsDialog.show();
	}

	/**
	 * Instructions dialog: the reading areas and the free navigation
	 */
	public void showOptionsDialog(){
		LocalizedStrings strings = LocalizedStrings.getInstance();
		AlertDialog.Builder optionsDialogBuilder = new AlertDialog.Builder(context);
		optionsDialogBuilder.setCancelable(true);
		optionsDialogBuilder.setIcon(ResourceCache.getInstance(context).dialogInstructionsIcon);
		optionsDialogBuilder.setTitle(strings.getString("dialog_instructions_title"));

		StringBuilder text = new StringBuilder();
		String[] keys = {"instructions_title", "instructions_zone1_title", "instructions_zone1_content",
				"instructions_zone2_title", "instructions_zone2_content", "instructions_zone3_title",
				"instructions_zone3_content_part1", "instructions_zone3_content_part2", "instructions_zone3_content_part3",
				"instructions_footer_part1", "instructions_footer_part2", "instructions_footer_part3", "instructions_footer_part4"};
		for (String key : keys) {
			text.append(strings.getString(key)).append('\n');
		}
		optionsDialogBuilder.setMessage(text.toString());
		optionsDialogBuilder.setNeutralButton(strings.getString("dialog_button_ok"), new PlayerDialogs$4(this));
		optionsDialog = optionsDialogBuilder.create();
		optionsDialog.show();
	}

}
