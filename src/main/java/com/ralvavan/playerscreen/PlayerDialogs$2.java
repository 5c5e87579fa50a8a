package com.ralvavan.playerscreen;

import android.widget.CompoundButton;

/**
 * Toggling this check box turns the keypad setting on or off in memory.
 */
final class PlayerDialogs$2
implements CompoundButton.OnCheckedChangeListener {

	final PlayerDialogs dialogs;
	
	PlayerDialogs$2(PlayerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The change is written out only when the settings dialog's button calls save().
		this.dialogs.settings.setKeypadActivated(isChecked);
	}
}
