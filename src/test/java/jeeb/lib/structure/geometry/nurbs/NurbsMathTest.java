/*
 * Checks the NURBS arithmetic: B-spline basis functions from KnotVector, a full circle from
 * NurbsCreator, global curve interpolation, derivative control points of a surface, and
 * TrimCurve's inside test and nearest point. Each result is compared with a value worked out by
 * hand or with finite differences.
 */
package jeeb.lib.structure.geometry.nurbs;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import jeeb.lib.structure.geometry.Origin3D;
import jeeb.lib.structure.geometry.nurbs.util.InterpolationException;
import jeeb.lib.structure.geometry.nurbs.util.NurbsCreator;

class NurbsMathTest {

	/**
	 * Cubic knots with end knots repeated four times and 0.5 doubled; 11 knots minus degree 3
	 * minus 1 gives the last control point index 6.
	 */
	private static final float[] KNOTS = { 0, 0, 0, 0, .2f, .5f, .5f, 1, 1, 1, 1 };

	@Test
	void basisFunctionsSumToOneAndTheirDerivativesToZero() {
		KnotVector knots = new KnotVector(KNOTS, 3);
		assertEquals(6, knots.getN());
		for (float u = 0; u <= 1; u += .05f) {
			int span = knots.findSpan(u);
			// The span holds u in [KNOTS[span], KNOTS[span + 1]), except at the end of the range,
			// where the last span 6 is taken.
			assertTrue(KNOTS[span] <= u && (u < KNOTS[span + 1] || span == 6), u + " in span " + span);
			double[][] ders = knots.basisDerivatives(span, u, 4);
			for (int k = 0; k <= 4; k++) {
				double sum = 0;
				for (double n : ders[k])
					sum += n;
				// The basis functions sum to 1 at every u, so each derivative of that sum is 0 up
				// to order 4.
				assertEquals(k == 0 ? 1 : 0, sum, 1e-3, "order " + k + " at " + u);
			}
		}
	}

	@Test
	void fullCircleLiesOnTheCircleAndDerivativesMatchDifferences() {
		Origin3D origin = new Origin3D();
		origin.center.set(1, 2, 3);
		// The circle lies in the plane x = 1, with its x axis along Y; u = 0 is therefore the
		// center plus 2 × (0, 1, 0) = (1, 4, 3).
		origin.xVec = new Vector3d(0, 1, 0);
		origin.yVec = new Vector3d(0, 0, 1);
		NurbsCurve circle = NurbsCreator.createFullCircleQuad9(origin, 2);
		assertEquals(new Point3f(1, 4, 3), circle.pointOnCurve(0));
		assertTrue(circle.pointOnCurve(1).epsilonEquals(circle.pointOnCurve(0), 1e-5f));
		float h = 1e-3f;
		for (float u = .03f; u < .97f; u += .07f) {
			Point3f p = circle.pointOnCurve(u);
			assertEquals(1, p.x, 1e-5);
			assertEquals(2, p.distance(new Point3f(1, 2, 3)), 1e-5);
			Point3f[] ders = circle.derivativesOnCurve(u, 2);
			assertEquals(p, ders[0]);
			Point3f before = circle.pointOnCurve(u - h), after = circle.pointOnCurve(u + h);
			// Central differences with h = 0.001 must match the first derivatives to within 0.05
			// and the second to within 2.
			assertEquals((after.z - before.z) / (2 * h), ders[1].z, 0.05);
			assertEquals((after.y - before.y) / (2 * h), ders[1].y, 0.05);
			assertEquals((after.y - 2 * p.y + before.y) / (h * h), ders[2].y, 2);
		}
	}

