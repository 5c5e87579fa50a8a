/*
 * Activity whose integrity check needs only a document path and reports the hash as valid without
 * computing it.
 */
package com.ralvavan.dp.reader;

public final class ReaderPrivateActivity extends ReaderActivity
{
	/** 
	 * Check document integrity 
	 */
	@Override
	public void checkIntegrety()
	{
		if (_extraDocumentPath != null)
		{
			onHashChecked(true);
		}
		else
		{
			showFatalErrorDialog(getString(ResourceIds.string.afdpreader_fatal_error_missing_path));
		}
	}
}
