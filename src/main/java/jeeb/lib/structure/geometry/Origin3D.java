package jeeb.lib.structure.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A local frame: a centre and three axes, by default the world's.
 */
public class Origin3D {

	/** The centre of the frame. */
	public Point3d center = new Point3d(0, 0, 0);
	/** The x axis. */
	public Vector3d xVec = new Vector3d(1, 0, 0);
	/** The y axis. */
	public Vector3d yVec = new Vector3d(0, 1, 0);
	/** The z axis. */
	public Vector3d zVec = new Vector3d(0, 0, 1);
}
