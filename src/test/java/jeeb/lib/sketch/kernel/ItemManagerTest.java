/*
 * Registers a plain Type and a CustomType in an ItemManager and checks the lists it keeps. Both
 * types appear in getTypes, but only the CustomType appears in getCustomTypes. A later type whose
 * single method returns the same string as an earlier one takes the earlier one's place.
 */
package jeeb.lib.sketch.kernel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.scene.kernel.CustomType;

class ItemManagerTest {

	/**
	 * An empty Item, needed only as the class argument of addType.
	 */
	static class Leaf implements Item {
	}

	@Test
	void addTypeRegistersTypesAndKeepsTheCustomOnes() {
		ItemManager manager = new ItemManager();
		Type tree = () -> "tree";
		CustomType mine = () -> "mine";
		manager.addType(tree, Leaf.class);
		manager.addType(mine, Leaf.class);
		assertEquals(2, manager.getTypes().size());
		assertTrue(manager.getTypes().containsAll(List.of(tree, mine)));
		assertEquals(List.of(mine), List.copyOf(manager.getCustomTypes()));
		Type otherTree = () -> "tree";
		manager.addType(otherTree, Leaf.class);
		assertTrue(manager.getTypes().contains(otherTree));
		assertFalse(manager.getTypes().contains(tree));
	}
}
