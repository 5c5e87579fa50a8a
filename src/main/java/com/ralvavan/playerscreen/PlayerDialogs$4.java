package com.ralvavan.playerscreen;

import android.content.DialogInterface;

/**
 * Button listener that only closes the options dialog; nothing is saved.
 */
final class PlayerDialogs$4
implements DialogInterface.OnClickListener {

	final PlayerDialogs dialogs;

	PlayerDialogs$4(PlayerDialogs dialogs) {
		this.dialogs = dialogs;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		this.dialogs.optionsDialog.dismiss();
	}
}
