package jeeb.lib.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A node of an architecture tree: an entity of some class and scale, with its attributes, its
 * geometry and its links. A node hangs from at most one parent, by one of the MTG relations:
 * "/" (it is a component of its parent), "&lt;" (it succeeds its parent) or "+" (its parent bears
 * it).
 */
public class ArchiNode {

	/** Name of the Boolean attribute that flags a relay ("^+" in an MTG file). */
	public static String defaultRelayAttribute = "Relay";

	private static int itemCount = 0;

	protected ArchiScaleType type;
	protected HashMap<String, NodeAttribute> attributes = new HashMap<String, NodeAttribute>();

	private final int itemId = ++itemCount;
	private String name;
	private SimpleGeometry geometry;
	private ArchiTreeCache cache;

	private ArchiNode parent;
	private String link = "";
	private ArrayList<ArchiNode> components = new ArrayList<ArchiNode>();
	private ArrayList<ArchiNode> successors = new ArrayList<ArchiNode>();
	private ArrayList<ArchiNode> ramifications = new ArrayList<ArchiNode>();

	/**
	 * @param type
	 *            type of the node
	 */
	public ArchiNode(ArchiScaleType type) {
		this.type = type;
	}

	/**
	 * @return the type of the node
	 */
	public ArchiScaleType getType() {
		return type;
	}

	/**
	 * @param type
	 *            the new type of the node
	 */
	public void setType(ArchiScaleType type) {
		this.type = type;
	}

	/**
	 * @return the scale of the node's type
	 */
	public short getScale() {
		return type.getScale();
	}

	/**
	 * @param name
	 *            the node's name, its class symbol in an MTG file
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return an id that no other node has
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * Sets an attribute, replacing the one of the same key.
	 * 
	 * @param attribute
	 *            the attribute
	 */
	public void set(NodeAttribute attribute) {
		attributes.put(attribute.getKey(), attribute);
		if (hasCache())
			getCache().putAttributeKeys(attribute.getKey(), attribute.getValue().getClass());
	}

	/**
	 * Sets an attribute, replacing the one of the same key.
	 * 
	 * @param key
	 *            attribute name
	 * @param value
	 *            attribute value
	 */
	public void set(String key, Object value) {
		set(new NodeAttribute<Object>(key, value));
	}

	/**
	 * @param key
	 *            attribute name
	 * @return the attribute's value, or null
	 */
	public Object get(String key) {
		NodeAttribute attribute = attributes.get(key);
		return attribute == null ? null : attribute.getValue();
	}

	/**
	 * @return true when the node belongs to a tree with a cache
	 */
	public boolean hasCache() {
		return cache != null;
	}

	/**
	 * @return the cache of the node's tree, or null
	 */
	public ArchiTreeCache getCache() {
		return cache;
	}

	void setCache(ArchiTreeCache cache) {
		this.cache = cache;
	}

	/**
	 * Links a component ("/") to this node.
	 * 
	 * @param node
	 *            the component
	 */
	public void addComponent(ArchiNode node) {
		link(node, "/", components);
	}

	/**
	 * Links a successor ("&lt;") to this node.
	 * 
	 * @param node
	 *            the successor
	 */
	public void addSuccessor(ArchiNode node) {
		link(node, "<", successors);
	}

	/**
	 * Links a ramification ("+") to this node.
	 * 
	 * @param node
	 *            the ramification
	 */
	public void addRamification(ArchiNode node) {
		link(node, "+", ramifications);
	}

	private void link(ArchiNode node, String relation, ArrayList<ArchiNode> children) {
		node.parent = this;
		node.link = relation;
		children.add(node);
	}

	/**
	 * @return the nodes that this node bears ("+")
	 */
	public Collection<ArchiNode> getDirectRamifications() {
		return ramifications;
	}

	/**
	 * @return the node that succeeds this one ("&lt;"), or null
	 */
	public ArchiNode getSuccessorInComplex() {
		return successors.isEmpty() ? null : successors.get(0);
	}

	/**
	 * @return the first component of this node ("/"), or null
	 */
	public ArchiNode getFirstComponentElement() {
		return components.isEmpty() ? null : components.get(0);
	}

	/**
	 * @return the link that joins this node to its parent ("/", "&lt;", "+"), "" for none
	 */
	String getLink() {
		return link;
	}

	/**
	 * @return the nodes linked to this one: components, then successors, then ramifications
	 */
	ArrayList<ArchiNode> getChildren() {
		ArrayList<ArchiNode> children = new ArrayList<ArchiNode>(components);
		children.addAll(successors);
		children.addAll(ramifications);
		return children;
	}

	/**
	 * Gives the node a geometry, replacing the one it had.
	 * 
	 * @param geometry
	 *            the geometry
	 */
	public void addSimpleGeometry(SimpleGeometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * @return the node's geometry, or null
	 */
	public SimpleGeometry getGeometry() {
		return geometry;
	}

	@Override
	public String toString() {
		Object index = get("Index");
		return (name != null ? name : type.toString()) + (index != null ? index : "");
	}
}
