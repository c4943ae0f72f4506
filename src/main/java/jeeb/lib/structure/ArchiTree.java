package jeeb.lib.structure;

import java.util.Collection;
import java.util.TreeMap;

/**
 * A tree of {@link ArchiNode}s under one root. With its cache enabled, the tree finds its nodes by
 * item id and records the attribute keys they use.
 */
public class ArchiTree {

	private ArchiNode root;
	private ArchiTreeCache cache;

	/**
	 * Creates an empty tree without cache.
	 */
	public ArchiTree() {
	}

	/**
	 * @param enable
	 *            true to give the nodes linked from now on a cache, false to drop it
	 */
	public void setEnableCache(boolean enable) {
		cache = enable ? new ArchiTreeCache() : null;
	}

	/**
	 * Set the root node of the tree.
	 * 
	 * @param root
	 *            the root node
	 */
	public void setRoot(ArchiNode root) {
		this.root = root;
		register(root);
	}

	/**
	 * @return the root node
	 */
	public ArchiNode getRoot() {
		return root;
	}

	/**
	 * Links a component ("/") to its complex.
	 * 
	 * @param parent
	 *            the complex
	 * @param child
	 *            the new component
	 */
	public void addComponent(ArchiNode parent, ArchiNode child) {
		parent.addComponent(child);
		register(child);
	}

	/**
	 * Links a successor ("&lt;") to its predecessor.
	 * 
	 * @param parent
	 *            the predecessor
	 * @param child
	 *            the new successor
	 */
	public void addSuccessor(ArchiNode parent, ArchiNode child) {
		parent.addSuccessor(child);
		register(child);
	}

	/**
	 * Links a ramification ("+") to its bearer.
	 * 
	 * @param parent
	 *            the bearer
	 * @param child
	 *            the new ramification
	 */
	public void addRamification(ArchiNode parent, ArchiNode child) {
		parent.addRamification(child);
		register(child);
	}

	private void register(ArchiNode node) {
		if (cache != null) {
			node.setCache(cache);
			cache.putNode(node);
		}
	}

	/**
	 * @param itemId
	 *            item id of a node
	 * @return the node of this tree with that id, or null
	 */
	public ArchiNode getNode(int itemId) {
		if (cache != null)
			return cache.getNode(itemId);
		for (ArchiNode node : getDescendants(root))
			if (node.getItemId() == itemId)
				return node;
		return null;
	}

	/**
	 * @param node
	 *            the first node
	 * @return the node, then every node below it, each after its complex and after the last base
	 *         components of its predecessor and of its bearer
	 */
	public Collection<ArchiNode> getDescendants(ArchiNode node) {
		return node.getDescendants(null);
	}

	/**
	 * Prints a node and every node below it, one line per node, indented by depth: the link that
	 * joins it to its parent, its name and index, and its attributes.
	 * 
	 * @param node
	 *            the first node
	 * @param indent
	 *            text put before the first node's line
	 * @return the lines
	 */
	public String printNodes(ArchiNode node, String indent) {
		StringBuilder text = new StringBuilder();
		text.append(indent).append(node.getLink()).append(node).append(' ')
				.append(new TreeMap<String, Object>(node.attributes).values()).append('\n');
		for (ArchiNode child : node.getChildren())
			text.append(printNodes(child, indent + "  "));
		return text.toString();
	}
}
