package jeeb.lib.structure;

import jeeb.lib.structure.geometry.Nurbs;

/**
 * The geometry of a node drawn as a NURBS surface, given in the node's frame.
 */
public class NurbsGeometry extends SimpleGeometry {

	protected Nurbs nurbs;

	/**
	 * @param from
	 *            the geometry whose frame, length and width this one takes, or null
	 * @param nurbs
	 *            the surface
	 */
	public NurbsGeometry(SimpleGeometry from, Nurbs nurbs) {
		super();
		if (from != null) {
			transformation = from.getTransformation();
			length = (float) from.getLength();
			averageWidth = (float) from.getAverageWidth();
		}
		this.nurbs = nurbs;
	}

	/**
	 * @return the surface
	 */
	public Nurbs getNurbs() {
		return nurbs;
	}
}
