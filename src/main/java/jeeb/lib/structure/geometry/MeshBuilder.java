/*
 * Converts a Java 3D strip geometry array into a Mesh. The public build methods first check the
 * array (and the draw mode, when one is given), then unsecureBuild generates normals through a
 * GeometryInfo. It copies the vertex coordinates, per-strip index paths, texture coordinates and
 * normals into a new Mesh, and finally reverses its normals. The triangle strip overload always
 * uses TRIANGLE_STRIP as the draw mode.
 */
package jeeb.lib.structure.geometry;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import javax.media.j3d.GeometryStripArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3f;

public class MeshBuilder {

	public static Mesh build(GeometryStripArray array, Mesh.DrawMode drawMode)
			throws NullPointerException, IndexOutOfBoundsException {
		checkGeometryStripArray(array);
		checkDrawMode(drawMode);
		return unsecureBuild(array, drawMode);
	}

	private static void checkDrawMode(Mesh.DrawMode drawMode) {
		if(drawMode == null)
			throw new NullPointerException("Draw mode");
	}

	public static Mesh build(TriangleStripArray array) throws NullPointerException,
	IndexOutOfBoundsException {
		checkGeometryStripArray(array);
		return unsecureBuild(array, Mesh.DrawMode.TRIANGLE_STRIP);
	}

	/**
	 * Does no checking of its own, so callers must already have rejected a null or empty array.
	 * Points, paths and normals are read from the normal-generated result, but texture coordinates
	 * are read from gi.
	 */
	private static Mesh unsecureBuild(GeometryStripArray array,
			Mesh.DrawMode drawMode) {
		// generate normals
		GeometryInfo gi = new GeometryInfo(array);
		NormalGenerator ng = new NormalGenerator();
		ng.generateNormals(gi);
		GeometryStripArray result = (GeometryStripArray) gi.getGeometryArray();
		// create a Mesh
		Mesh mesh = new Mesh();
		mesh.setDrawMode(drawMode);
		mesh.setPoints(makePoints(result));
		mesh.setPaths(makePath(result));
		// An exception whose message reports missing normals is only logged to stderr, so a mesh
		// is still returned. Any other message is rethrown.
		try{
			mesh.setUVTexture(getTextureCoord(gi));
		}catch (ArrayIndexOutOfBoundsException e) {
			String cause = e.getMessage();
			if(cause.equalsIgnoreCase("GeometryArray: has no normals"))
				System.err.println("Cannot find 'normals', maybe doesn't exist => cause : "+cause);
			else
				throw e;
		}
		try{
			mesh.setNormals(getNormals(result));	
		}catch (ArrayIndexOutOfBoundsException e) {
			String cause = e.getMessage();
			if(cause.equalsIgnoreCase("GeometryArray: has no normals"))
				System.err.println("Cannot find 'normals', maybe doesn't exist => cause : "+cause);
			else
				throw e;
		}

		mesh.reverseNormals();
		return mesh;
	}

	private static void checkGeometryStripArray(GeometryStripArray array)
			throws NullPointerException, IndexOutOfBoundsException {
		if (array == null)
			throw new NullPointerException("Null array");
		// An array with no vertices is rejected here, before any mesh is built.
		if (array.getVertexCount() < 1)
			throw new IndexOutOfBoundsException("VertexCount = "
					+ array.getVertexCount() + ". Can't be less than 1");
	}

	private static Vector3f[] getNormals(GeometryStripArray array)
	throws ArrayIndexOutOfBoundsException {
		int vertexCount = array.getVertexCount();
		Vector3f[] normals = new Vector3f[vertexCount];
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			Vector3f vector3f = new Vector3f();
			array.getNormal(vertex, vector3f);
			normals[vertex] = vector3f;
		}
		return normals;
	}

	private static Point2f[] getTextureCoord(GeometryInfo gi)
	throws ArrayIndexOutOfBoundsException {
		// An array without texture coordinates gives a mesh without UV texture.
		if (gi.getTexCoordSetCount() == 0)
			return null;
		// Each entry is cast to TexCoord2f, and one Point2f is produced per texture coordinate
		// entry.
		Object[] textureCoord = gi.getTextureCoordinates();
		Point2f[] texture = new Point2f[textureCoord.length];
		TexCoord2f vector2f = null;
		for (int vertex = 0; vertex < textureCoord.length; ++vertex) {
			vector2f = (TexCoord2f) textureCoord[vertex];
			texture[vertex] = new Point2f(vector2f.x, vector2f.y);
		}
		return texture;
	}

	private static Point3f[] makePoints(GeometryStripArray array) {
		int vertexCount = array.getVertexCount();
		Point3f[] points = new Point3f[vertexCount];
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			Point3f point3f = new Point3f();
			array.getCoordinate(vertex, point3f);
			points[vertex] = point3f;
		}
		return points;
	}

	/**
	 * Strips are laid out back to back, so each path is the run of consecutive vertex indices from
	 * from to to. For example, strip counts {4,3} give the paths {0,1,2,3} and {4,5,6}.
	 */
	private static int[][] makePath(GeometryStripArray array) {
		int[][] paths = new int[array.getNumStrips()][];
		int strip;
		int vertex;
		int numVertex = 0;
		int from = 0;

		int[] vertexCount = new int[array.getNumStrips()];
		array.getStripVertexCounts(vertexCount);
		int to = vertexCount[0];
		for (strip = 0; strip < array.getNumStrips(); ++strip) {
			numVertex = 0;
			paths[strip] = new int[to - from];
			for (vertex = from; vertex < to; ++vertex)
				paths[strip][numVertex++] = vertex;
			from = to;
			// On the last strip, vertexCount[strip + 1] runs past the end of the array. The caught
			// exception ends the loop and returns the completed paths.
			try {
				to += vertexCount[strip + 1];
			} catch (ArrayIndexOutOfBoundsException e) {
				return paths;
			}
		}
		return paths;
	}

}
