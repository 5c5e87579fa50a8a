/*
 * An IOException whose message is the error_connection_lost string resource, read through the
 * Context given to the constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

@SuppressWarnings("serial")
public final class ConnectionLostException extends IOException {

	public ConnectionLostException(final Context context) {
		super(context.getString(R.string.error_connection_lost));
	}
}