	@Test
	void interpolationGoesThroughEveryPointOrFails() throws Exception {
		Point3f[] points = { new Point3f(0, 0, 0), new Point3f(1, 2, 0), new Point3f(3, 3, 1), new Point3f(4, 1, 2),
				new Point3f(6, 0, 2) };
		NurbsCurve curve = NurbsCreator.globalCurveInterpolation(points, 3);
		// Five points with degree 3 give five control points, one per point.
		assertEquals(points.length, curve.getControlPoints().length);
		for (Point3f point : points) {
			double nearest = Double.MAX_VALUE;
			// 4001 samples of the curve must come within 0.002 of each point.
			for (int i = 0; i <= 4000; i++)
				nearest = Math.min(nearest, curve.pointOnCurve(i / 4000f).distance(point));
			assertEquals(0, nearest, 2e-3, point.toString());
		}
		// A repeated point makes a zero chord, and two points are too few for degree 2; both throw
		// InterpolationException.
		assertThrows(InterpolationException.class,
				() -> NurbsCreator.globalCurveInterpolation(new Point3f[] { points[0], points[1], points[1] }, 2));
		assertThrows(InterpolationException.class,
				() -> NurbsCreator.globalCurveInterpolation(new Point3f[] { points[0], points[1] }, 2));
	}

	@Test
	void surfaceDerivativeControlPointsGiveTheSlopes() {
		// A flat net with x = i/2 and y = j/3, so the surface is x = u, y = v.
		ControlPoint4f[][] net = new ControlPoint4f[3][4];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++)
				net[i][j] = new ControlPoint4f(i / 2f, j / 3f, 0, 1);
		BasicNurbsSurface plane = new BasicNurbsSurface(new ControlNet(net), new float[] { 0, 0, 0, 1, 1, 1 },
				new float[] { 0, 0, 0, 0, 1, 1, 1, 1 }, 2, 3);
		assertEquals(new Point3f(.25f, .6f, 0), plane.pointOnSurface(.25f, .6f));
		ControlPoint4f[][][][] ders = plane.surfaceDerivCpts(2, 0, 2, 0, 3);
		assertEquals(4, ders[2][0][0].length);
		for (int j = 0; j < 4; j++)
			assertEquals(1, ders[1][0][1][j].x, 1e-6);
		for (int i = 0; i < 3; i++)
			assertEquals(1, ders[0][1][i][2].y, 1e-6);
		// The mixed derivative of a plane is 0, and the derivative points carry weight 0.
		assertEquals(0, ders[1][1][0][0].x, 1e-6);
		assertEquals(0, ders[1][0][0][0].w, 1e-6);
	}

	@Test
	void trimLoopTellsInsideFromOutsideAndFindsNearestPoints() {
		// an L-shaped loop, given open
		TrimCurve loop = new TrimCurve(new UVCoord2d[] { new UVCoord2d(0, 0), new UVCoord2d(.6, 0),
				new UVCoord2d(.6, .2), new UVCoord2d(.2, .2), new UVCoord2d(.2, .8), new UVCoord2d(0, .8) }, false);
		// The open loop is closed by repeating its first point: 6 + 1 = 7.
		assertEquals(7, loop.getCoordinates().length);
		assertTrue(loop.isInside(.1, .5));
		// Both arms of the L count as inside; (0.5, 0.5) lies in the notch between them.
		assertTrue(loop.isInside(.5, .1));
		assertFalse(loop.isInside(.5, .5));
		assertFalse(loop.isInside(.7, .1));
		assertEquals(.6, loop.getBoxMax().x, 0);
		assertEquals(.8, loop.getBoxMax().y, 0);
		UVCoord2d near = loop.nearestPoint(.45, .55, 0, 1, 0, 1);
		// The nearest point is on the edge x = 0.2, at the same v 0.55, 0.25 away.
		assertEquals(.2, near.x, 1e-9);
		assertEquals(.55, near.y, 1e-9);
		assertEquals(.25, loop.distance2D(.45, .55, near.x, near.y), 1e-9);
		// Narrowing the last argument from 1 to 0.1 moves the found point's v to 0.1.
		assertEquals(.1, loop.nearestPoint(.45, .55, 0, 1, 0, .1).y, 1e-9);
	}
}
