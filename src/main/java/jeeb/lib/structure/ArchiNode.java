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
	/** Names of the attributes that the geometry builder reads; a builder may rename them. */
	public static String defaultLengthAttribute = "Length";
	public static String defaultWidthAttribute = "Width";
	/** Distance (a Double) from the bearer's base to the insertion point. */
	public static String defaultOffsetAttribute = "Offset";
	/** Boolean: true to insert a branch on its bearer's axis rather than on its surface. */
	public static String defaultInsertionOnCenterAttribute = "InsertionOnCenter";
	/** A {@link GeometryConstraint} to apply to the node's geometry. */
	public static String defaultGeometricalConstraintAttribute = "GeometricalConstraint";
	/** Angles in degrees: bending, deviation round the vertical, insertion and local rotations. */
	public static String defaultOrthotropyAttribute = "Orthotropy";
	public static String defaultRotHorizontalPlaneAttribute = "RotHorizontalPlane";
	public static String defaultRotBearerXAttribute = "RotBearerX";
	public static String defaultRotBearerYAttribute = "RotBearerY";
	public static String defaultRotBearerZAttribute = "RotBearerZ";
	public static String defaultRotLocalXAttribute = "RotLocalX";
	public static String defaultRotLocalYAttribute = "RotLocalY";
	public static String defaultRotLocalZAttribute = "RotLocalZ";
	/** Booleans: turn the node's normal up; start the node from the upright frame. */
	public static String defaultNormalUpAttribute = "NormalUp";
	public static String defaultOrientationResetAttribute = "OrientationReset";

	private static int itemCount = 0;

	protected ArchiScaleType type;
	protected HashMap<String, NodeAttribute> attributes = new HashMap<String, NodeAttribute>();

	private int itemId = ++itemCount;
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
	 * @param key
	 *            attribute name
	 * @return the attribute, or null
	 */
	public NodeAttribute getAttribute(String key) {
		return attributes.get(key);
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
	 * @return the nodes that this node or its components bear ("+")
	 */
	public Collection<ArchiNode> getRamifications() {
		ArrayList<ArchiNode> result = new ArrayList<ArchiNode>(ramifications);
		Collection<ArchiNode> components = getComponents();
		if (components != null)
			for (ArchiNode component : components)
				result.addAll(component.getRamifications());
		return result;
	}

	/**
	 * @return the node that this one is a component of ("/"), or null
	 */
	public ArchiNode getDirectComplex() {
		return link.equals("/") ? parent : null;
	}

	/**
	 * @return the node that this one succeeds ("&lt;"), or null
	 */
	public ArchiNode getPredecessorInAxis() {
		return link.equals("<") ? parent : null;
	}

	/**
	 * @return the node that this one succeeds when both belong to the same complex, or null
	 */
	public ArchiNode getPredecessorInComplex() {
		ArchiNode predecessor = getPredecessorInAxis();
		return predecessor != null && predecessor.getComplex() == getComplex() ? predecessor : null;
	}

	/**
	 * @return the node that bears this one ("+"), or null
	 */
	public ArchiNode getDirectBearer() {
		return link.equals("+") ? parent : null;
	}

	/**
	 * @return the complex of this node: the nearest node up the links whose scale is smaller, or
	 *         null
	 */
	public ArchiNode getComplex() {
		for (ArchiNode node = parent; node != null; node = node.parent)
			if (node.getScale() < getScale())
				return node;
		return null;
	}

	/**
	 * @return true when the node has a complex
	 */
	public boolean hasComplex() {
		return getComplex() != null;
	}

	/**
	 * @return the complex whose spline (a TubeGeometry) this node follows: its complex
	 */
	public ArchiNode getAxisComplex() {
		return getComplex();
	}

	/**
	 * @return true when the node has components
	 */
	public boolean hasComponents() {
		return !components.isEmpty();
	}

	/**
	 * @return the components of this node: every node whose complex is this node, in the order of
	 *         the descendants (its "/" children, the nodes that follow them by "&lt;" and the nodes
	 *         borne by "+" below them, as long as their scale is finer than this node's), or null
	 *         when it has none
	 */
	public Collection<ArchiNode> getComponents() {
		ArrayList<ArchiNode> result = new ArrayList<ArchiNode>();
		addComponents(result, this, null);
		return result.isEmpty() ? null : result;
	}

	/**
	 * @param condition
	 *            the condition that the components meet
	 * @return the nodes below this node, at any depth, whose chain of complexes reaches this node
	 *         and that meet the condition, in the order of the descendants, or null when none does
	 */
	public Collection<ArchiNode> getAllComponents(EqualScaleCondition condition) {
		ArrayList<ArchiNode> result = new ArrayList<ArchiNode>();
		addComponents(result, this, condition);
		return result.isEmpty() ? null : result;
	}

	/**
	 * Walks the nodes below this one whose scale is finer than the complex's: the complex's chain
	 * of complexes reaches them all. Adds those that meet the condition, or with a null condition
	 * those whose complex is the complex itself.
	 */
	private void addComponents(ArrayList<ArchiNode> result, ArchiNode complex, EqualScaleCondition condition) {
		for (ArchiNode node : getChildren())
			if (node.getScale() > complex.getScale()) {
				if (condition == null ? node.getComplex() == complex : condition.accept(node))
					result.add(node);
				node.addComponents(result, complex, condition);
			}
	}

	/**
	 * @return the last of this node's components, or null
	 */
	public ArchiNode getLastComponentElement() {
		ArchiNode last = getFirstComponentElement();
		while (last != null && last.getSuccessorInComplex() != null)
			last = last.getSuccessorInComplex();
		return last;
	}

	/**
	 * @return the node reached down the last components to the finest scale; this node when it
	 *         has no components
	 */
	public ArchiNode getLastBaseComponentElement() {
		ArchiNode last = this;
		for (ArchiNode below = getLastComponentElement(); below != null; below = below.getLastComponentElement())
			last = below;
		return last;
	}

	/**
	 * The node, then every node below it, each before the nodes linked to it; the components of a
	 * node come before its successors and its ramifications.
	 * 
	 * @param condition
	 *            the condition that the nodes meet, null for every node
	 * @return the nodes
	 */
	public Collection<ArchiNode> getDescendants(EqualScaleCondition condition) {
		ArrayList<ArchiNode> result = new ArrayList<ArchiNode>();
		addDescendants(result, condition);
		return result;
	}

	private void addDescendants(ArrayList<ArchiNode> result, EqualScaleCondition condition) {
		if (condition == null || condition.accept(this))
			result.add(this);
		for (ArchiNode child : getChildren())
			child.addDescendants(result, condition);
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
		setGeometry(geometry);
	}

	/**
	 * @param geometry
	 *            the node's new geometry
	 */
	public void setGeometry(SimpleGeometry geometry) {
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
