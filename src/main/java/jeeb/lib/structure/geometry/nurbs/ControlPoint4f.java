package jeeb.lib.structure.geometry.nurbs;

import javax.vecmath.Point3f;

/**
 * A control point of a NURBS: its position x, y, z and its weight w.
 */
public class ControlPoint4f {

	public float x, y, z, w;

	/**
	 * Creates a control point with all four values 0.
	 */
	public ControlPoint4f() {
	}

	/**
	 * @param x
	 *            x
	 * @param y
	 *            y
	 * @param z
	 *            z
	 * @param w
	 *            the weight
	 */
	public ControlPoint4f(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * @return a new point at this control point's position
	 */
	public Point3f getPoint3f() {
		return new Point3f(x, y, z);
	}
}
