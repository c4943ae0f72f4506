package jeeb.lib.structure.geometry;

import javax.vecmath.Vector3d;

/**
 * Where a point lies against a shape.
 */
public interface GeometricalTopology {

	/**
	 * @param p
	 *            the point
	 * @return true when the point is inside the shape
	 */
	public boolean in(Vector3d p);

	/**
	 * @param p
	 *            the point
	 * @return true when the point is outside the shape
	 */
	public boolean out(Vector3d p);

	/**
	 * @param p
	 *            the point
	 * @return true when the point is on the shape's boundary
	 */
	public boolean on(Vector3d p);
}
