package jeeb.lib.structure.geometry.nurbs;

/**
 * A point of a surface's (u, v) domain with a third value.
 */
public class UVCoord3d {

	public double x, y, z;

	/**
	 * @param x
	 *            u
	 * @param y
	 *            v
	 * @param z
	 *            third value
	 */
	public UVCoord3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
