package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Reports whether a non-empty statement follows a statement separator in the tree.
 */
final class SeparatedStatementDetector implements BaseSQLTreeTraversalVisitor {

	private static String footprint="$Revision$";

	// Result of last query

	private boolean found = false;

	// Set once a statement separator has been seen

	private boolean separatorSeen = false;

	private BaseExceptions exceptions;

	public SeparatedStatementDetector() { }

	// Walk tree until we isolate the separator, then walk to see if any
	// are subsequent non-empty statements

	public boolean hasTrailingStatement(
		SqlNode rawTree,
		BaseExceptions exceptions)
		throws SQLException {

		// Walk the tree without recursion, stopping at the first node
		// after a separator that is not whitespace, a comment or unknown.

		found = false;
		// Both flags are reset so the same detector can be used again.
		separatorSeen = false;

		IterativeTraversal traverser = new IterativeTraversal();

		this.exceptions = exceptions;
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(rawTree);

		return found;
	}

	@Override
	public boolean visit(
		SqlNode node, int level)
		throws SQLException {

		// Detect separators

		if (node.type == SqlNode.NODE_STATEMENT_SEPARATOR) {
			separatorSeen = true;
		} else if (separatorSeen
			&& node.type != SqlNode.NODE_WHITESPACE
			&& node.type != SqlNode.NODE_COMMENT
			&& node.type != SqlNode.NODE_UNKNOWN) {
			found = true;
			// Returning false stops the traversal at the first real node after the separator.
			return false;
		}

		return true;
	}

}
