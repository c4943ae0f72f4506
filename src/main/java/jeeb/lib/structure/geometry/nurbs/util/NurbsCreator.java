package jeeb.lib.structure.geometry.nurbs.util;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.Origin3D;
import jeeb.lib.structure.geometry.nurbs.ControlPoint4f;
import jeeb.lib.structure.geometry.nurbs.KnotVector;
import jeeb.lib.structure.geometry.nurbs.NurbsCurve;

/**
 * Makes NURBS curves.
 */
public class NurbsCreator {

	/**
	 * A full circle of degree 2 made of four quarter arcs: 9 control points on a square round the
	 * centre, the corners weighted by sqrt(2)/2.
	 * 
	 * @param origin
	 *            the circle lies round its centre in the plane of its x and y axes
	 * @param radius
	 *            the radius
	 * @return the closed circle, from the centre + radius x axis, turning towards the y axis
	 */
	public static NurbsCurve createFullCircleQuad9(Origin3D origin, float radius) {
		int[][] square = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 },
				{ 1, 0 } };
		ControlPoint4f[] points = new ControlPoint4f[9];
		for (int i = 0; i < 9; i++) {
			double a = square[i][0] * radius, b = square[i][1] * radius;
			points[i] = new ControlPoint4f((float) (origin.center.x + a * origin.xVec.x + b * origin.yVec.x),
					(float) (origin.center.y + a * origin.xVec.y + b * origin.yVec.y),
					(float) (origin.center.z + a * origin.xVec.z + b * origin.yVec.z),
					i % 2 == 0 ? 1f : (float) (Math.sqrt(2) / 2));
		}
		float[] knots = { 0, 0, 0, .25f, .25f, .5f, .5f, .75f, .75f, 1, 1, 1 };
		return new NurbsCurve(points, knots, 2);
	}

	/**
	 * The curve of the given degree through all the points, in their order: parameters spaced by
	 * chord length, knots averaged from them, control points solved from the linear system.
	 * 
	 * @param points
	 *            the points, at least degree + 1, no two in a row at the same place
	 * @param degree
	 *            the degree
	 * @return the curve, whose weights are all 1
	 * @throws InterpolationException
	 *             with too few points, coincident points or no solution
	 */
	public static NurbsCurve globalCurveInterpolation(Point3f[] points, int degree) throws InterpolationException {
		int n = points.length - 1, p = degree;
		if (n < p)
			throw new InterpolationException(points.length + " points are too few for degree " + p);
		double[] params = new double[n + 1];
		double total = 0;
		for (int k = 1; k <= n; k++) {
			double chord = points[k].distance(points[k - 1]);
			if (chord == 0)
				throw new InterpolationException("Points " + (k - 1) + " and " + k + " coincide");
			total += chord;
			params[k] = total;
		}
		for (int k = 1; k <= n; k++)
			params[k] /= total;
		float[] knots = new float[n + p + 2];
		for (int j = 0; j <= n + p + 1; j++) {
			if (j > n)
				knots[j] = 1;
			else if (j > p) {
				double sum = 0;
				for (int i = j - p; i < j; i++)
					sum += params[i];
				knots[j] = (float) (sum / p);
			}
		}
		KnotVector knotVector = new KnotVector(knots, p);
		double[][] system = new double[n + 1][n + 4];
		for (int k = 0; k <= n; k++) {
			int span = knotVector.findSpan((float) params[k]);
			double[] basis = knotVector.basisDerivatives(span, (float) params[k], 0)[0];
			for (int j = 0; j <= p; j++)
				system[k][span - p + j] = basis[j];
			system[k][n + 1] = points[k].x;
			system[k][n + 2] = points[k].y;
			system[k][n + 3] = points[k].z;
		}
		// Gauss-Jordan elimination with partial pivoting
		for (int c = 0; c <= n; c++) {
			int pivot = c;
			for (int r = c + 1; r <= n; r++)
				if (Math.abs(system[r][c]) > Math.abs(system[pivot][c]))
					pivot = r;
			if (Math.abs(system[pivot][c]) < 1e-12)
				throw new InterpolationException("No curve goes through these points");
			double[] row = system[pivot];
			system[pivot] = system[c];
			system[c] = row;
			for (int r = 0; r <= n; r++) {
				if (r == c || system[r][c] == 0)
					continue;
				double f = system[r][c] / row[c];
				for (int k = c; k < n + 4; k++)
					system[r][k] -= f * row[k];
			}
		}
		ControlPoint4f[] controlPoints = new ControlPoint4f[n + 1];
		for (int i = 0; i <= n; i++)
			controlPoints[i] = new ControlPoint4f((float) (system[i][n + 1] / system[i][i]),
					(float) (system[i][n + 2] / system[i][i]), (float) (system[i][n + 3] / system[i][i]), 1);
		return new NurbsCurve(controlPoints, knots, p);
	}
}
