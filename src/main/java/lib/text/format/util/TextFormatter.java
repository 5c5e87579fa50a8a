package lib.text.format.util;

import android.text.Html;

/**
 * Turns the marked-up text of a document (subject and body of a mail action) into plain text.
 */
public final class TextFormatter {

	private TextFormatter() {
	}

	/**
	 * Null gives an empty string. Markup is dropped, entities decoded and outer whitespace
	 * trimmed.
	 */
	public static String format(String text) {
		if (text == null) {
			return "";
		}
		return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
	}
}
