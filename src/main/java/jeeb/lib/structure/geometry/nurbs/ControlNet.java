package jeeb.lib.structure.geometry.nurbs;

/**
 * The control points of a NURBS surface, indexed [u][v].
 */
public class ControlNet {

	private ControlPoint4f[][] points;

	/**
	 * @param points
	 *            the control points, indexed [u][v]
	 */
	public ControlNet(ControlPoint4f[][] points) {
		this.points = points;
	}

	/**
	 * @return the control points, indexed [u][v]
	 */
	public ControlPoint4f[][] getPoints() {
		return points;
	}
}
