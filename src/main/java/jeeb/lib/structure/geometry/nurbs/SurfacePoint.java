package jeeb.lib.structure.geometry.nurbs;

/**
 * A node (i, j) of the grid on which a trimmed surface is sampled: its (u, v) position, and whether
 * it is trimmed (a value of 0 or more: the index of the trimming loop, or just +1) or kept (-1).
 */
public class SurfacePoint {

	private int i, j;
	private double x, y;
	private int trimmed = -1;
	private int trimmingIdx = -1;

	/**
	 * @param i
	 *            column of the grid
	 * @param j
	 *            row of the grid
	 * @param u
	 *            u of the node
	 * @param v
	 *            v of the node
	 */
	public SurfacePoint(int i, int j, float u, float v) {
		this.i = i;
		this.j = j;
		this.x = u;
		this.y = v;
	}

	/**
	 * @return u of the node
	 */
	public double getX() {
		return x;
	}

	/**
	 * @return v of the node
	 */
	public double getY() {
		return y;
	}

	/**
	 * @param x
	 *            the new u
	 */
	public void setX(double x) {
		this.x = x;
	}

	/**
	 * @param y
	 *            the new v
	 */
	public void setY(double y) {
		this.y = y;
	}

	/**
	 * @param trimmed
	 *            0 or more when the node is trimmed, -1 when it is kept
	 */
	public void setTrimmed(int trimmed) {
		this.trimmed = trimmed;
	}

	/**
	 * @return 0 or more when the node is trimmed, -1 when it is kept
	 */
	public int getTrimmed() {
		return trimmed;
	}

	/**
	 * @param trimmingIdx
	 *            index of the innermost loop holding the node, -1 for none
	 */
	public void setTrimmingIdx(int trimmingIdx) {
		this.trimmingIdx = trimmingIdx;
	}
}
