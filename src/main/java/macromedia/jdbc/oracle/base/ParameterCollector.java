/*
 * Gathers the NODE_PARAMETER nodes of an SqlNode tree. collect runs an IterativeTraversal with
 * this object as its visitor, and visit appends each parameter node to markers in the order the
 * traversal reaches it.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * Collects the parameter marker nodes of a tree in the order of the text.
 */
final class ParameterCollector implements BaseSQLTreeTraversalVisitor {

	private static String footprint = "$Revision$";

	private ObjectVector markers;

	ParameterCollector() {
	}

	ObjectVector collect(SqlNode root, BaseExceptions exceptions) throws SQLException {

		// A fresh vector on each call, so reusing an instance never mixes in markers from an
		// earlier tree.
		markers = new ObjectVector();

		IterativeTraversal traverser = new IterativeTraversal();
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(root);

		return markers;
	}

	@Override
	public boolean visit(SqlNode node, int level) throws SQLException {
		if (node.type == SqlNode.NODE_PARAMETER) {
			markers.add(node);
		}
		return true;
	}
}
