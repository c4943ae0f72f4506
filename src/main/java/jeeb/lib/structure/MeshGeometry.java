package jeeb.lib.structure;

/**
 * The geometry of a node drawn as a mesh.
 */
public class MeshGeometry extends SimpleGeometry {

	/**
	 * Creates a mesh geometry at the origin.
	 */
	public MeshGeometry() {
		super();
	}
}
