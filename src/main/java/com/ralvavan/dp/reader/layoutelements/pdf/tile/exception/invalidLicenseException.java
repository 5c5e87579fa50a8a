/*
 * A checked exception with an optional message, adding no behaviour of its own to Exception.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class invalidLicenseException extends Exception
{

	private static final long serialVersionUID = -3405776690109175868L;

	public invalidLicenseException()
	{

	}

	public invalidLicenseException(String msg)
	{
		super(msg);
	}
}
