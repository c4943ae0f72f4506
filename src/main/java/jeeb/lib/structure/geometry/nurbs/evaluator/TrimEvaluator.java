package jeeb.lib.structure.geometry.nurbs.evaluator;

import javax.media.j3d.GeometryArray;

import jeeb.lib.structure.geometry.nurbs.NurbsSurface;

/**
 * Turns a trimmed NURBS surface into triangles.
 */
public abstract class TrimEvaluator {

	/**
	 * @param surface
	 *            the surface with its trim loops
	 * @param segU
	 *            number of segments along u, -1 to derive it from the surface
	 * @param segV
	 *            number of segments along v, -1 to derive it from the surface
	 * @return the triangles of the kept part of the surface
	 */
	public abstract GeometryArray evaluateSurface(NurbsSurface surface, int segU, int segV);
}
