/*
 * Checks small geometry types: Face triangulation and line intersection, BoundingBox growth, point
 * tests and merging, and Polygon3D constants and constructors. Face is subclassed with an empty
 * body only to get an instance.
 */
package jeeb.lib.structure.geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Vector;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class ShapesTest {

	/** A pentagon in the plane z = 0. */
	private static final Point3f[] PENTAGON = { new Point3f(0, 0, 0), new Point3f(2, 0, 0), new Point3f(2, 2, 0),
			new Point3f(0, 2, 0), new Point3f(-1, 1, 0) };

	@Test
	void faceTriangulatesAndIntersectsLines() {
		Face face = new Face(PENTAGON) {
		};
		// The five corners give three triangles, plus one degenerate, stored as separate triples:
		// 4 × 3 = 12 points.
		assertTrue(face.triangulate());
		// separate triangles of the strip, one of them degenerate
		assertEquals(12, face.points.length);
		// The point (-0.5, 1) lies in the pentagon's left tip; (5, 5) is outside it.
		assertTrue(face.intersectLine(new Point3d(-0.5, 1, 5), new Vector3d(0, 0, 1)));
		assertFalse(face.intersectLine(new Point3d(5, 5, 5), new Vector3d(0, 0, 1)));
		// later calls read the same triangles, all wound alike: (2, 0, 0) stays among them
		assertTrue(face.intersectLine(new Point3d(1.8, 0.3, 5), new Vector3d(0, 0, 1)));
		// The same point tested along -Z gives false, so a hit depends on the line's direction
		// relative to the triangles' winding.
		assertFalse(face.intersectLine(new Point3d(1.8, 0.3, 5), new Vector3d(0, 0, -1)));
	}

	@Test
	void faceOfFewerThanThreePointsIsNotTriangulated() {
		Face face = new Face(new Point3f[] { new Point3f(0, 0, 0), new Point3f(1, 0, 0) }) {
		};
		// Two points make no triangle; the failed triangulation leaves intersectLine false.
		assertFalse(face.triangulate());
		assertFalse(face.intersectLine(new Point3d(0.5, 0, 1), new Vector3d(0, 0, -1)));
	}

	@Test
	void boundingBoxGrowsWithPointsAndTellsWherePointsLie() {
		BoundingBox box = new BoundingBox();
		// An empty box holds no point, so even the origin is out.
		assertFalse(box.in(new Vector3d()));
		assertTrue(box.out(new Vector3d()));
		box.update(new Point3d(1, 5, 2));
		assertEquals(new Point3d(1, 5, 2), box.getMin());
		assertEquals(new Point3d(1, 5, 2), box.getMax());
		box.update(new Point3d(3, 0, 4));
		assertTrue(box.in(new Vector3d(2, 1, 3)));
		assertFalse(box.out(new Vector3d(2, 1, 3)));
		// On means touching a face: x equals the minimum 1 while y and z are inside; in excludes
		// such points.
		assertTrue(box.on(new Vector3d(1, 2, 3)));
		assertFalse(box.on(new Vector3d(1, 9, 9)));
		assertFalse(box.in(new Vector3d(1, 1, 3)));
		assertTrue(box.out(new Vector3d(2, 6, 3)));

		BoundingBox other = new BoundingBox(new Point3d(0, 1, 2), new Point3d(4, 1, 9));
		// The merged corners take each coordinate's minimum and maximum: x from other, y from this
		// box, z from other.
		assertEquals(new Point3d(0, 0, 2), box.getMin(other));
		assertEquals(new Point3d(4, 5, 9), box.getMax(other));
		// Translation moves both corners by (1, 1, 1).
		box.translateBB(1, 1, 1);
		assertEquals(new Point3d(2, 1, 3), box.getMin());
		assertEquals(new Point3d(4, 6, 5), box.getMax());
	}

	@Test
	void polygonsShareTheirSquaresAndKeepTheirTexture() {
		assertSame(Polygon3D.SQUAREXY, Polygon3D.SQUAREXY);
		assertArrayEquals(Polygon3D.RECTANGLE.getPoints(), Polygon3D.SQUAREYZ.getPoints());
		// SQUAREXY's third corner is (0.5, 0.5, 0), so the square is centred on the origin.
		assertEquals(new Point3f(.5f, .5f, 0), Polygon3D.SQUAREXY.getPoints()[2]);
		Vector<Point3f> points = new Vector<Point3f>();
		points.add(new Point3f(1, 2, 3));
		points.add(new Point3f(4, 5, 6));
		Polygon3D polygon = new Polygon3D(points);
		// The Vector constructor keeps the points in their order, with no texture; the Color
		// constructor keeps its colour as the texture.
		assertArrayEquals(points.toArray(), polygon.getPoints());
		assertNull(polygon.getTexture());
		assertEquals(Color.RED, new Polygon3D(PENTAGON, Color.RED).getTexture());
	}
}
