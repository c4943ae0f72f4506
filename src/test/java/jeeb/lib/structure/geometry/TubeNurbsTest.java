/*
 * Builds TubeNurbs from trajectory points and checks the tube mesh, the handling of short
 * trajectories, and the trajectory calls. normalizeTrajectory moves the first point to the origin
 * and divides by the trajectory length. getScaledControlPoint and getPositionAt give the points
 * back in real units.
 */
package jeeb.lib.structure.geometry;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;

class TubeNurbsTest {

	/**
	 * Points are added in order as global trajectory control points.
	 */
	private static TubeNurbs tube(Point3f... points) {
		TubeNurbs tube = new TubeNurbs();
		for (Point3f point : points)
			tube.addGlobalTrajectoryControlPoint(point);
		return tube;
	}

	@Test
	void computeMeshWrapsStripsRoundTheTrajectory() {
		TubeNurbs tube = tube(new Point3f(0, 0, 0), new Point3f(0, 0, 1), new Point3f(0, 0, 2));
		tube.normalizeTrajectory();
		Mesh mesh = tube.computeMesh();
		assertEquals(Mesh.DrawMode.TRIANGLE_STRIP, mesh.getDrawMode());
		assertEquals(mesh.getPoints().length, mesh.getUVTexture().length);
		assertEquals(mesh.getPoints().length, mesh.getNormals().length);
		for (int i = 0; i < mesh.getPoints().length; i++) {
			Point3f p = mesh.getPoints()[i];
			// Every vertex lies at a radius of 0.515 ± 0.016 from the Z axis, between z 0 and 2.
			assertEquals(0.515, Math.hypot(p.x, p.y), 0.016);
			assertTrue(p.z >= -1e-5 && p.z <= 2 + 1e-5, p.toString());
			// normals point outwards
			assertTrue(mesh.getNormals()[i].dot(new Vector3f(p.x, p.y, 0)) > 0);
		}
	}

	@Test
	void twoPointsGetTheirMidpointAndShortTrajectoriesGetOneSegment() {
		TubeNurbs tube = tube(new Point3f(0, 0, 0), new Point3f(0, 0, 2));
		assertNotNull(tube.computeMesh());
		// Two points get their midpoint (0, 0, 1) inserted as the middle control point.
		assertEquals(new Point3f(0, 0, 1), tube.getControlPoints().get(1));

		// 2 v segments a unit of length: 0.4 still gets one
		TubeNurbs shortTube = tube(new Point3f(0, 0, 0), new Point3f(0, 0, .2f), new Point3f(0, 0, .4f));
		assertTrue(shortTube.computeMesh().getPoints().length > 0);
	}

	@Test
	void trajectoryCallsWorkOnTheInterpolatedCurve() {
		TubeNurbs tube = tube(new Point3f(1, 1, 1), new Point3f(4, 5, 1), new Point3f(4, 5, 2));
		// (1, 1, 1) to (4, 5, 1) is 5 long, and then 1 up: 6.
		assertEquals(6, tube.getTrajectoryLength(), 1e-6);
		tube.normalizeTrajectory();
		// (4, 5, 1) minus (1, 1, 1) is (3, 4, 0), and divided by 6 that gives (0.5, 4/6, 0).
		assertEquals(new Point3f(.5f, 4f / 6, 0), tube.getControlPoints().get(1));
		assertEquals(new Point3f(3, 4, 1), tube.getScaledControlPoint().get(2));
		assertEquals(new Vector4f(0, 0, 0, 1), tube.getPositionAt(0));
		assertTrue(new Vector4f(3, 4, 1, 1).epsilonEquals(tube.getPositionAt(1), 1e-5f));

		// The copy shares the original's projection and control points: translating the copy also
		// moves the original's first point from the origin to (0, 0, 1).
		TubeNurbs copy = new TubeNurbs(tube);
		assertSame(tube.getProjection(), copy.getProjection());
		assertEquals(tube.getScaledControlPoint(), copy.getScaledControlPoint());
		Matrix4f translation = new Matrix4f();
		translation.setIdentity();
		translation.setTranslation(new Vector3f(0, 0, 1));
		copy.transformTrajectory(translation);
		assertEquals(new Point3f(0, 0, 1), tube.getControlPoints().get(0));

		TubeNurbs upright = tube(new Point3f(0, 0, 0), new Point3f(0, 0, 1), new Point3f(0, 0, 2));
		Vector3f x = new Vector3f(1, 0, 0);
		// On an upright trajectory the local frame takes x onto the tangent +Z.
		upright.getLocalTransformationAt(.3f).transform(x);
		assertTrue(new Vector3f(0, 0, 1).epsilonEquals(x, 1e-5f), x.toString());
	}
}
