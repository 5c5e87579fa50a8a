/*
 * An IOException carrying the error_not_enough_space_sdard string resource as its message, looked
 * up through the given Context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

@SuppressWarnings("serial")
public final class NotEnoughSpaceException extends IOException {
	
	public NotEnoughSpaceException(final Context context) {
		super(context.getString(R.string.error_not_enough_space_sdard));
	}
}
