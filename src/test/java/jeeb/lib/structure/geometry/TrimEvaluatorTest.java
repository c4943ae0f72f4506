/*
 * Runs three TrimEvaluator implementations on a biquadratic surface with trim loops in parameter
 * space. These are TrimSurfaceEvaluator, TrimSurfaceEvaluatorAET from the nurbs.evaluator package,
 * and a TrimSurfaceEvaluatorAET of this package. Each result is read back either through
 * MeshBuilder or straight from the GeometryArray. A normal loop must leave its inside out, while
 * an inverted loop must keep only its inside in the two AET evaluators. A segment count of -1 asks
 * the evaluator to derive the step itself.
 */
package jeeb.lib.structure.geometry;

import static org.junit.jupiter.api.Assertions.*;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryStripArray;
import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

import jeeb.lib.structure.geometry.nurbs.BasicNurbsSurface;
import jeeb.lib.structure.geometry.nurbs.ControlNet;
import jeeb.lib.structure.geometry.nurbs.ControlPoint4f;
import jeeb.lib.structure.geometry.nurbs.TrimCurve;
import jeeb.lib.structure.geometry.nurbs.UVCoord2d;
import jeeb.lib.structure.geometry.nurbs.evaluator.TrimEvaluator;
import jeeb.lib.structure.geometry.nurbs.evaluator.TrimSurfaceEvaluator;

class TrimEvaluatorTest {

	/** A surface whose x and y are u and v, bulging in z by the given height. */
	private static BasicNurbsSurface surface(float bulge) {
		// Control points are evenly spaced at i/2 and j/2, so with degree 2 and clamped knots x =
		// u and y = v. Only the middle point rises, by the given bulge.
		ControlPoint4f[][] net = new ControlPoint4f[3][3];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				net[i][j] = new ControlPoint4f(i / 2f, j / 2f, i * j == 1 ? bulge : 0, 1);
		// Knots {0, 0, 0, 1, 1, 1} with degree 2 make a single patch on [0, 1]².
		float[] knots = { 0, 0, 0, 1, 1, 1 };
		return new BasicNurbsSurface(new ControlNet(net), knots, knots, 2, 2);
	}

	/** The bulging surface with the loop [0.3, 0.7]². */
	private static BasicNurbsSurface trimmedSurface(boolean inverted) {
		BasicNurbsSurface surface = surface(.5f);
		surface.getTrimCurves().add(new TrimCurve(new UVCoord2d[] { new UVCoord2d(.3, .3), new UVCoord2d(.7, .3),
				new UVCoord2d(.7, .7), new UVCoord2d(.3, .7) }, inverted));
		return surface;
	}

	/**
	 * A positive margin shrinks the square, so only points clearly inside count. A negative margin
	 * widens it to accept points on the loop itself.
	 */
	private static boolean inside(Point3f p, double margin) {
		return p.x > .3 + margin && p.x < .7 - margin && p.y > .3 + margin && p.y < .7 - margin;
	}

	@Test
	void evaluatorsLeaveTheTrimmedPartOut() {
		TrimEvaluator[] evaluators = { new TrimSurfaceEvaluator(),
				new jeeb.lib.structure.geometry.nurbs.evaluator.TrimSurfaceEvaluatorAET(), new TrimSurfaceEvaluatorAET() };
		for (TrimEvaluator evaluator : evaluators) {
			// 10 segments each way, then -1 for the derived step.
			for (int seg : new int[] { 10, -1 }) {
				GeometryArray array = evaluator.evaluateSurface(trimmedSurface(false), seg, seg);
				Mesh mesh = MeshBuilder.build((GeometryStripArray) array, Mesh.DrawMode.TRIANGLE_STRIP);
				// More than 100 points shows that the untrimmed part is still meshed.
				assertTrue(mesh.getPoints().length > 100, evaluator + " " + seg);
				for (Point3f p : mesh.getPoints())
					assertFalse(inside(p, .01), evaluator + " " + p);
			}
		}
	}

	@Test
	void evaluatorsEndOnAShortStripAndMeshFlatSurfaces() {
		TrimEvaluator[] evaluators = { new TrimSurfaceEvaluator(),
				new jeeb.lib.structure.geometry.nurbs.evaluator.TrimSurfaceEvaluatorAET(), new TrimSurfaceEvaluatorAET() };
		for (TrimEvaluator evaluator : evaluators) {
			// the corner [0.5, 1]² leaves the last column alone on the top row pair
			BasicNurbsSurface corner = surface(.5f);
			// Closed by repeating its first point, unlike the open loop of trimmedSurface.
			corner.getTrimCurves().add(new TrimCurve(new UVCoord2d[] { new UVCoord2d(.5, .5), new UVCoord2d(1, .5),
					new UVCoord2d(1, 1), new UVCoord2d(.5, 1), new UVCoord2d(.5, .5) }, false));
			GeometryArray array = evaluator.evaluateSurface(corner, 10, 10);
			assertTrue(array.getVertexCount() > 100, evaluator.toString());
			// a flat surface has no curvature, so the derived step gives one segment each way
			assertEquals(4, evaluator.evaluateSurface(surface(0), -1, -1).getVertexCount(), evaluator.toString());
		}
	}

	@Test
	void invertedLoopKeepsItsInsideInTheAETEvaluators() {
		TrimEvaluator[] evaluators = { new jeeb.lib.structure.geometry.nurbs.evaluator.TrimSurfaceEvaluatorAET(),
				new TrimSurfaceEvaluatorAET() };
		for (TrimEvaluator evaluator : evaluators) {
			// Every vertex must lie within [0.29, 0.71]², the loop widened by 0.01.
			GeometryArray array = evaluator.evaluateSurface(trimmedSurface(true), 10, 10);
			assertTrue(array.getVertexCount() > 0);
			Point3f p = new Point3f();
			for (int i = 0; i < array.getVertexCount(); i++) {
				array.getCoordinate(i, p);
				assertTrue(inside(p, -.01), evaluator + " " + p);
			}
		}
	}
}
