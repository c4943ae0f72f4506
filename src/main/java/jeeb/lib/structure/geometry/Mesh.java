package jeeb.lib.structure.geometry;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A polygon mesh: its points, the paths that join them (each path a list of point indices, drawn
 * as the draw mode says), one normal and one texture coordinate per point.
 */
public class Mesh {

	/**
	 * How the paths are drawn.
	 */
	public enum DrawMode {
		/** Each path is a strip of triangles. */
		TRIANGLE_STRIP
	}

	protected Point3f[] points;
	private int[][] paths;
	private Point2f[] uvTexture;
	private Vector3f[] normals;
	private DrawMode drawMode;

	/**
	 * Creates an empty mesh.
	 */
	public Mesh() {
	}

	/**
	 * @param points
	 *            the points of the mesh
	 */
	public Mesh(Point3f[] points) {
		this.points = points;
	}

	/**
	 * @param drawMode
	 *            how the paths are drawn
	 */
	public void setDrawMode(DrawMode drawMode) {
		this.drawMode = drawMode;
	}

	/**
	 * @return how the paths are drawn
	 */
	public DrawMode getDrawMode() {
		return drawMode;
	}

	/**
	 * @param points
	 *            the points of the mesh
	 */
	public void setPoints(Point3f[] points) {
		this.points = points;
	}

	/**
	 * @return the points of the mesh
	 */
	public Point3f[] getPoints() {
		return points;
	}

	/**
	 * @param paths
	 *            the paths, each a list of point indices
	 */
	public void setPaths(int[][] paths) {
		this.paths = paths;
	}

	/**
	 * @return the paths, each a list of point indices
	 */
	public int[][] getPaths() {
		return paths;
	}

	/**
	 * @param uvTexture
	 *            one texture coordinate per point
	 */
	public void setUVTexture(Point2f[] uvTexture) {
		this.uvTexture = uvTexture;
	}

	/**
	 * @return one texture coordinate per point, or null
	 */
	public Point2f[] getUVTexture() {
		return uvTexture;
	}

	/**
	 * @param normals
	 *            one normal per point
	 */
	public void setNormals(Vector3f[] normals) {
		this.normals = normals;
	}

	/**
	 * @return one normal per point
	 */
	public Vector3f[] getNormals() {
		return normals;
	}

	/**
	 * Reverses every normal.
	 */
	public void reverseNormals() {
		for (Vector3f normal : normals)
			normal.negate();
	}
}
