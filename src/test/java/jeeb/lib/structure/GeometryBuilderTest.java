/*
 * Runs DefaultGeometryBuilder on multiscale trees read by MTGLoader, either the relai.mtg data
 * file or small MTG texts written to a temporary folder. Most tests load a tree, set node
 * attributes, run computeGeometry and then read each node's SimpleGeometry for position,
 * direction, length, width and distance along the axis. The spline test runs computeGeometry a
 * second time after computeSplineInterpolation; the unit frames only follow the tube after that
 * second run. Other tests call integrateGeometryScales, the traversal order of getDescendants or
 * the insertion angle of branches directly.
 */
package jeeb.lib.structure;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.lib.formats.MTGLoader;
import jeeb.lib.structure.geometry.Mesh;
import jeeb.lib.structure.geometry.Nurbs;

class GeometryBuilderTest {

	/**
	 * JUnit creates this folder for each test and removes it afterwards; the MTG texts written
	 * here are read back through their path.
	 */
	@TempDir
	Path dir;

	/** data/mtg/relai.mtg: A1 = U1..U5 (Length 2, 1.5, -, -, 1), A2 borne by U5, A3 relaying A1. */
	private ArchiTree tree;
	/**
	 * Filled by loadRelai. JUnit makes a new instance for each test, so u starts empty every time
	 * and holds U1..U5 in order.
	 */
	private ArchiNode a1, a2, a3;
	private List<ArchiNode> u = new ArrayList<ArchiNode>();

	/**
	 * Loads relai.mtg and picks out its nodes. A1 is the first component of the root's first
	 * component, and u gets A1's components. A2 is the first branch borne by U5 (index 4), and A3
	 * is A1's successor in its complex. The builder is returned fresh, so each test configures its
	 * own.
	 */
	private DefaultGeometryBuilder loadRelai() throws Exception {
		tree = new MTGLoader("data/mtg/relai.mtg").load();
		a1 = tree.getRoot().getFirstComponentElement().getFirstComponentElement();
		u.addAll(a1.getComponents());
		a2 = u.get(4).getDirectRamifications().iterator().next();
		a3 = a1.getSuccessorInComplex();
		return new DefaultGeometryBuilder();
	}

	/**
	 * Compares x, y and z only, to within 1e-4. The expected vector copies the actual w, so the
	 * homogeneous coordinate never decides the result; the message shows the actual vector.
	 */
	private static void assertVector(double x, double y, double z, Vector4f actual) {
		assertTrue(new Vector4f((float) x, (float) y, (float) z, actual.w).epsilonEquals(actual, 1e-4f), actual.toString());
	}

	@Test
	void computeGeometryFramesEveryNodeOfALoadedTree() throws Exception {
		loadRelai().computeGeometry(tree);
		for (ArchiNode node : tree.getDescendants(tree.getRoot()))
			assertInstanceOf(MeshGeometry.class, node.getGeometry());
		assertVector(0, 0, 0, tree.getRoot().getGeometry().getPosition());
		assertVector(0, 0, 1, tree.getRoot().getGeometry().getDirection(false));
		// U2 starts on top of U1, whose Length is 2, so both its position and its distance from
		// the axis base are 2.
		SimpleGeometry u2 = u.get(1).getGeometry();
		assertEquals(1.5, u2.getLength(), 1e-6);
		assertEquals(.45, u2.getAverageWidth(), 1e-6);
		assertVector(0, 0, 2, u2.getPosition());
		assertEquals(2, u2.getDistance(), 1e-6);
		// 5.5 = 2 + 1.5 + 1 + 1: U3 and U4 have no Length and each take the same default, so each
		// adds 1.
		assertEquals(5.5, u.get(4).getGeometry().getDistance(), 1e-6);
		// the branch starts at its bearer's top, shifted by half the bearer's width 0.4
		assertVector(.2, 0, 6.5, a2.getGeometry().getPosition());
		// the relay goes on from the top of its predecessor's last unit
		assertVector(0, 0, 6.5, a3.getGeometry().getPosition());
		assertEquals(6.5, a3.getGeometry().getDistance(), 1e-6);
	}

