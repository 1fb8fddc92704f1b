package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Counts the items of a parenthesized list: the node itself when it is a parenthesis group,
 * otherwise the first group below it (the columns of a CREATE TABLE).
 */
public class ItemCounter extends ListItem {

	private static String footprint = "$Revision$";

	public ItemCounter() {
	}

	/**
	 * Returns the number of items in the list, 0 when there is none.
	 */
	public int countItems(SqlNode node, BaseExceptions exceptions) throws SQLException {

		this.exceptions = exceptions;

		if (node == null) {
			return split(null, null);
		}

		SqlNode group = node;
		if (group.type != SqlNode.NODE_PAREN_ROOT) {
			group = new NodeFinder().findFirstOfType(node, SqlNode.NODE_PAREN_ROOT, exceptions);
		}
		if (group == null) {
			return split(null, null);
		}

		// The closing parenthesis is the group's last child

		SqlNode last = group.firstChild;
		while (last != null && last.nextSibling != null) {
			last = last.nextSibling;
		}
		SqlNode stop = (last != null && ")".equals(last.value)) ? last : null;

		return split(group, stop);
	}
}
