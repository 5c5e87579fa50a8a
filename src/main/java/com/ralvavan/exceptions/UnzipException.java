/*
 * An IOException whose message is the unzip_ioerror string resource, read through the given
 * Context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.utils.R;

import java.io.IOException;

@SuppressWarnings("serial")
public final class UnzipException extends IOException{
	
	public UnzipException(final Context context) {
		super(context.getString(R.string.unzip_ioerror));
    }
}
