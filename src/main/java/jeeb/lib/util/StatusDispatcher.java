package jeeb.lib.util;

/**
 * Tells the user what is being done.
 */
public class StatusDispatcher {

	/**
	 * Writes the status text to standard output.
	 * 
	 * @param status
	 *            the status text
	 */
	public static void print(String status) {
		System.out.println(status);
	}
}
