package jeeb.lib.structure;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * The geometry of a node: a frame whose translation is the node's position.
 */
public class SimpleGeometry {

	protected Matrix4f transformation = new Matrix4f();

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
	 * @return a new vector holding the position, with w = 1
	 */
	public Vector4f getPosition() {
		return new Vector4f(transformation.m03, transformation.m13, transformation.m23, 1);
	}
}
