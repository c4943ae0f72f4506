package jeeb.lib.structure;

import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.TubeNurbs;

/**
 * The geometry of an axis drawn as a tube along a spline. The tube's trajectory holds the
 * spline's points in this geometry's frame, in real units: call normalizeTrajectory() on it
 * before computeMesh() to get the mesh in that frame.
 */
public class TubeGeometry extends NurbsGeometry {

	/**
	 * @param from
	 *            the geometry whose frame, length and width this one takes, or null
	 * @param nurbs
	 *            the tube
	 */
	public TubeGeometry(SimpleGeometry from, TubeNurbs nurbs) {
		super(from, nurbs);
	}

	/**
	 * Adds a point at the end of the spline.
	 * 
	 * @param point
	 *            the point, in world coordinates
	 * @param diameter
	 *            the tube's diameter there
	 */
	public void addControlPoints(Point3f point, float diameter) {
		Matrix4f inverse = getTransformation();
		inverse.invert();
		Point3f local = new Point3f(point);
		inverse.transform(local);
		((TubeNurbs) nurbs).addGlobalTrajectoryControlPoint(local, diameter);
	}

	/**
	 * @return the spline's points, in world coordinates
	 */
	public ArrayList<Point3f> getTransformedControlPoints() {
		ArrayList<Point3f> points = new ArrayList<Point3f>();
		for (Point3f local : nurbs.getControlPoints()) {
			Point3f point = new Point3f(local);
			transformation.transform(point);
			points.add(point);
		}
		return points;
	}

	/**
	 * @param distance
	 *            a distance along the spline from its first point
	 * @return the spline's point at that distance (its last point beyond it), in world coordinates
	 */
	@Override
	public Vector4f getPositionAt(float distance) {
		TubeNurbs spline = new TubeNurbs();
		for (Point3f point : getTransformedControlPoints())
			spline.addGlobalTrajectoryControlPoint(point);
		float splineLength = spline.getLength();
		spline.setLength(1);
		Vector4f position = spline.getPositionAt(Math.min(1, distance / splineLength));
		position.w = 0;
		return position;
	}
}
