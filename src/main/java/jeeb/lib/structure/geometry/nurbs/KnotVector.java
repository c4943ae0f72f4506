package jeeb.lib.structure.geometry.nurbs;

/**
 * The knots and degree of a B-spline along one parameter, with the B-spline basis functions and
 * their derivatives.
 */
public class KnotVector {

	private float[] knots;
	private int degree;

	/**
	 * @param knots
	 *            the knots, in increasing order
	 * @param degree
	 *            the degree
	 */
	public KnotVector(float[] knots, int degree) {
		this.knots = knots;
		this.degree = degree;
	}

	/**
	 * @return the knots
	 */
	public float[] getKnots() {
		return knots;
	}

	/**
	 * @return the degree
	 */
	public int getDegree() {
		return degree;
	}

	/**
	 * @return the highest control point index: the number of knots - degree - 2
	 */
	public int getN() {
		return knots.length - degree - 2;
	}

	/**
	 * @param u
	 *            a parameter, taken into the valid range
	 * @return the index i of the knot span [knots[i], knots[i + 1]) holding u
	 */
	public int findSpan(float u) {
		int n = getN();
		if (u >= knots[n + 1])
			return n;
		if (u <= knots[degree])
			return degree;
		int low = degree, high = n + 1, mid = (low + high) / 2;
		while (u < knots[mid] || u >= knots[mid + 1]) {
			if (u < knots[mid])
				high = mid;
			else
				low = mid;
			mid = (low + high) / 2;
		}
		return mid;
	}

	/**
	 * The basis functions that are not zero at u, and their derivatives.
	 * 
	 * @param span
	 *            the knot span of u
	 * @param u
	 *            the parameter
	 * @param n
	 *            the highest derivative
	 * @return [k][j]: the k-th derivative of the basis function of control point span - degree + j;
	 *         0 for k above the degree
	 */
	public double[][] basisDerivatives(int span, float u, int n) {
		int p = degree;
		double[][] ders = new double[n + 1][p + 1];
		// ndu: basis functions of each degree above the diagonal, knot differences below it
		double[][] ndu = new double[p + 1][p + 1];
		double[] left = new double[p + 1];
		double[] right = new double[p + 1];
		ndu[0][0] = 1;
		for (int j = 1; j <= p; j++) {
			left[j] = u - knots[span + 1 - j];
			right[j] = knots[span + j] - u;
			double saved = 0;
			for (int r = 0; r < j; r++) {
				ndu[j][r] = right[r + 1] + left[j - r];
				double temp = ndu[r][j - 1] / ndu[j][r];
				ndu[r][j] = saved + right[r + 1] * temp;
				saved = left[j - r] * temp;
			}
			ndu[j][j] = saved;
		}
		for (int j = 0; j <= p; j++)
			ders[0][j] = ndu[j][p];
		int top = Math.min(n, p);
		// a: coefficients of the derivatives, two rows used in turn
		double[][] a = new double[2][p + 1];
		for (int r = 0; r <= p; r++) {
			int s1 = 0, s2 = 1;
			a[0][0] = 1;
			for (int k = 1; k <= top; k++) {
				double d = 0;
				int rk = r - k, pk = p - k;
				if (r >= k) {
					a[s2][0] = a[s1][0] / ndu[pk + 1][rk];
					d = a[s2][0] * ndu[rk][pk];
				}
				int j1 = rk >= -1 ? 1 : -rk;
				int j2 = r - 1 <= pk ? k - 1 : p - r;
				for (int j = j1; j <= j2; j++) {
					a[s2][j] = (a[s1][j] - a[s1][j - 1]) / ndu[pk + 1][rk + j];
					d += a[s2][j] * ndu[rk + j][pk];
				}
				if (r <= pk) {
					a[s2][k] = -a[s1][k - 1] / ndu[pk + 1][r];
					d += a[s2][k] * ndu[r][pk];
				}
				ders[k][r] = d;
				s1 = 1 - s1;
				s2 = 1 - s2;
			}
		}
		double factor = p;
		for (int k = 1; k <= top; k++) {
			for (int j = 0; j <= p; j++)
				ders[k][j] *= factor;
			factor *= p - k;
		}
		return ders;
	}
}
