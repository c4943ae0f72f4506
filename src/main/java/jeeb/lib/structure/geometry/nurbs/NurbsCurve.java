package jeeb.lib.structure.geometry.nurbs;

import javax.vecmath.Point3f;

/**
 * A NURBS curve: weighted control points, a knot vector and a degree.
 */
public class NurbsCurve {

	private ControlPoint4f[] controlPoints;
	private KnotVector knotVector;

	/**
	 * @param controlPoints
	 *            the control points
	 * @param knots
	 *            the knots: as many as the control points + degree + 1
	 * @param degree
	 *            the degree
	 */
	public NurbsCurve(ControlPoint4f[] controlPoints, float[] knots, int degree) {
		this.controlPoints = controlPoints;
		this.knotVector = new KnotVector(knots, degree);
	}

	/**
	 * @return the control points
	 */
	public ControlPoint4f[] getControlPoints() {
		return controlPoints;
	}

	/**
	 * @return the knots
	 */
	public float[] getKnots() {
		return knotVector.getKnots();
	}

	/**
	 * @return the degree
	 */
	public int getDegree() {
		return knotVector.getDegree();
	}

	/**
	 * @param u
	 *            the parameter
	 * @return the point of the curve at u
	 */
	public Point3f pointOnCurve(float u) {
		return derivativesOnCurve(u, 0)[0];
	}

	/**
	 * @param u
	 *            the parameter
	 * @param d
	 *            the highest derivative
	 * @return [k]: the k-th derivative of the curve at u, [0] the point itself
	 */
	public Point3f[] derivativesOnCurve(float u, int d) {
		int p = getDegree();
		int span = knotVector.findSpan(u);
		double[][] basis = knotVector.basisDerivatives(span, u, d);
		// derivatives of the weighted point (w x, w y, w z) and of the weight w
		double[][] weighted = new double[d + 1][4];
		for (int k = 0; k <= d; k++) {
			for (int j = 0; j <= p; j++) {
				ControlPoint4f cp = controlPoints[span - p + j];
				weighted[k][0] += basis[k][j] * cp.x * cp.w;
				weighted[k][1] += basis[k][j] * cp.y * cp.w;
				weighted[k][2] += basis[k][j] * cp.z * cp.w;
				weighted[k][3] += basis[k][j] * cp.w;
			}
		}
		double[][] ders = new double[d + 1][3];
		Point3f[] result = new Point3f[d + 1];
		for (int k = 0; k <= d; k++) {
			double binomial = 1;
			for (int c = 0; c < 3; c++)
				ders[k][c] = weighted[k][c];
			for (int i = 1; i <= k; i++) {
				binomial = binomial * (k - i + 1) / i;
				for (int c = 0; c < 3; c++)
					ders[k][c] -= binomial * weighted[i][3] * ders[k - i][c];
			}
			for (int c = 0; c < 3; c++)
				ders[k][c] /= weighted[0][3];
			result[k] = new Point3f((float) ders[k][0], (float) ders[k][1], (float) ders[k][2]);
		}
		return result;
	}
}
