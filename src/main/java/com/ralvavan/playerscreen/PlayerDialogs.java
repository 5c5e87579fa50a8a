/*
 * Builds the player's three alert dialogs in code: an error dialog whose OK button finishes a
 * given activity, a settings dialog with two check boxes, and an instructions dialog of localized
 * text. The check boxes write each change straight into the PlayerSettings object obtained in the
 * constructor, and only the settings OK button persists it with save(). The small static listener
 * classes reach the dialog fields and the settings through the PlayerDialogs reference they hold.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralvavan.playerscreen.locale.LocalizedStrings;
import com.ralvavan.utils.players.PlayerSettings;

final public class PlayerDialogs {

	/**
	 * Used for every builder and view. Icons come from ResourceCache.getInstance(context), which
	 * casts the context to Activity if the cache is not built yet, so pass an Activity.
	 */
	Context context;
	AlertDialog optionsDialog;
	AlertDialog settingsDialog;
	AlertDialog errorDialog;
	PlayerSettings settings;
	
	public PlayerDialogs(Context context) {
		this.context = context;
		// The settings are fetched once, so every dialog shown by this instance edits the same
		// object.
		settings = PlayerSettings.getInstance(context);
	}
	
	/**
	 * Error dialog, its OK button closes the specified activity
	 * @param activity
	 * @param msg
	 */
	public void showErrorDialog(final Activity activity, String msg){
		AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(context);
		// Back cancels without running the OK handler, so in that case the activity stays open.
		errorDialogBuilder.setCancelable(true);

		errorDialogBuilder.setIcon(ResourceCache.getInstance(context).menuInstructionsIcon);

		errorDialogBuilder.setTitle(LocalizedStrings.getInstance().getString("dialog_error_title"));

		LinearLayout dialogLayout = new LinearLayout(context);
		dialogLayout.setPadding(10, 10, 10, 10);
		LayoutParams layoutParamsDialog = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsDialog.gravity = Gravity.CENTER_HORIZONTAL;
		dialogLayout.setLayoutParams(layoutParamsDialog);

		TextView message = new TextView(context);
		message.setTextColor(Color.parseColor("#FFFFFF"));
		message.setText(msg);
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		messageParams.weight = 1;
		message.setLayoutParams(messageParams);
		dialogLayout.addView(message);
		
		errorDialogBuilder.setView(dialogLayout);

		// Create error alert dialog
		errorDialog = errorDialogBuilder.create();

		errorDialogBuilder.setNeutralButton(LocalizedStrings.getInstance().getString("dialog_button_ok"),
				new DialogInterface.OnClickListener(){
					public void onClick (DialogInterface dialog, int whichButton){
						errorDialog.dismiss();
						activity.finish();
					}
				}
		);

		// Show error dialog
		errorDialogBuilder.show();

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
		// Each toggle updates the settings at once, but nothing is persisted until OK; if the
		// dialog is cancelled, the changed values remain in the settings object unsaved.
		mask.setOnCheckedChangeListener(new DisplayMaskToggle(this));
		dialogLayout.addView(mask);

		CheckBox keypad = new CheckBox(context);
		keypad.setText(LocalizedStrings.getInstance().getString("settings_keypad"));
		keypad.setChecked(settings.isKeypadActivated());
		keypad.setOnCheckedChangeListener(new KeypadToggle(this));
		dialogLayout.addView(keypad);

		settingsDialogBuilder.setView(dialogLayout);
		// OK dismisses the dialog and then calls save(), the only place these settings are
		// persisted.
		settingsDialogBuilder.setPositiveButton(LocalizedStrings.getInstance().getString("dialog_button_ok"), new SaveSettingsButton(this));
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
		// Thirteen keys, each looked up and appended with a trailing newline in this fixed order,
		// so reordering the array reorders the text.
		String[] keys = {"instructions_title", "instructions_zone1_title", "instructions_zone1_content",
				"instructions_zone2_title", "instructions_zone2_content", "instructions_zone3_title",
				"instructions_zone3_content_part1", "instructions_zone3_content_part2", "instructions_zone3_content_part3",
				"instructions_footer_part1", "instructions_footer_part2", "instructions_footer_part3", "instructions_footer_part4"};
		for (String key : keys) {
			text.append(strings.getString(key)).append('\n');
		}
		optionsDialogBuilder.setMessage(text.toString());
		// The listener dismisses optionsDialog, which create() assigns on the next line, before
		// the button can be pressed.
		optionsDialogBuilder.setNeutralButton(strings.getString("dialog_button_ok"), new CloseOptionsButton(this));
		optionsDialog = optionsDialogBuilder.create();
		optionsDialog.show();
	}

	/**
	 * The static nested listeners keep a PlayerDialogs reference to reach its package-private
	 * settings and dialog fields.
	 */
	static final class DisplayMaskToggle
	implements CompoundButton.OnCheckedChangeListener {

		final PlayerDialogs dialogs;
		
		DisplayMaskToggle(PlayerDialogs dialogs) {
			this.dialogs = dialogs;
		}

		public final void onCheckedChanged(CompoundButton button, boolean isChecked)
		{
			// This changes the value in memory only; SaveSettingsButton persists it.
			this.dialogs.settings.setDisplayMask(isChecked);
		}
	}

	static final class KeypadToggle
	implements CompoundButton.OnCheckedChangeListener {

		final PlayerDialogs dialogs;
		
		KeypadToggle(PlayerDialogs dialogs) {
			this.dialogs = dialogs;
		}

		public final void onCheckedChanged(CompoundButton button, boolean isChecked)
		{
			this.dialogs.settings.setKeypadActivated(isChecked);
		}
	}

	static final class SaveSettingsButton
	implements DialogInterface.OnClickListener {

		final PlayerDialogs dialogs;

		SaveSettingsButton(PlayerDialogs dialogs) {
			this.dialogs = dialogs;
		}

		public final void onClick(DialogInterface dialog, int which)
		{
			// Dismisses first, then saves; settingsDialog is assigned by showSettingsDialog before
			// this button can be clicked.
			this.dialogs.settingsDialog.dismiss();
			this.dialogs.settings.save();
		}

	}

	static final class CloseOptionsButton
	implements DialogInterface.OnClickListener {

		final PlayerDialogs dialogs;

		CloseOptionsButton(PlayerDialogs dialogs) {
			this.dialogs = dialogs;
		}

		public final void onClick(DialogInterface dialog, int which)
		{
			// Relies on optionsDialog having been assigned by showOptionsDialog.
			this.dialogs.optionsDialog.dismiss();
		}
	}

}
