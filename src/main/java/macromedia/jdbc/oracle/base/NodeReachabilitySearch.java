package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Tells whether a node lies in the subtree of another.
 */
final class NodeReachabilitySearch implements BaseSQLTreeTraversalVisitor {

	private static String footprint = "$Revision$";

	private SqlNode target;
	private boolean found;

	NodeReachabilitySearch() {
	}

	/**
	 * True when target is the start node or one of its descendants.
	 */
	boolean reaches(SqlNode from, SqlNode target, BaseExceptions exceptions) throws SQLException {

		this.target = target;
		found = false;

		IterativeTraversal traverser = new IterativeTraversal();
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(from);

		return found;
	}

	@Override
	public boolean visit(SqlNode node, int level) throws SQLException {
		if (node == target) {
			found = true;
			return false;
		}
		return true;
	}
}
