package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * The tokens of the first FROM clause of a query after the FROM keyword, without whitespace and
 * comments: names, dots, commas and parentheses.
 */
final class SelectTokenizer implements BaseSQLTreeTraversalVisitor {

	private static String footprint = "$Revision$";

	private ObjectVector tokens = new ObjectVector();

	SelectTokenizer() {
	}

	void tokenize(SqlNode root, BaseExceptions exceptions) throws SQLException {

		tokens = new ObjectVector();

		SqlNode from = new NodeFinder().findFirstOfType(root, SqlNode.NODE_FROM_CLAUSE, exceptions);
		if (from == null) {
			return;
		}

		IterativeTraversal traverser = new IterativeTraversal();
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(from);

		// The first token is the FROM keyword
		if (tokens.size() > 0) {
			tokens.removeElementAt(0);
		}
	}

	int getTokenCount() {
		return tokens.size();
	}

	String getToken(int i) {
		return (String) tokens.elementAt(i);
	}

	@Override
	public boolean visit(SqlNode node, int level) throws SQLException {
		if (node.value != null && !SqlTreeParser.isBlank(node) && node.value.length() > 0) {
			tokens.add(node.value);
		}
		return true;
	}
}
