package jeeb.lib.structure;

import jeeb.lib.structure.geometry.Mesh;

/**
 * The geometry of a node drawn as a mesh, with the widths at its bottom and top.
 */
public class MeshGeometry extends SimpleGeometry {

	private float topWidth;
	private Mesh mesh;

	/**
	 * Creates a mesh geometry at the origin.
	 */
	public MeshGeometry() {
		super();
	}

	/**
	 * @return the width at the bottom: the average width
	 */
	public float getBottom_width() {
		return averageWidth;
	}

	/**
	 * @param topWidth
	 *            the width at the top
	 */
	public void setTop_width(float topWidth) {
		this.topWidth = topWidth;
	}

	/**
	 * @return the width at the top
	 */
	public float getTop_width() {
		return topWidth;
	}

	/**
	 * @param mesh
	 *            the mesh to draw
	 */
	public void setMesh(Mesh mesh) {
		this.mesh = mesh;
	}

	/**
	 * @return the mesh to draw, or null
	 */
	public Mesh getMesh() {
		return mesh;
	}
}
