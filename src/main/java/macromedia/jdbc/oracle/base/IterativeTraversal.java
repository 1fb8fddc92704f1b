package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Pre-order walk using parent and sibling links, with no stack; the visitor's false stops it at
 * once.
 */
public final class IterativeTraversal extends TreeTraversal {

	
	private static String footprint="$Revision$";

	// Set when the current node has no children to step down into.
	private boolean canDescend;

	// Constructor

	public IterativeTraversal() {

	}

	
	public boolean traverseIteratively(SqlNode sqlNode)
		throws SQLException {
			
		// In iterative mode, we call visit on each node but
		// follow the parent and sibling links instead of recursing.

		if (sqlNode == null) {
			return false;
		}

		// Initialize (assume root node is tree level = 0)

		level = 0;

		// Stick in the loop

		boolean readyToVisit = true;

		while (readyToVisit) {
			
			canDescend = true;

			// Allow the vistor to move along or stop the traversal

			if (visitNode(sqlNode, level)) {

				// We are about to step down.

				// First check to see if we can.

				if (sqlNode.getFirstChild() == null) {
					canDescend = false;
				} else {
					sqlNode = sqlNode.getFirstChild();
					++level;
				}

				if (!canDescend) {
					// Climbs until a node with a next sibling is found or the root level is
					// reached.
					while ((sqlNode.nextSibling == null) && level != 0) {
						sqlNode = sqlNode.parent;
						--level;
					}
					// Finished when we are climbing out of the root!

					sqlNode = sqlNode.nextSibling;
					// Back at level 0 means the root's subtree is finished, and siblings of the
					// starting node are not visited.
					if (level == 0) {
						readyToVisit = false;
					}

				}
			} else {
				// The visitor asked to stop
				readyToVisit = false;
			}
		}
		return false;
	}

}
