package jeeb.lib.structure;

/**
 * Builds the geometry of the nodes of a tree.
 */
public interface ArchiGeomBuilder {

	/**
	 * Gives every node of the tree its geometry.
	 * 
	 * @param tree
	 *            the tree
	 */
	public void computeGeometry(ArchiTree tree);
}
