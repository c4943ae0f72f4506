package jeeb.lib.structure.geometry.nurbs.util;

/**
 * Thrown when no curve can be made through the given points.
 */
public class InterpolationException extends Exception {

	/**
	 * @param message
	 *            why
	 */
	public InterpolationException(String message) {
		super(message);
	}
}