	@Test
	void nodeAttributesTurnAndPlaceTheFrames() throws Exception {
		DefaultGeometryBuilder builder = loadRelai();
		// Angles are given in degrees, and the bearer's frame is the reference for the first turn.
		a2.set(ArchiNode.defaultRotBearerYAttribute, 90.0);
		a2.set(ArchiNode.defaultOrthotropyAttribute, 30.0);
		a2.set(ArchiNode.defaultRotHorizontalPlaneAttribute, 90.0);
		// Offset 0.5 with insertion on the centre moves A2 down half a unit from the bearer top at
		// 6.5, and drops the 0.2 sideways shift seen in the first test; hence the (0, 0, 6)
		// checked below.
		a2.set(ArchiNode.defaultOffsetAttribute, .5);
		a2.set(ArchiNode.defaultInsertionOnCenterAttribute, true);
		ArchiNode a2u2 = a2.getFirstComponentElement().getSuccessorInComplex();
		a2u2.set(ArchiNode.defaultOrientationResetAttribute, true);
		a3.set(ArchiNode.defaultRotLocalXAttribute, 90.0);
		ArchiNode a3u2 = a3.getFirstComponentElement().getSuccessorInComplex();
		// XX, YY and ZZ give the point where this unit's top must end up, whatever the frames
		// above would give.
		a3u2.set("XX", 1.0);
		a3u2.set("YY", 0.0);
		a3u2.set("ZZ", 8.7);
		builder.computeGeometry(tree);

		// turned 90 degrees from the bearer, bent 30 degrees up, then turned round the vertical
		assertVector(0, Math.cos(Math.PI / 6), .5, a2.getGeometry().getDirection(false));
		assertVector(0, 0, 6, a2.getGeometry().getPosition());
		// A2's first unit keeps the branch direction, while the orientation reset on the second
		// unit brings it back to +Z.
		assertVector(0, Math.cos(Math.PI / 6), .5, a2.getFirstComponentElement().getGeometry().getDirection(false));
		assertVector(0, 0, 1, a2u2.getGeometry().getDirection(false));
		// A 90 degree turn round the local X axis leaves A3 pointing up but swings its normal from
		// the default to -Y.
		assertVector(0, 0, 1, a3.getGeometry().getDirection(false));
		assertVector(0, -1, 0, a3.getGeometry().getNormal());
		// XX, YY, ZZ: from the predecessor's top (0, 0, 7.7) to (1, 0, 8.7)
		SimpleGeometry placed = a3u2.getGeometry();
		assertVector(0, 0, 7.7, placed.getPosition());
		// The length is the distance between the two points: the square root of 1² + 0² + 1² is
		// √2.
		assertEquals(Math.sqrt(2), placed.getLength(), 1e-5);
		assertVector(1, 0, 8.7, placed.getTopPosition());
	}

	@Test
	void bendingAndNormalUpKeepFramesAffineAndFinite() throws Exception {
		// P1 of length 0 puts A1, placed by XX, YY and ZZ, exactly along +Z; its units take its frame
		Path file = dir.resolve("vertical.mtg");
		Files.writeString(file, String.join("\n", "CLASSES:", "SYMBOL\tSCALE", "$\t0", "P\t1", "A\t2", "U\t3", "",
				"FEATURES:", "NAME\tTYPE", "Length\tREAL", "XX\tREAL", "YY\tREAL", "ZZ\tREAL", "", "MTG:",
				"ENTITY-CODE\t\tLength\tXX\tYY\tZZ", "/P1\t\t0", "^/A1\t\t\t0\t0\t5", "^/U1\t\t2", "^<U2\t\t2",
				"^<U3\t\t2", ""));
		ArchiTree tree = new MTGLoader(file.toString()).load();
		ArchiNode u1 = tree.getRoot().getFirstComponentElement().getFirstComponentElement().getFirstComponentElement();
		ArchiNode u2 = u1.getSuccessorInComplex(), u3 = u2.getSuccessorInComplex();
		// Orthotropy 30 on a unit that is exactly vertical leaves it on +Z, as the check on U1
		// shows.
		u1.set(ArchiNode.defaultOrthotropyAttribute, 30.0);
		u2.set(ArchiNode.defaultNormalUpAttribute, true);
		u3.set(ArchiNode.defaultRotLocalYAttribute, 30.0);
		u3.set(ArchiNode.defaultNormalUpAttribute, true);
		new DefaultGeometryBuilder().computeGeometry(tree);
		assertVector(0, 0, 1, u1.getGeometry().getDirection(false));
		assertVector(0, 0, 1, u2.getGeometry().getDirection(false));
		Vector4f bottom = new Vector4f();
		// Row 3 of the 4x4 transformation must stay (0, 0, 0, 1) even after a local Y turn
		// combined with normal up. This keeps the frame affine with no NaN.
		u3.getGeometry().getTransformation().getRow(3, bottom);
		assertEquals(new Vector4f(0, 0, 0, 1), bottom);
	}

