package jeeb.lib.structure.geometry.nurbs;

/**
 * A point of a surface's (u, v) domain.
 */
public class UVCoord2d {

	public double x, y;

	/**
	 * @param x
	 *            u
	 * @param y
	 *            v
	 */
	public UVCoord2d(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
