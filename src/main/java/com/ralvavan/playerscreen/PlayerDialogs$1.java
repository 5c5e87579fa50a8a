package com.ralvavan.playerscreen;

import android.widget.CompoundButton;

/**
 * Toggling this check box updates the display mask setting right away.
 */
final class PlayerDialogs$1
implements CompoundButton.OnCheckedChangeListener {

	final PlayerDialogs dialogs;
	
	PlayerDialogs$1(PlayerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	public final void onCheckedChanged(CompoundButton button, boolean isChecked)
	{
		// The change stays in memory until settings.save() is called.
		this.dialogs.settings.setDisplayMask(isChecked);
	}
}
