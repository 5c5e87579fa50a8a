/*
 * An IOException carrying the error_no_active_connection string resource as its message, looked up
 * through the given Context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

@SuppressWarnings("serial")
public final class NoActiveConnectionException extends IOException {
	
	public NoActiveConnectionException(final Context context) {
		super(context.getString(R.string.error_no_active_connection));
	}
}
