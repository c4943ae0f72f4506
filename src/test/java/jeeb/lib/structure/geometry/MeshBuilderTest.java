/*
 * Builds Java 3D strip arrays by hand and checks how MeshBuilder.build turns them into a Mesh.
 * Each strip becomes one index path, coordinates and texture coordinates are copied by vertex, and
 * normals are computed for each vertex. Called without a draw mode, build gives TRIANGLE_STRIP. A
 * null array or mode fails with a NullPointerException carrying a fixed message, and an array with
 * no vertices fails with IndexOutOfBoundsException.
 */
package jeeb.lib.structure.geometry;

import static org.junit.jupiter.api.Assertions.*;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.TriangleFanArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

class MeshBuilderTest {

	/** Two counter-clockwise strips in the plane z = 0: four points, then three. */
	private static TriangleStripArray strips(int format) {
		// The strip counts 4 and 3 split the 7 vertices: 0–3 form the first strip and 4–6 the
		// second.
		TriangleStripArray array = new TriangleStripArray(7, format, new int[] { 4, 3 });
		float[][] xy = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 }, { 2, 0 }, { 3, 0 }, { 2, 1 } };
		for (int i = 0; i < 7; i++) {
			array.setCoordinate(i, new Point3f(xy[i][0], xy[i][1], 0));
			// Texture coordinates are set only when the format asks for them, as (i, 10i), so
			// vertex 3 gets (3, 30).
			if ((format & GeometryArray.TEXTURE_COORDINATE_2) != 0)
				array.setTextureCoordinate(i, new Point2f(i, 10 * i));
		}
		return array;
	}

	@Test
	void buildMakesOnePathAStripWithTextureAndReversedNormals() {
		Mesh mesh = MeshBuilder.build(strips(GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2));
		assertEquals(Mesh.DrawMode.TRIANGLE_STRIP, mesh.getDrawMode());
		assertArrayEquals(new int[][] { { 0, 1, 2, 3 }, { 4, 5, 6 } }, mesh.getPaths());
		assertEquals(new Point3f(2, 1, 0), mesh.getPoints()[6]);
		assertEquals(new Point2f(3, 30), mesh.getUVTexture()[3]);
		// The strips wind counter-clockwise seen from +Z, yet every normal points to -Z.
		for (int i = 0; i < 7; i++)
			assertEquals(-1f, mesh.getNormals()[i].z, 1e-6f);
	}

	@Test
	void buildWithoutTextureCoordinatesGivesNoUV() {
		Mesh mesh = MeshBuilder.build(strips(GeometryArray.COORDINATES), Mesh.DrawMode.TRIANGLE_STRIP);
		assertNull(mesh.getUVTexture());
		assertEquals(7, mesh.getPoints().length);
	}

	@Test
	void buildTakesOtherStripArrays() {
		// A fan is also a GeometryStripArray. Its vertices come back as one path in their given
		// order.
		TriangleFanArray fan = new TriangleFanArray(4, GeometryArray.COORDINATES, new int[] { 4 });
		float[][] xy = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
		for (int i = 0; i < 4; i++)
			fan.setCoordinate(i, new Point3f(xy[i][0], xy[i][1], 0));
		Mesh mesh = MeshBuilder.build(fan, Mesh.DrawMode.TRIANGLE_STRIP);
		assertArrayEquals(new int[][] { { 0, 1, 2, 3 } }, mesh.getPaths());
		assertEquals(new Point3f(1, 1, 0), mesh.getPoints()[2]);
	}

	@Test
	void buildRefusesNullOrEmptyArraysAndNullMode() {
		assertEquals("Null array", assertThrows(NullPointerException.class, () -> MeshBuilder.build(null)).getMessage());
		assertEquals("Draw mode", assertThrows(NullPointerException.class,
				() -> MeshBuilder.build(strips(GeometryArray.COORDINATES), null)).getMessage());
		// An anonymous subclass reports zero vertices while the array itself was made for three.
		TriangleStripArray empty = new TriangleStripArray(3, GeometryArray.COORDINATES, new int[] { 3 }) {
			@Override
			public int getVertexCount() {
				return 0;
			}
		};
		assertThrows(IndexOutOfBoundsException.class, () -> MeshBuilder.build(empty));
	}
}
