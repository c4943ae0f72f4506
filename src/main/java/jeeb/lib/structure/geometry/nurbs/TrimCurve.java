package jeeb.lib.structure.geometry.nurbs;

/**
 * A closed trim loop in a surface's (u, v) domain: a polygon whose last point is its first. An
 * inverted loop keeps its inside and trims the rest.
 */
public class TrimCurve {

	private UVCoord2d[] coordinates;
	private boolean inverted;
	private UVCoord2d boxMin, boxMax;

	/**
	 * @param coordinates
	 *            the points of the loop; the first is put again at the end if it is not there
	 * @param inverted
	 *            true when the loop keeps its inside
	 */
	public TrimCurve(UVCoord2d[] coordinates, boolean inverted) {
		UVCoord2d first = coordinates[0], last = coordinates[coordinates.length - 1];
		if (first.x != last.x || first.y != last.y) {
			UVCoord2d[] closed = new UVCoord2d[coordinates.length + 1];
			System.arraycopy(coordinates, 0, closed, 0, coordinates.length);
			closed[coordinates.length] = new UVCoord2d(first.x, first.y);
			coordinates = closed;
		}
		this.coordinates = coordinates;
		this.inverted = inverted;
		boxMin = new UVCoord2d(first.x, first.y);
		boxMax = new UVCoord2d(first.x, first.y);
		for (UVCoord2d c : coordinates) {
			boxMin.x = Math.min(boxMin.x, c.x);
			boxMin.y = Math.min(boxMin.y, c.y);
			boxMax.x = Math.max(boxMax.x, c.x);
			boxMax.y = Math.max(boxMax.y, c.y);
		}
	}

	/**
	 * @return the points of the loop, the last one being the first
	 */
	public UVCoord2d[] getCoordinates() {
		return coordinates;
	}

	/**
	 * @return true when the loop keeps its inside
	 */
	public boolean isInverted() {
		return inverted;
	}

	/**
	 * @param u
	 *            u
	 * @param v
	 *            v
	 * @return true when (u, v) lies inside the loop: a ray from it crosses the loop an odd number
	 *         of times
	 */
	public boolean isInside(double u, double v) {
		boolean inside = false;
		for (int k = 1; k < coordinates.length; k++) {
			UVCoord2d a = coordinates[k - 1], b = coordinates[k];
			if ((a.y > v) != (b.y > v) && u < a.x + (v - a.y) * (b.x - a.x) / (b.y - a.y))
				inside = !inside;
		}
		return inside;
	}

	/**
	 * @return the lowest u and v of the loop
	 */
	public UVCoord2d getBoxMin() {
		return boxMin;
	}

	/**
	 * @return the highest u and v of the loop
	 */
	public UVCoord2d getBoxMax() {
		return boxMax;
	}

	/**
	 * @param u
	 *            u of the point
	 * @param v
	 *            v of the point
	 * @param uMin
	 *            lowest u of the domain
	 * @param uMax
	 *            highest u of the domain
	 * @param vMin
	 *            lowest v of the domain
	 * @param vMax
	 *            highest v of the domain
	 * @return the point of the loop nearest to (u, v), kept inside the domain
	 */
	public UVCoord2d nearestPoint(double u, double v, double uMin, double uMax, double vMin, double vMax) {
		UVCoord2d nearest = new UVCoord2d(coordinates[0].x, coordinates[0].y);
		double best = Double.MAX_VALUE;
		for (int k = 1; k < coordinates.length; k++) {
			UVCoord2d a = coordinates[k - 1], b = coordinates[k];
			double dx = b.x - a.x, dy = b.y - a.y, length2 = dx * dx + dy * dy;
			double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((u - a.x) * dx + (v - a.y) * dy) / length2));
			double x = a.x + t * dx, y = a.y + t * dy, d = distance2D(u, v, x, y);
			if (d < best) {
				best = d;
				nearest.x = x;
				nearest.y = y;
			}
		}
		nearest.x = Math.max(uMin, Math.min(uMax, nearest.x));
		nearest.y = Math.max(vMin, Math.min(vMax, nearest.y));
		return nearest;
	}

	/**
	 * @return the distance between (x1, y1) and (x2, y2)
	 */
	public double distance2D(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}
}
