package jeeb.lib.structure.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * this class represent a Bounding Box with minimas and maximas to represent
 * boundaries of this Bounding Box The minimas represent points'x, y and z which
 * are all minimas of points and maximas represents points'x, y and z which are
 * all maximas of points
 * 
 * 
 */
public class BoundingBox implements Serializable, GeometricalTopology {

	/**
	 * the Point3D that represent the origin of this Bounding Box
	 */
	public Point3d min;

	/**
	 * the Point3D that represent the opposite corner of the Bounding Box from
	 * min
	 */
	public Point3d max;

	/**
	 * constructor for the Bouding Box
	 */
	public BoundingBox() {
		// Starts inverted, with min above max, so the first update(p) sets both corners to p.
		// Until then in() is false for every point.
		min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	/**
	 * constructor with two point which are min and max on x, y, z
	 * 
	 * @param inf
	 *            min
	 * @param sup
	 *            max
	 */
	public BoundingBox(Point3d inf, Point3d sup) {

		// Stores the given points, not copies, so update and translateBB also change the caller's
		// points.
		min = inf;
		max = sup;
	}

	/**
	 * gets the min point3D
	 * 
	 * @return min
	 */
	public Point3d getMin() {
		return min;
	}

	/**
	 * gets the max point3D
	 * 
	 * @return max
	 */
	public Point3d getMax() {
		return max;
	}

	/**
	 * this method compares the local BoundBox with a second one in parameter to
	 * gets the min Point3D
	 * 
	 * @param bb
	 *            the other bounding box
	 * @return the lowest point3d
	 */
	public Point3d getMin(BoundingBox bb) {
		// Returns a new point holding the smaller coordinate on each axis; neither box changes. On
		// a tie the other box's value is taken. Example: mins (1,5,2) and (3,0,2) give (1,0,2).
		Point3d temp = new Point3d(0, 0, 0);

		if (this.getMin().getX() < bb.getMin().getX())
			temp.setX(this.getMin().getX());
		else
			temp.setX(bb.getMin().getX());

		if (this.getMin().getY() < bb.getMin().getY())
			temp.setY(this.getMin().getY());
		else
			temp.setY(bb.getMin().getY());

		if (this.getMin().getZ() < bb.getMin().getZ())
			temp.setZ(this.getMin().getZ());
		else
			temp.setZ(bb.getMin().getZ());

		return temp;

	}

	/**
	 * this method compares the local BoundBox with a second one in parameter to
	 * gets the max Point3D
	 * 
	 * @param bb
	 *            the other bounding box
	 * @return the highest point3d
	 */
	public Point3d getMax(BoundingBox bb) {
		// Same as getMin(bb) but takes the larger coordinate, e.g. maxes (4,1,9) and (2,6,9) give
		// (4,6,9).
		Point3d temp = new Point3d(0, 0, 0);

		if (this.getMax().getX() > bb.getMax().getX())
			temp.setX(this.getMax().getX());
		else
			temp.setX(bb.getMax().getX());

		if (this.getMax().getY() > bb.getMax().getY())
			temp.setY(this.getMax().getY());
		else
			temp.setY(bb.getMax().getY());

		if (this.getMax().getZ() > bb.getMax().getZ())
			temp.setZ(this.getMax().getZ());
		else
			temp.setZ(bb.getMax().getZ());

		return temp;
	}

	/**
	 * sets the min point3D
	 * 
	 * @param p
	 *            the min point to set
	 */
	public void setMin(Point3d p) {
		min = p;
	}

	/**
	 * sets the max point3D
	 * 
	 * @param p
	 *            the max point to set
	 */
	public void setMax(Point3d p) {
		max = p;
	}

	/**
	 * this method update the boundingBox regrarding a point in parameter For all
	 * axis x, y, z, bounds.min axis coordinate must be lower or equal to the
	 * point axis one and bounds.max must be higher or equal
	 * 
	 * @param p
	 *            the point used to update
	 */
	public void update(Point3d p) {

		/* localBound min update */
		this.min.setX(Math.min(min.getX(), p.x));
		this.min.setY(Math.min(min.getY(), p.y));
		this.min.setZ(Math.min(min.getZ(), p.z));

		/* localBound max update */
		this.max.setX(Math.max(max.getX(), p.x));
		this.max.setY(Math.max(max.getY(), p.y));
		this.max.setZ(Math.max(max.getZ(), p.z));

	}

	/**
	 * this method translate the Bouding box in a specific space represent by
	 * vector of 3 points
	 * 
	 * @param x
	 *            x vector
	 * @param y
	 *            y vector
	 * @param z
	 *            z vector
	 */
	public void translateBB(float x, float y, float z) {
		// Moves both corners in place, so anything holding the min or max reference sees the
		// shift.
		getMax().add(new Vector3d(x, y, z));
		getMin().add(new Vector3d(x, y, z));
	}

	/**
	 * Display this bouding box
	 */
	public void show() {
		System.out.println(getMin().toString());
		System.out.println(getMax().toString());
	}

	@Override
	public boolean in(Vector3d p) {

		// Strict comparisons: a point lying on a face is neither in nor out.
		if (p.x > min.x && p.y > min.y && p.z > min.z && p.x < max.x
				&& p.y < max.y && p.z < max.z)
			return true;

		return false;
	}

	@Override
	public boolean out(Vector3d p) {

		if (p.x < min.x || p.y < min.y || p.z < min.z || p.x > max.x
				|| p.y > max.y || p.z > max.z)
			return true;

		return false;
	}

	@Override
	public boolean on(Vector3d p) {

		// A point that is not out counts as on when any one coordinate equals a bound.
		if (!out(p) && (p.x == min.x || p.y == min.y || p.z == min.z || p.x == max.x
				|| p.y == max.y || p.z == max.z))
			return true;

		return false;
	}
}
