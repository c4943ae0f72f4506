package jeeb.lib.structure;

import java.util.HashMap;
import java.util.Map;

/**
 * What a tree knows of all its nodes: each node by its item id, and each attribute key in use
 * with the class of its values.
 */
public class ArchiTreeCache {

	private HashMap<Integer, ArchiNode> nodes = new HashMap<Integer, ArchiNode>();
	private HashMap<String, Class<?>> attributeKeys = new HashMap<String, Class<?>>();

	/**
	 * Records a node and the keys of the attributes it already holds.
	 * 
	 * @param node
	 *            the node
	 */
	void putNode(ArchiNode node) {
		nodes.put(node.getItemId(), node);
		for (NodeAttribute attribute : node.attributes.values())
			putAttributeKeys(attribute.getKey(), attribute.getValue().getClass());
	}

	/**
	 * @param itemId
	 *            item id of a node
	 * @return the node, or null
	 */
	ArchiNode getNode(int itemId) {
		return nodes.get(itemId);
	}

	/**
	 * Records an attribute key and the class of its values.
	 * 
	 * @param key
	 *            attribute key
	 * @param type
	 *            class of the values
	 */
	public void putAttributeKeys(String key, Class<?> type) {
		attributeKeys.put(key, type);
	}

	/**
	 * @return the attribute keys in use, with the class of their values
	 */
	public Map<String, Class<?>> getAttributeKeys() {
		return attributeKeys;
	}
}
