package jeeb.lib.util;

/**
 * Keeps the progress of a long task: a range and the current value.
 */
public class ProgressDispatcher {

	private static int min;
	private static int max;
	private static int value;

	/**
	 * Sets the range of the progress.
	 * 
	 * @param min
	 *            first value
	 * @param max
	 *            last value
	 */
	public static void setMinMax(int min, int max) {
		ProgressDispatcher.min = min;
		ProgressDispatcher.max = max;
	}

	/**
	 * Sets the current value of the progress.
	 * 
	 * @param value
	 *            current value
	 */
	public static void setValue(int value) {
		ProgressDispatcher.value = value;
	}
}
