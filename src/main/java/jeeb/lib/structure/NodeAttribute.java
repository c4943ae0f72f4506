package jeeb.lib.structure;

/**
 * A named value held by a node.
 * 
 * @param <T>
 *            type of the value
 */
public class NodeAttribute<T> implements Cloneable {

	private String key;
	private T value;

	/**
	 * @param key
	 *            attribute name
	 * @param value
	 *            attribute value
	 */
	public NodeAttribute(String key, T value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the attribute name
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the attribute value
	 */
	public T getValue() {
		return value;
	}

	/**
	 * @return a new attribute with the same key and the same value
	 */
	@Override
	public NodeAttribute<T> clone() {
		return new NodeAttribute<T>(key, value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
