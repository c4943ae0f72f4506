package jeeb.lib.structure;

/**
 * Accepts the nodes of one scale.
 */
public class EqualScaleCondition {

	private short scale;

	/**
	 * @param scale
	 *            the scale of the accepted nodes
	 */
	public EqualScaleCondition(short scale) {
		this.scale = scale;
	}

	/**
	 * @param node
	 *            a node
	 * @return true when the node is of this condition's scale
	 */
	public boolean accept(ArchiNode node) {
		return node.getScale() == scale;
	}
}
