/*
 * An IOException whose message is the error_no_connection string resource, read through the
 * Context passed in.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

@SuppressWarnings("serial")
public final class NoConnectionException extends IOException {

	public NoConnectionException(final Context context) {
		super(context.getString(R.string.error_no_connection));
	}
}
