package jeeb.lib.structure;

/**
 * A constraint that a caller puts on a node, as an attribute, to change its geometry once built.
 */
public interface GeometryConstraint {

	/**
	 * @param geometry
	 *            a node's geometry
	 * @return true when this constraint applies to the geometry
	 */
	public boolean isConstrained(SimpleGeometry geometry);

	/**
	 * Changes the geometry as the constraint says.
	 * 
	 * @param geometry
	 *            a node's geometry
	 */
	public void transform(SimpleGeometry geometry);
}
