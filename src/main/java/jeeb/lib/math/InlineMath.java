package jeeb.lib.math;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * Small vector and matrix operations.
 */
public class InlineMath {

	/**
	 * @param planeNormal
	 *            the normal of the plane
	 * @param v
	 *            a vector
	 * @return a new vector: v less its component along the plane's normal
	 */
	public static Vector3f projectOnPlane(Vector3f planeNormal, Vector3f v) {
		Vector3f normal = new Vector3f(planeNormal);
		normal.scale(v.dot(planeNormal) / planeNormal.lengthSquared());
		Vector3f projection = new Vector3f(v);
		projection.sub(normal);
		return projection;
	}

	/**
	 * @param v
	 *            a vector
	 * @return {x, y, z, w}
	 */
	public static float[] getArray(Vector4f v) {
		return new float[] { v.x, v.y, v.z, v.w };
	}

	/**
	 * A frame at a point looking at another: column 0 the unit direction towards the other point,
	 * column 2 the up vector made perpendicular to it, column 1 their cross product (column 2 x
	 * column 0), translation the first point.
	 * 
	 * @param from
	 *            the frame's position
	 * @param to
	 *            the point looked at
	 * @param up
	 *            the up vector
	 * @return the frame
	 */
	public static Matrix4f lookAt(Point3f from, Point3f to, Vector3f up) {
		Vector3f direction = new Vector3f();
		direction.sub(to, from);
		direction.normalize();
		Vector3f normal = new Vector3f(direction);
		normal.scale(-up.dot(direction));
		normal.add(up);
		normal.normalize();
		Vector3f secondary = new Vector3f();
		secondary.cross(normal, direction);
		Matrix4f frame = new Matrix4f();
		frame.setIdentity();
		frame.setColumn(0, direction.x, direction.y, direction.z, 0);
		frame.setColumn(1, secondary.x, secondary.y, secondary.z, 0);
		frame.setColumn(2, normal.x, normal.y, normal.z, 0);
		frame.setTranslation(new Vector3f(from));
		return frame;
	}
}
