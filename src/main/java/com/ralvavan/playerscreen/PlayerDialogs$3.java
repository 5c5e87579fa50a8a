package com.ralvavan.playerscreen;

import android.content.DialogInterface;

/**
 * Button listener for the settings dialog: close it, then save the settings.
 */
final class PlayerDialogs$3
implements DialogInterface.OnClickListener {

	final PlayerDialogs dialogs;

	PlayerDialogs$3(PlayerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.dialogs.settingsDialog.dismiss();
		// Only this button saves, so check box changes made in the dialog are kept by this click.
		this.dialogs.settings.save();
	}

}
