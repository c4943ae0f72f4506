/*
 * Tree of dated nodes that yields a snapshot per date: getTreeForDate copies the root through
 * MTGDatedArchiNode.copyDescendantsForDate into a new plain ArchiTree, or gives null when the root
 * is dated after the requested date.
 */
package jeeb.lib.formats;

import java.util.Date;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;

public class MTGDatedArchiTree extends ArchiTree {
	public ArchiTree getTreeForDate(Date date) throws Exception {
		if( ((MTGDatedArchiNode) getRoot()).getCurrentDate().before(date)  || ((MTGDatedArchiNode) getRoot()).getCurrentDate().equals(date)  ) {
			ArchiTree copyTree = new ArchiTree();
			ArchiNode copiedRoot = ((MTGDatedArchiNode) getRoot()).copyDescendantsForDate(date);
			copyTree.setRoot(copiedRoot);
			return copyTree;
		}
		else
			return null;
	}

	/**
	 * Set the root node of the tree.
	 *
	 * @param root the root node
	 */
	@Override
	public void setRoot(ArchiNode root) {
		// Other roots are refused with a message on standard error and no exception, so the cast
		// in getTreeForDate always finds a dated root.
		if( root instanceof MTGDatedArchiNode)
			super.setRoot(root);
		else
			System.err.println("Error : Node must be DatedArchiNode");
	}

}