	@Test
	void constraintsDefaultMeshesAndRenamedAttributesAreApplied() throws Exception {
		DefaultGeometryBuilder builder = loadRelai();
		// Applies only to U4: any length below 5 is replaced by 9.
		u.get(3).set(ArchiNode.defaultGeometricalConstraintAttribute, new GeometryConstraint() {
			public boolean isConstrained(SimpleGeometry geometry) {
				return geometry.getLength() < 5;
			}

			public void transform(SimpleGeometry geometry) {
				geometry.setLength(9);
			}
		});
		Mesh mesh = new Mesh();
		builder.setDefaultMesh(u.get(0).getType(), mesh);
		// Lengths are then read from the Leaves attribute, and the finally block puts the name
		// back to Length even when computeGeometry throws.
		builder.setDefaultLength(u, 7);
		builder.setLengthAttribute("Leaves");
		try {
			builder.computeGeometry(tree);
		} finally {
			builder.setLengthAttribute("Length");
		}
		assertEquals(9, u.get(3).getGeometry().getLength(), 1e-6);
		// U5 starts 9 further along than U4, so later units build on the constrained length and
		// not on the original one.
		assertEquals(u.get(3).getGeometry().getDistance() + 9, u.get(4).getGeometry().getDistance(), 1e-5);
		// The default mesh is keyed by the U type, so units share the given mesh while the axis A1
		// gets none.
		assertSame(mesh, ((MeshGeometry) u.get(1).getGeometry()).getMesh());
		assertNull(((MeshGeometry) a1.getGeometry()).getMesh());
		// lengths read from Leaves: U2 has 3; U3 has none and no default under that name
		assertEquals(3, u.get(1).getGeometry().getLength(), 1e-6);
		// U3 has no Leaves and takes builder.defaultLength. The 7 from setDefaultLength was
		// written as a float under Length, the name no longer read. U2 already had a Length of
		// 1.5, and setDefaultLength left it alone.
		assertEquals(builder.defaultLength, u.get(2).getGeometry().getLength(), 1e-6);
		assertEquals(7f, u.get(2).get("Length"));
		assertEquals(1.5, u.get(1).get("Length"));
	}

	@Test
	void splinesRunThroughTheAxesAndOrientTheirNodes() throws Exception {
		DefaultGeometryBuilder builder = loadRelai();
		// Turning U3 30 degrees round its local Y axis bends A1, so the spline has a curve to
		// follow.
		u.get(2).set(ArchiNode.defaultRotLocalYAttribute, 30.0);
		builder.computeGeometry(tree);
		// Direction of U2 before interpolation, kept to show that the spline turns it.
		Vector4f straight = u.get(1).getGeometry().getDirection(false);
		builder.computeSplineInterpolation(tree);
		builder.computeGeometry(tree);

		TubeGeometry tube = (TubeGeometry) a1.getGeometry();
		ArrayList<Point3f> points = tube.getTransformedControlPoints();
		// The first control point of A1's tube is the axis base at the origin.
		assertEquals(3, points.size());
		assertEquals(new Point3f(0, 0, 0), points.get(0));
		for (ArchiNode node : u) {
			SimpleGeometry g = node.getGeometry();
			// Each unit sits on the tube at its own distance from the axis base.
			assertTrue(tube.getPositionAt((float) g.getDistance()).epsilonEquals(g.getPosition(), 1e-4f));
		}
		assertTrue(u.get(1).getGeometry().getDirection(false).x > straight.x + .01);

		Nurbs nurbs = tube.getNurbs();
		nurbs.normalizeTrajectory();
		Mesh mesh = nurbs.computeMesh();
		// Every mesh vertex lies about 0.52 from the nearest of 201 samples of the trajectory.
		// This shows the mesh is a tube of roughly that radius around the curve.
		for (Point3f p : mesh.getPoints()) {
			double nearest = Double.MAX_VALUE;
			for (int i = 0; i <= 200; i++) {
				Vector4f c = nurbs.getPositionAt(i / 200f);
				nearest = Math.min(nearest, p.distance(new Point3f(c.x, c.y, c.z)));
			}
			assertEquals(.52, nearest, .08);
		}
	}

