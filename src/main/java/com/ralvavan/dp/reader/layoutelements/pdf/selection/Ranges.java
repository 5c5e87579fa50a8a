/*
 * Holds plain start and length pairs for text index spans; start defaults to -1.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public final class Ranges {

	public static final class Range {
		public int start = -1;
		public int length;

		public Range() {
		}

		public Range(int start, int length) {
			this.start = start;
			this.length = length;
		}
	}
}
