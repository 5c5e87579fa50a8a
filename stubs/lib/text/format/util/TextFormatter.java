/*
 * Stand-in for lib.text.format.util.TextFormatter (a third-party text formatter): formats the
 * subject and body of a mail action; this stand-in hands the text on unchanged.
 */
package lib.text.format.util;

public final class TextFormatter {

	private TextFormatter() {
	}

	public static String format(String text) {
		return text;
	}
}
