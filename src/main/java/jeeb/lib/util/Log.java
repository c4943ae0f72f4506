package jeeb.lib.util;

/**
 * Writes messages to standard error.
 */
public class Log {

	/** Level of a message about something missing. */
	public static final String MISSING = "MISSING";

	/**
	 * Writes one message line.
	 * 
	 * @param level
	 *            message level, for example {@link #MISSING}
	 * @param source
	 *            where the message comes from
	 * @param message
	 *            the message
	 */
	public static void println(String level, String source, String message) {
		System.err.println(level + " " + source + " : " + message);
	}
}
