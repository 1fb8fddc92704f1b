package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * Names and group sizes of the parameter markers of a tree.
 */
final class ParameterNameParser implements BaseSQLTreeTraversalVisitor {

	private static String footprint = "$Revision$";

	// Nodes of the tree in text order
	private ObjectVector nodes;

	ParameterNameParser() {
	}

	private void collectNodes(SqlNode root, BaseExceptions exceptions) throws SQLException {
		nodes = new ObjectVector();
		IterativeTraversal traverser = new IterativeTraversal();
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(root);
	}

	/**
	 * Returns one entry per parameter marker, in text order: the name given to it in named
	 * notation (name => ?), or null. A quoted name keeps its quotes only when keepQuotes is true.
	 */
	List<String> collectNames(SqlNode root, boolean keepQuotes, BaseExceptions exceptions) throws SQLException {

		collectNodes(root, exceptions);
		List<String> names = new ArrayList<String>();

		for (int i = 0; i < nodes.size(); i++) {
			SqlNode node = (SqlNode) nodes.elementAt(i);
			if (node.type != SqlNode.NODE_PARAMETER) {
				continue;
			}

			// Look back over whitespace for "=>" and the name before it

			String name = null;
			int j = previous(i);
			if (j >= 0 && "=>".equals(((SqlNode) nodes.elementAt(j)).value)) {
				j = previous(j);
				if (j >= 0) {
					SqlNode n = (SqlNode) nodes.elementAt(j);
					if (n.type == SqlNode.NODE_UNKNOWN && n.value != null && n.value.length() > 0) {
						name = n.value;
						if (!keepQuotes && name.length() > 1 && name.charAt(0) == '"'
							&& name.charAt(name.length() - 1) == '"') {
							name = name.substring(1, name.length() - 1);
						}
					}
				}
			}
			names.add(name);
		}

		return names;
	}

	private int previous(int i) {
		for (i = i - 1; i >= 0; i--) {
			SqlNode n = (SqlNode) nodes.elementAt(i);
			if (!SqlTreeParser.isBlank(n)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns, for each parenthesis group in text order, the number of parameter markers
	 * directly in it (0 for a group without markers).
	 */
	List<Integer> collectLengths(SqlNode root, BaseExceptions exceptions) throws SQLException {

		collectNodes(root, exceptions);
		List<Integer> lengths = new ArrayList<Integer>();

		for (int i = 0; i < nodes.size(); i++) {
			SqlNode node = (SqlNode) nodes.elementAt(i);
			if (node.type != SqlNode.NODE_PAREN_ROOT) {
				continue;
			}
			int count = 0;
			for (SqlNode c = node.firstChild; c != null; c = c.nextSibling) {
				if (c.type == SqlNode.NODE_PARAMETER) {
					count++;
				}
			}
			lengths.add(Integer.valueOf(count));
		}

		return lengths;
	}

	@Override
	public boolean visit(SqlNode node, int level) throws SQLException {
		nodes.add(node);
		return true;
	}
}
