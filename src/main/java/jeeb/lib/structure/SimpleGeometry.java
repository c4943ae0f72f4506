package jeeb.lib.structure;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * The geometry of a node: a frame, a length, a width and the distance from the start of its axis.
 * The frame's column 0 is the main direction, column 1 the secondary direction, column 2 the
 * normal, and its translation the node's position (its base). Getters give new objects.
 */
public class SimpleGeometry {

	protected Matrix4f transformation = new Matrix4f();
	protected float length;
	protected float distance;
	protected float averageWidth;

	/**
	 * Creates a geometry at the origin with the world's axes.
	 */
	public SimpleGeometry() {
		transformation.setIdentity();
	}

	/**
	 * @param position
	 *            the new position (w is ignored)
	 */
	public void setPosition(Vector4f position) {
		transformation.setTranslation(new Vector3f(position.x, position.y, position.z));
	}

	/**
	 * @return a new vector holding the position, with w = 0 so that positions subtract into
	 *         directions
	 */
	public Vector4f getPosition() {
		return new Vector4f(transformation.m03, transformation.m13, transformation.m23, 0);
	}

	/**
	 * @return a copy of the frame
	 */
	public Matrix4f getTransformation() {
		return new Matrix4f(transformation);
	}

	/**
	 * @param transformation
	 *            the new frame, copied
	 */
	public void setTransformation(Matrix4f transformation) {
		this.transformation = new Matrix4f(transformation);
	}

	private Vector4f getColumn(int column) {
		Vector4f vector = new Vector4f();
		transformation.getColumn(column, vector);
		vector.w = 0;
		return vector;
	}

	/**
	 * @param scaled
	 *            true for the direction times the length, false for the unit direction
	 * @return the main direction
	 */
	public Vector4f getDirection(boolean scaled) {
		Vector4f direction = getColumn(0);
		direction.normalize();
		if (scaled)
			direction.scale(length);
		return direction;
	}

	/**
	 * @return the secondary direction
	 */
	public Vector4f getSecondaryDirection() {
		return getColumn(1);
	}

	/**
	 * @return the normal
	 */
	public Vector4f getNormal() {
		return getColumn(2);
	}

	/**
	 * @param distance
	 *            a distance from the position
	 * @return the point at that distance along the main direction
	 */
	public Vector4f getPositionAt(float distance) {
		Vector4f position = getPosition();
		Vector4f direction = getDirection(false);
		direction.scale(distance);
		position.add(direction);
		return position;
	}

	/**
	 * @return the top: the position plus the main direction times the length
	 */
	public Vector4f getTopPosition() {
		return getPositionAt(length);
	}

	/**
	 * @return the length
	 */
	public double getLength() {
		return length;
	}

	/**
	 * @param length
	 *            the new length
	 */
	public void setLength(float length) {
		this.length = length;
	}

	/**
	 * @return the distance from the start of the axis
	 */
	public double getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the new distance from the start of the axis
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * @return the average width
	 */
	public double getAverageWidth() {
		return averageWidth;
	}

	/**
	 * @param averageWidth
	 *            the new average width
	 */
	public void setAverageWidth(float averageWidth) {
		this.averageWidth = averageWidth;
	}
}