	@Test
	void splineInterpolation2PutsStraightTubesOnRootAndAxes() throws Exception {
		DefaultGeometryBuilder builder = loadRelai();
		builder.computeGeometry(tree);
		builder.computeSplineInterpolation2(tree);
		// The root and the three axes get straight tubes, while units and the plant P1 keep their
		// MeshGeometry.
		for (ArchiNode axis : new ArchiNode[] { tree.getRoot(), a1, a2, a3 })
			assertInstanceOf(TubeGeometry.class, axis.getGeometry());
		assertInstanceOf(MeshGeometry.class, u.get(0).getGeometry());
		assertInstanceOf(MeshGeometry.class, tree.getRoot().getFirstComponentElement().getGeometry());
		ArrayList<Point3f> points = ((TubeGeometry) a3.getGeometry()).getTransformedControlPoints();
		assertEquals(3, points.size());
		for (int i = 0; i < 3; i++)
			assertTrue(new Point3f(0, 0, 6.5f + i / 2f).epsilonEquals(points.get(i), 1e-5f), points.toString());
	}

	/**
	 * A1 of length 6 and width 0.8 made of U1, U2 (width 0.3), U3; A2 borne by U3 with U1 (length 2,
	 * width 0.1) and U2 (length 1, width 0.15).
	 */
	private ArchiTree complexTree() throws Exception {
		Path file = dir.resolve("complex.mtg");
		Files.writeString(file, String.join("\n", "CLASSES:", "SYMBOL\tSCALE", "$\t0", "P\t1", "A\t2", "U\t3", "",
				"FEATURES:", "NAME\tTYPE", "Length\tREAL", "Width\tREAL", "", "MTG:",
				"ENTITY-CODE\t\tLength\tWidth", "/P1/A1\t\t6\t0.8", "^/U1", "^<U2\t\t\t0.3", "^<U3",
				"\t+A2/U1\t2\t0.1", "\t^<U2\t1\t0.15", ""));
		return new MTGLoader(file.toString()).load();
	}

	@Test
	void integrateGeometryScalesSharesLengthsDownAndSumsThemUp() throws Exception {
		ArchiTree tree = complexTree();
		DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
		// The short values 1, 2 and 3 are the scales of P, A and U in the text above.
		builder.integrateGeometryScales(tree, new Object[] { (short) 1, (short) 2, (short) 3 });
		ArchiNode p1 = tree.getRoot().getFirstComponentElement(), a1 = p1.getFirstComponentElement();
		ArchiNode u2 = a1.getFirstComponentElement().getSuccessorInComplex();
		ArchiNode a2 = a1.getLastComponentElement().getDirectRamifications().iterator().next();
		// A1's length 6 is split evenly over its three units, 6 / 3 = 2. A1's width 0.8 also
		// replaces U2's own 0.3.
		assertEquals(2f, builder.getLengthNodes().get(u2.getItemId()));
		assertEquals(.8f, builder.getWidthNodes().get(u2.getItemId()));
		// A2 has no length of its own, so its units' 2 + 1 = 3 is summed up. Its width 0.15
		// matches its U2.
		assertEquals(3f, builder.getLengthNodes().get(a2.getItemId()));
		assertEquals(.15f, builder.getWidthNodes().get(a2.getItemId()));
		// the branch A2 is among P1's components
		assertEquals(9f, builder.getLengthNodes().get(p1.getItemId()));
	}

