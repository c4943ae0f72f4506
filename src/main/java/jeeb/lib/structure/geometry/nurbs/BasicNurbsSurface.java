package jeeb.lib.structure.geometry.nurbs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

/**
 * A NURBS surface made of a control net, a knot vector and a degree along each parameter.
 */
public class BasicNurbsSurface implements NurbsSurface {

	private ControlPoint4f[][] points;
	private KnotVector uKnotVector;
	private KnotVector vKnotVector;
	private List<TrimCurve> trimCurves = new ArrayList<TrimCurve>();

	/**
	 * @param controlNet
	 *            the control points, [u][v]
	 * @param uKnots
	 *            the knots along u
	 * @param vKnots
	 *            the knots along v
	 * @param uDegree
	 *            the degree along u
	 * @param vDegree
	 *            the degree along v
	 */
	public BasicNurbsSurface(ControlNet controlNet, float[] uKnots, float[] vKnots, int uDegree, int vDegree) {
		this.points = controlNet.getPoints();
		this.uKnotVector = new KnotVector(uKnots, uDegree);
		this.vKnotVector = new KnotVector(vKnots, vDegree);
	}

	@Override
	public float[] getUKnots() {
		return uKnotVector.getKnots();
	}

	@Override
	public float[] getVKnots() {
		return vKnotVector.getKnots();
	}

	@Override
	public KnotVector getUKnotVector() {
		return uKnotVector;
	}

	@Override
	public KnotVector getVKnotVector() {
		return vKnotVector;
	}

	@Override
	public List<TrimCurve> getTrimCurves() {
		return trimCurves;
	}

	@Override
	public Point3f pointOnSurface(float u, float v) {
		int p = uKnotVector.getDegree(), q = vKnotVector.getDegree();
		int uSpan = uKnotVector.findSpan(u), vSpan = vKnotVector.findSpan(v);
		double[] nu = uKnotVector.basisDerivatives(uSpan, u, 0)[0];
		double[] nv = vKnotVector.basisDerivatives(vSpan, v, 0)[0];
		double[] sum = new double[4];
		for (int k = 0; k <= p; k++) {
			for (int l = 0; l <= q; l++) {
				ControlPoint4f cp = points[uSpan - p + k][vSpan - q + l];
				double n = nu[k] * nv[l] * cp.w;
				sum[0] += n * cp.x;
				sum[1] += n * cp.y;
				sum[2] += n * cp.z;
				sum[3] += n;
			}
		}
		return new Point3f((float) (sum[0] / sum[3]), (float) (sum[1] / sum[3]), (float) (sum[2] / sum[3]));
	}

	@Override
	public ControlPoint4f[][][][] surfaceDerivCpts(int d, int r1, int r2, int s1, int s2) {
		int r = r2 - r1, s = s2 - s1;
		int du = Math.min(d, uKnotVector.getDegree()), dv = Math.min(d, vKnotVector.getDegree());
		double[][][][][] pkl = new double[d + 1][d + 1][r + 1][s + 1][4];
		for (int j = 0; j <= s; j++) {
			double[][] column = new double[r + 1][];
			for (int i = 0; i <= r; i++) {
				ControlPoint4f cp = points[r1 + i][s1 + j];
				column[i] = new double[] { cp.x * cp.w, cp.y * cp.w, cp.z * cp.w, cp.w };
			}
			double[][][] ders = curveDerivCpts(column, uKnotVector, du, r1);
			for (int k = 0; k <= du; k++)
				for (int i = 0; i <= r - k; i++)
					pkl[k][0][i][j] = ders[k][i];
		}
		for (int k = 0; k <= du; k++) {
			for (int i = 0; i <= r - k; i++) {
				int dd = Math.min(d - k, dv);
				double[][][] ders = curveDerivCpts(pkl[k][0][i], vKnotVector, dd, s1);
				for (int l = 1; l <= dd; l++)
					for (int j = 0; j <= s - l; j++)
						pkl[k][l][i][j] = ders[l][j];
			}
		}
		ControlPoint4f[][][][] result = new ControlPoint4f[d + 1][d + 1][r + 1][s + 1];
		for (int k = 0; k <= d; k++)
			for (int l = 0; l <= d; l++)
				for (int i = 0; i <= r; i++)
					for (int j = 0; j <= s; j++) {
						double[] c = pkl[k][l][i][j];
						result[k][l][i][j] = new ControlPoint4f((float) c[0], (float) c[1], (float) c[2], (float) c[3]);
					}
		return result;
	}

	/**
	 * The control points of a curve's derivatives.
	 * 
	 * @param points
	 *            homogeneous control points, the first being control point first of the curve
	 * @param knotVector
	 *            the curve's knot vector
	 * @param d
	 *            the highest derivative
	 * @param first
	 *            index of points[0] among the curve's control points
	 * @return [k][i]: the i-th control point of the k-th derivative
	 */
	private static double[][][] curveDerivCpts(double[][] points, KnotVector knotVector, int d, int first) {
		float[] knots = knotVector.getKnots();
		int p = knotVector.getDegree(), r = points.length - 1;
		double[][][] pk = new double[d + 1][r + 1][4];
		pk[0] = points;
		for (int k = 1; k <= d; k++) {
			for (int i = 0; i <= r - k; i++) {
				double span = knots[first + i + p + 1] - knots[first + i + k];
				for (int c = 0; c < 4; c++)
					pk[k][i][c] = span == 0 ? 0 : (p - k + 1) * (pk[k - 1][i + 1][c] - pk[k - 1][i][c]) / span;
			}
		}
		return pk;
	}
}
