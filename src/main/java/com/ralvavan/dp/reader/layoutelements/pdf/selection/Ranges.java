package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public final class Ranges {

	public static final class Range {
		/**
		 * -1 marks an unset start; right-slot scanning skips negatives.
		 */
		int start = -1;
		int length;
	}
}
