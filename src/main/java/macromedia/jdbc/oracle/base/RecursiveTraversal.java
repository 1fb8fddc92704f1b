package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Post-order walk, each child's subtree before the child itself; the node passed in is never
 * visited.
 */
public final class RecursiveTraversal extends TreeTraversal {
	
	
	private static String footprint="$Revision$";

	public RecursiveTraversal() {

    }

	
	public boolean traverseChildren(SqlNode sqlNode) throws SQLException {
		
		boolean keepGoing = true;
		// level is one deeper for each recursion and starts at -1, so top-level children are
		// visited at level 0.
		level++;
		// keepGoing is always true here; a false returned from the visitor at any depth ends the
		// whole walk, since the result of the recursive call is passed up.
		if (sqlNode != null && keepGoing == true) {

			SqlNode childNode = sqlNode.getFirstChild();

			while (childNode != null && keepGoing == true) {

				// Traverse down the child tree first. This is the recursive
				// part of this traversal
                keepGoing = traverseChildren(childNode);

				// Then visit it

				keepGoing = keepGoing && visitNode(childNode, level);

                childNode = childNode.getNextSibling();
			}
		}
		level--;
		return keepGoing;
	}
}