	@Test
	void aComplexLengthIsSharedAmongItsComponents() throws Exception {
		ArchiTree tree = complexTree();
		ArchiNode p1 = tree.getRoot().getFirstComponentElement(), a1 = p1.getFirstComponentElement();
		// Set on P1 only, so it sits above A1's 6 and the unit lengths of A2.
		p1.set(ArchiNode.defaultLengthAttribute, 10.0);
		new DefaultGeometryBuilder().computeGeometry(tree);
		// P1's 10 goes to its 5 units, those of the branch A2 among them, and wins over the rest
		for (ArchiNode unit : tree.getRoot().getDescendants(new EqualScaleCondition((short) 3)))
			assertEquals(2, unit.getGeometry().getLength(), 1e-6);
		// U1 has no width of its own and takes A1's 0.8.
		assertEquals(.8, a1.getFirstComponentElement().getGeometry().getAverageWidth(), 1e-6);
		// U3 starts after U1 and U2, each of length 2: 2 + 2 = 4.
		assertVector(0, 0, 4, a1.getLastComponentElement().getGeometry().getPosition());
	}

	@Test
	void descendantsComeAfterTheNodesTheirGeometryReads() throws Exception {
		loadRelai();
		List<ArchiNode> order = new ArrayList<ArchiNode>(tree.getDescendants(tree.getRoot()));
		// Root, P1, A1 with U1..U5, A2 with its units, and A3 with its units make up the 14 nodes
		// of relai.mtg.
		assertEquals(14, order.size());
		assertSame(tree.getRoot(), order.get(0));
		for (ArchiNode node : order) {
			int at = order.indexOf(node);
			if (node.getComplex() != null)
				assertTrue(order.indexOf(node.getComplex()) < at, node.getComplex() + " before " + node);
			// A node's frame reads the top of the last base unit of its predecessor and of its
			// bearer, so those must come first.
			for (ArchiNode before : new ArchiNode[] { node.getPredecessorInAxis(), node.getDirectBearer() })
				if (before != null)
					assertTrue(order.indexOf(before.getLastBaseComponentElement()) < at, before + " before " + node);
		}
		assertTrue(order.indexOf(u.get(4)) < order.indexOf(a3));
	}

	@Test
	void insertionXAnglesSpreadSameTypeBranchesRoundTheBearer() {
		// Both branch types have scale 2 and differ only by symbol. The leaf's angle therefore
		// shows that spreading counts branches of the same type only.
		ArchiScaleType axis = new ArchiScaleType("A", (short) 2), leaf = new ArchiScaleType("L", (short) 2);
		ArchiNode bearer = new ArchiNode(new ArchiScaleType("U", (short) 3));
		ArchiNode[] branches = { new ArchiNode(axis), new ArchiNode(leaf), new ArchiNode(axis), new ArchiNode(axis) };
		for (ArchiNode branch : branches)
			bearer.addRamification(branch);
		DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
		// The three A branches get 0, 90 and 180 degrees in insertion order; the lone L branch
		// gets 0.
		double[] degrees = { 0, 0, 90, 180 };
		for (int i = 0; i < 4; i++)
			assertEquals(Math.toRadians(degrees[i]), builder.getCurrentRotBearerXAngle(branches[i]), 1e-6);
		// An explicit attribute, in degrees, overrides the spread value and is returned in
		// radians.
		branches[3].set(ArchiNode.defaultRotBearerXAttribute, 45);
		assertEquals(Math.toRadians(45), builder.getCurrentRotBearerXAngle(branches[3]), 1e-6);
	}

	@Test
	void sameTypeNeighboursMeetWithMatchingWidths() throws Exception {
		loadRelai().computeGeometry(tree);
		// U1's top takes the width of U2, 0.45, as seen in the first test, and U4's top takes U5's
		// 0.4.
		assertEquals(.45f, ((MeshGeometry) u.get(0).getGeometry()).getTop_width(), 1e-6);
		assertEquals(.4f, ((MeshGeometry) u.get(3).getGeometry()).getTop_width(), 1e-6);
		// A3 is no unit: the top of U5 keeps its own width unset
		assertEquals(0, ((MeshGeometry) u.get(4).getGeometry()).getTop_width());
	}
}
