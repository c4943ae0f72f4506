package jeeb.lib.structure.geometry.nurbs;

/**
 * An edge of a trim loop in grid units, as a scanline edge table holds it: the rows it spans
 * (vmin included, vmax excluded), its u at the current row (starting at its lower end) and the
 * change of u per row.
 */
public class ETEdge implements Comparable<ETEdge> {

	/** Index of the loop and of the edge's first point in it. */
	public int loop, index;
	/** True when both ends lie on one row. */
	public boolean horizontal;
	/** Lower and upper row. */
	public int vmin, vmax;
	/** u at the current row, first at the lower end. */
	public double umin;
	/** Change of u a row (du/dv). */
	public double mInverse;

	/**
	 * @param loop
	 *            index of the loop
	 * @param index
	 *            index of the edge's first point in the loop
	 * @param u1
	 *            column of the first point
	 * @param v1
	 *            row of the first point
	 * @param u2
	 *            column of the second point
	 * @param v2
	 *            row of the second point
	 */
	public ETEdge(int loop, int index, int u1, int v1, int u2, int v2) {
		this.loop = loop;
		this.index = index;
		horizontal = v1 == v2;
		vmin = Math.min(v1, v2);
		vmax = Math.max(v1, v2);
		umin = v1 < v2 ? u1 : u2;
		mInverse = horizontal ? 0 : (double) (u2 - u1) / (v2 - v1);
	}

	/**
	 * @param edge
	 *            the edge to copy
	 */
	public ETEdge(ETEdge edge) {
		loop = edge.loop;
		index = edge.index;
		horizontal = edge.horizontal;
		vmin = edge.vmin;
		vmax = edge.vmax;
		umin = edge.umin;
		mInverse = edge.mInverse;
	}

	@Override
	public int compareTo(ETEdge other) {
		return Double.compare(umin, other.umin);
	}
}
