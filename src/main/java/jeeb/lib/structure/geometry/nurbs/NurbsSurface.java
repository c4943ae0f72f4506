package jeeb.lib.structure.geometry.nurbs;

import java.util.List;

import javax.vecmath.Point3f;

/**
 * A NURBS surface over a (u, v) domain, with the loops that trim it.
 */
public interface NurbsSurface {

	/**
	 * @return the knots along u
	 */
	public float[] getUKnots();

	/**
	 * @return the knots along v
	 */
	public float[] getVKnots();

	/**
	 * @return the knot vector along u
	 */
	public KnotVector getUKnotVector();

	/**
	 * @return the knot vector along v
	 */
	public KnotVector getVKnotVector();

	/**
	 * @return the trim loops; a caller may add to it
	 */
	public List<TrimCurve> getTrimCurves();

	/**
	 * @param u
	 *            u
	 * @param v
	 *            v
	 * @return the point of the surface at (u, v)
	 */
	public Point3f pointOnSurface(float u, float v);

	/**
	 * The control points of the surface's partial derivatives up to order d, for the control
	 * points r1 to r2 along u and s1 to s2 along v, in homogeneous coordinates (w x, w y, w z, w).
	 * 
	 * @param d
	 *            the highest order of derivative, k + l
	 * @param r1
	 *            first control point along u
	 * @param r2
	 *            last control point along u
	 * @param s1
	 *            first control point along v
	 * @param s2
	 *            last control point along v
	 * @return [k][l][i][j]: the control points of the k-th derivative along u and l-th along v,
	 *         each [k][l] sized for the whole range; those past the range of a derivative are 0
	 */
	public ControlPoint4f[][][][] surfaceDerivCpts(int d, int r1, int r2, int s1, int s2);
}
