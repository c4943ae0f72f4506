package jeeb.lib.sketch.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.scene.kernel.CustomType;

/**
 * Manages {@link Item} types.
 * 
 */
public class ItemManager {
	/**
	 * Map of name to Type (has all defined types)
	 */
	private Map<String, Type> types = new HashMap<String, Type>();
	/**
	 * Map of type to corresponding Item class.
	 */
	private Map<Type, Class<? extends Item>> itemClasses = new HashMap<Type, Class<? extends Item>>();
	/**
	 * Collection containing created Types.
	 */
	private Collection<Type> customTypes = new ArrayList<Type>();

	/**
	 * A name already in types has its entry replaced, but an earlier type under that name stays in
	 * itemClasses. customTypes is a list, so a custom type added twice appears twice.
	 */
	public void addType(Type newType, Class<? extends Item> itemClass) {
		types.put(newType.getName(), newType);
		itemClasses.put(newType, itemClass);
		if (newType instanceof CustomType)
			customTypes.add(newType);
	}

	/**
	 * Live view of the map values in no fixed order; later additions show up in it.
	 */
	public Collection<Type> getTypes() {
		return types.values();
	}

	/**
	 * Returns the registered types that are {@link CustomType} instances.
	 */
	public Collection<Type> getCustomTypes() {
		// Returns the internal list itself, so callers that change it change this manager.
		return customTypes;
	}
}
