/*
 * Stores node attributes per date and builds, for a chosen date, a plain ArchiNode copy of the
 * subtree holding only what existed by then. The two set methods file attributes under their date
 * in a sorted map. getAttributesForDate picks the set for that date, else the latest earlier set,
 * else the node's undated attributes. copyDescendantsForDate uses it on each node and recurses
 * through ramifications, the successor and the first component, keeping only nodes dated on or
 * before the target. Every linked node is cast to this class, so a tree mixing in plain ArchiNode
 * children throws ClassCastException there.
 */
package jeeb.lib.formats;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiScaleType;
import jeeb.lib.structure.NodeAttribute;

public class MTGDatedArchiNode extends ArchiNode {
	/**
	 * Date to attributes by key, sorted so lowerEntry can find the latest earlier date; stays null
	 * until the first dated set.
	 */
	public TreeMap<Date, HashMap<String, NodeAttribute>> datedAttribute = null;
	/**
	 * Date the node appeared; copyDescendantsForDate keeps a linked node only if this is on or
	 * before the requested date.
	 */
	public Date currentDate;
	
	public MTGDatedArchiNode(Date date, ArchiScaleType type) {
		super(type);
		this.currentDate = date;
	}

	@SuppressWarnings("unchecked")
	public void set(Date date, NodeAttribute value) {
		if(datedAttribute == null)
			datedAttribute = new TreeMap<Date, HashMap<String, NodeAttribute>>();
		// The per-date bucket is made on first use; a later value with the same date and key
		// replaces the earlier one.
		if( datedAttribute.get(date) == null)
			datedAttribute.put(date, new HashMap<String, NodeAttribute>());
		datedAttribute.get(date).put(value.getKey(), value);
		// The cache is told the key with the runtime class of the value, so a null value throws
		// NullPointerException here.
		if(hasCache())
			getCache().putAttributeKeys(value.getKey(), value.getValue().getClass());
	}

	@SuppressWarnings("unchecked")
	public <T> void set(Date date, String key, T attribute) {
		if(datedAttribute == null)
			datedAttribute = new TreeMap<Date, HashMap<String, NodeAttribute>>();
		if( datedAttribute.get(date) == null)
			datedAttribute.put(date, new HashMap<String, NodeAttribute>());
		// Wraps the raw value so it is stored the same way as the first overload's attributes.
		NodeAttribute<T> nodeAttribute = new NodeAttribute<T>(key, attribute);
		datedAttribute.get(date).put(key, nodeAttribute);
		if(hasCache())
			getCache().putAttributeKeys(key, attribute.getClass());
	}

	/**
	 * Example: with entries for 1 March and 1 May, 15 April gets the March set, 1 May gets May's,
	 * and 1 February falls back to the undated attributes. With no dated entries at all the result
	 * is null, not the undated ones.
	 */
	public HashMap<String, NodeAttribute> getAttributesForDate(Date date) {
		if( datedAttribute == null)
			return null;
		if( datedAttribute.get(date) != null)
			return datedAttribute.get(date);
		Map.Entry<Date, HashMap<String, NodeAttribute>> lowerEntry = datedAttribute.lowerEntry(date);
		if(lowerEntry != null)
			return lowerEntry.getValue();
		else
			return attributes;
	}

	public Date getCurrentDate(){return currentDate;}
	
	public ArchiNode copyDescendantsForDate(Date date) throws Exception {
		// The copy is a plain ArchiNode, so a snapshot carries no dates of its own.
		ArchiNode copyNode = new ArchiNode(this.type);
		HashMap<String, NodeAttribute> attributesMap = getAttributesForDate(date);
		if( attributesMap != null) {
			Collection<NodeAttribute> attributes = attributesMap.values();
			if( attributes != null) {
				Iterator<NodeAttribute> itA = attributes.iterator();
				while(itA.hasNext()) {
					// Each attribute is cloned, not shared, and a key found in the dated set
					// replaces nothing else because only that one set is copied.
					copyNode.set( itA.next().clone() );
				}
			}
		}
		// A child dated after the target is dropped along with its whole subtree, since the
		// recursion never reaches it.
		Collection<ArchiNode> ramifications = this.getDirectRamifications();
		if(ramifications != null && !ramifications.isEmpty()) {
			Iterator<ArchiNode> itR = ramifications.iterator();
			while(itR.hasNext()) {
				MTGDatedArchiNode node = (MTGDatedArchiNode) itR.next();
				if( node.getCurrentDate().before(date)  || node.getCurrentDate().equals(date) ) {
					copyNode.addRamification(node.copyDescendantsForDate(date));
				}
			}
		}
		ArchiNode successor =this.getSuccessorInComplex();
		if( successor != null) {
			MTGDatedArchiNode node = (MTGDatedArchiNode)successor;
			if( node.getCurrentDate().before(date)  || node.getCurrentDate().equals(date) )
				copyNode.addSuccessor(node.copyDescendantsForDate(date));
		}
		ArchiNode decomposition =this.getFirstComponentElement();
		if(decomposition!= null) {
			MTGDatedArchiNode node = (MTGDatedArchiNode)decomposition;
			if( node.getCurrentDate().before(date)  || node.getCurrentDate().equals(date) )
				copyNode.addComponent(node.copyDescendantsForDate(date));
		}
		return copyNode;
	}
	
}
