package jeeb.lib.structure;

/**
 * The type of a node: a class name and the scale it belongs to (0 the scene, 1 the plant, 2 the
 * axis, then finer scales). Two types are equal when both name and scale are equal.
 */
public class ArchiScaleType {

	/** The scene, scale 0. */
	public static final ArchiScaleType SCENE = new ArchiScaleType("Scene", (short) 0);
	/** The plant, scale 1. */
	public static final ArchiScaleType PLANT = new ArchiScaleType("Plant", (short) 1);
	/** The axis, scale 2. */
	public static final ArchiScaleType AXIS = new ArchiScaleType("Axis", (short) 2);

	private String name;
	private short scale;

	/**
	 * @param name
	 *            class name
	 * @param scale
	 *            scale of the class
	 */
	public ArchiScaleType(String name, short scale) {
		this.name = name;
		this.scale = scale;
	}

	/**
	 * @return the scale of this type
	 */
	public short getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArchiScaleType))
			return false;
		ArchiScaleType other = (ArchiScaleType) o;
		return scale == other.scale && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + scale;
	}

	@Override
	public String toString() {
		return name;
	}
}
