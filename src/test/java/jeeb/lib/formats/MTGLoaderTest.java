/*
 * Tests MTGLoader by writing small MTG texts into a temporary directory, loading them and walking
 * the resulting ArchiTree from the root through components, successors in complex and
 * ramifications. The mtg helper fixes the class table, with $, P, A and U at scales 0 to 3, so
 * each test varies only its features and rows. The tests cover how features are read, errors on a
 * missing file or a bad row, dated loads that give one tree per date, how rows find their parent
 * by column and relation, and the classes cached for attribute keys. One test runs the loader's
 * main and checks only what it prints.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;

class MTGLoaderTest {

	@TempDir
	Path dir;

	/** Writes an MTG file with the classes $ P A U, the given features and MTG rows. */
	private String mtg(String features, String... rows) throws Exception {
		String text = "CLASSES:\nSYMBOL\tSCALE\n$\t0\nP\t1\nA\t2\nU\t3\n\nFEATURES:\nNAME\tTYPE\n" + features
				+ "\nMTG:\n" + String.join("\n", rows) + "\n";
		Path file = Files.createTempFile(dir, "test", ".mtg");
		Files.writeString(file, text);
		return file.toString();
	}

	/**
	 * Goes down one scale, so three calls from the root reach U1 under P1 and A1.
	 */
	private static ArchiNode first(ArchiNode node) {
		return node.getFirstComponentElement();
	}

	@Test
	void mainPrintsEveryNodeOfRelai() {
		// The real System.out is restored in finally, so a failing main cannot leave later tests
		// printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MTGLoader.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// contains is used, so each fragment need only start a printed node, and further
		// attributes may follow it.
		for (String node : new String[] { "/P1 ", "/A1 ", "/U1 [Index=1, Leaves=2, Length=2.0, Observation=trunk base",
				"<U2 ", "<U3 [Index=3]", "<U4 [Index=4]", "<U5 ", "+A2 [Index=2]", "<A3 [Index=3, Relay=true]" })
			assertTrue(text.contains(node), node + " in\n" + text);
	}

	@Test
	void loadReadsLinksFeaturesAndPositions() throws Exception {
		// The blank second header column gives entity codes two columns, so "\t+A2/U1" sits in
		// column 1. "1,5" must read as 1.5, " a b " keeps its blanks, and XX, YY and ZZ give the
		// geometry's position.
		ArchiTree tree = new MTGLoader(mtg("Length\tREAL\nLeaves\tINT\nNote\tALPHA\nXX\tREAL\nYY\tREAL\nZZ\tREAL",
				"ENTITY-CODE\t\tLength\tLeaves\tNote\tXX\tYY\tZZ",
				"/P1/A1/U1\t\t1,5\t2\t a b \t1\t2\t3",
				"^<U2\t\t2.5",
				"^<<U4",
				"\t+A2/U1\t\t\tbranch")).load();
		ArchiNode u1 = first(first(first(tree.getRoot())));
		assertEquals(1.5, u1.get("Length"));
		assertEquals(2, u1.get("Leaves"));
		assertEquals(" a b ", u1.get("Note"));
		assertInstanceOf(MeshGeometry.class, u1.getGeometry());
		assertEquals(3f, u1.getGeometry().getPosition().z);
		assertEquals(2f, u1.getGeometry().getPosition().y);

		ArchiNode u2 = u1.getSuccessorInComplex();
		assertEquals(2.5, u2.get("Length"));
		// U2 has no XX, YY or ZZ values, so it gets no geometry.
		assertNull(u2.getGeometry());
		// "^<<U4" must add U3 between U2 and U4, and U3 takes Index 3.
		ArchiNode u3 = u2.getSuccessorInComplex();
		ArchiNode u4 = u3.getSuccessorInComplex();
		assertEquals(3, u3.get("Index"));
		assertEquals(4, u4.get("Index"));
		ArchiNode a2 = u4.getDirectRamifications().iterator().next();
		assertEquals("branch", first(a2).get("Note"));
		// getNode must return the same instance for each of these nodes, the implied U3 included.
		for (ArchiNode node : new ArchiNode[] { u1, u3, a2, first(a2) })
			assertSame(node, tree.getNode(node.getItemId()));
	}

	@Test
	void loadFailsOnMissingFileAndBadRow() throws Exception {
		Exception missing = assertThrows(Exception.class, () -> new MTGLoader("missing.mtg").load());
		assertEquals("MTG file not found : missing.mtg", missing.getMessage());

		String bad = mtg("Length\tREAL", "ENTITY-CODE\tLength", "/P1/A1/U1\t1", "^/+U2\t1");
		Exception parse = assertThrows(Exception.class, () -> new MTGLoader(bad).load());
		assertTrue(parse.getMessage().startsWith("Parse error at line : 14\n"), parse.getMessage());
	}

	@Test
	void datedLoadGivesOneSnapshotPerDate() throws Exception {
		// The second argument makes the load dated. The "*" row gives U1 a new Length at a later
		// date, and U2 appears only at that date.
		MTGLoader loader = new MTGLoader(mtg("Date\tDD/MM/YY\nLength\tREAL",
				"ENTITY-CODE\tDate\tLength",
				"/P1/A1/U1\t01/03/2010\t1.0",
				"*\t05/03/2010\t1,5",
				"^<U2\t05/03/2010\t2.0"), true);
		// load returns the tree of the earliest date, so U2 is absent and Length is still 1.0.
		ArchiNode early = first(first(first(loader.load().getRoot())));
		assertEquals(1.0, early.get("Length"));
		assertNull(early.getSuccessorInComplex());

		TreeMap<Date, ArchiTree> scenario = loader.getScenario();
		assertEquals(2, scenario.size());
		ArchiNode late = first(first(first(scenario.lastEntry().getValue().getRoot())));
		assertEquals(1.5, late.get("Length"));
		assertEquals(2.0, late.getSuccessorInComplex().get("Length"));
		assertEquals(1.0, first(first(first(scenario.firstEntry().getValue().getRoot()))).get("Length"));

		// rows without a date: the values are undated, the node is in every snapshot
		MTGLoader gaps = new MTGLoader(mtg("Date\tDD/MM/YY\nLength\tREAL", "ENTITY-CODE\tDate\tLength",
				"/P1/A1/U1\t01/03/2010\t1.0", "*\t\t1,5", "^<U2\t\t2.0"), true);
		assertNotNull(first(first(first(gaps.load().getRoot()))).getSuccessorInComplex());
		// Only one date appears in the rows, so there is one snapshot.
		assertEquals(1, gaps.getScenario().size());

		String undated = mtg("Length\tREAL", "ENTITY-CODE\tLength", "/P1\t1");
		Exception e = assertThrows(Exception.class, () -> new MTGLoader(undated, true).load());
		assertTrue(e.getMessage().contains("Dynamic MTG should have a Date feature"), e.getMessage());
	}

	@Test
	void rowsFindTheirParentByColumnAndRelation() throws Exception {
		ArchiTree tree = new MTGLoader(mtg("Length\tREAL",
				"ENTITY-CODE\t\tLength",
				"/P1/A1/U1",
				"^<U2",
				"\t+A2/U1",
				"^<U3",
				"\t^<U2",
				"^+A3")).load();
		ArchiNode a1 = first(first(tree.getRoot()));
		ArchiNode u2 = first(a1).getSuccessorInComplex();
		// "^<" in column 0 follows U2 of column 0, not U1 of the branch in column 1
		assertEquals(3, u2.getSuccessorInComplex().get("Index"));
		// "+" in column 1 hangs on the newest node of column 0, and is no relay
		ArchiNode a2 = u2.getDirectRamifications().iterator().next();
		assertNull(a2.get(ArchiNode.defaultRelayAttribute));
		assertEquals(2, first(a2).getSuccessorInComplex().get("Index"));
		// "^+" in the same column is a relay: a successor of the axis of the same scale
		ArchiNode a3 = a1.getSuccessorInComplex();
		assertEquals(3, a3.get("Index"));
		assertEquals(true, a3.get(ArchiNode.defaultRelayAttribute));
		assertTrue(a1.getDirectRamifications().isEmpty());
	}

	@Test
	void treeCacheRecordsAttributeKeysWithTheirClass() throws Exception {
		// Index and the relay flag are not declared as features, yet they must still be cached, as
		// Integer and Boolean. Date is cached as String.
		MTGLoader loader = new MTGLoader(mtg("Date\tDD/MM/YY\nLength\tREAL\nLeaves\tINT",
				"ENTITY-CODE\tDate\tLength\tLeaves", "/P1/A1/U1\t01/03/2010\t1.0\t3", "^+A2\t02/03/2010"), true);
		loader.load();
		Map<String, Class<?>> keys = loader.getArchiTree().getRoot().getCache().getAttributeKeys();
		assertEquals(Integer.class, keys.get("Index"));
		assertEquals(Double.class, keys.get("Length"));
		assertEquals(Integer.class, keys.get("Leaves"));
		assertEquals(String.class, keys.get("Date"));
		assertEquals(Boolean.class, keys.get(ArchiNode.defaultRelayAttribute));
	}
}
