package jeeb.lib.defaulttype;

/**
 * A type of items, known by its name.
 */
public interface Type {

	/**
	 * @return the name of the type
	 */
	public String getName();
}
