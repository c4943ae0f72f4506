package jeeb.lib.util;

/**
 * Removes blanks around a text.
 */
public class BlankRemover {

	/**
	 * @param text
	 *            the text
	 * @return the text without its leading and trailing blanks
	 */
	public static String trim(String text) {
		return text.trim();
	}
}
