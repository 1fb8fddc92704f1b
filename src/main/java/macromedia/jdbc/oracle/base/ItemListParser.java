package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * The items of a list that is not in parentheses: the select list (NODE_SELECT_LIST, the first
 * below the node given) or the SET assignments of an UPDATE (NODE_LIST_PART).
 */
public class ItemListParser extends ListItem {

	private static String footprint = "$Revision$";

	public ItemListParser() {
	}

	private SqlNode findList(SqlNode node, BaseExceptions exceptions) throws SQLException {
		if (node == null) {
			return null;
		}
		if (node.type == SqlNode.NODE_SELECT_LIST || node.type == SqlNode.NODE_LIST_PART) {
			return node;
		}
		return new NodeFinder().findFirstOfType(node, SqlNode.NODE_SELECT_LIST, exceptions);
	}

	/**
	 * Returns the number of items of the list.
	 */
	public int parseItems(SqlNode node, BaseExceptions exceptions) throws SQLException {
		this.exceptions = exceptions;
		return split(findList(node, exceptions), null);
	}

	/**
	 * Replaces all items of the list with the text.
	 */
	public void replaceItems(SqlNode node, String text, BaseExceptions exceptions) throws SQLException {
		this.exceptions = exceptions;
		SqlNode list = findList(node, exceptions);
		if (list != null) {
			list.removeChildren();
			list.appendChild(new SqlNode(SqlNode.NODE_UNKNOWN, " " + text + " "));
		}
	}
}
