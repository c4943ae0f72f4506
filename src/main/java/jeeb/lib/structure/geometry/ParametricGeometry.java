/*
 * Lets a parametric geometry produce its Mesh through one call.
 */
package jeeb.lib.structure.geometry;

public interface ParametricGeometry {
	public Mesh computeMesh();
}
