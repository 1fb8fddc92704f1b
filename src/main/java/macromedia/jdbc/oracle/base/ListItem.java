package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * The items of a comma separated list in the parse tree: a select list, a column or value list,
 * SET assignments. An item is the run of nodes between two commas of the list, without the
 * whitespace and comments around it.
 */
public class ListItem {

	private static String footprint = "$Revision$";

	// The node whose children form the list
	SqlNode listNode;

	// One ObjectVector of top-level nodes per item
	ObjectVector items = new ObjectVector();

	BaseExceptions exceptions;

	/**
	 * Splits the children of the list node at its commas, stopping before the node stop (null
	 * to take all children).
	 */
	int split(SqlNode list, SqlNode stop) {

		listNode = list;
		items = new ObjectVector();

		if (list == null || list.firstChild == null || list.firstChild == stop) {
			return 0;
		}

		ObjectVector item = new ObjectVector();
		for (SqlNode n = list.firstChild; n != null && n != stop; n = n.nextSibling) {
			if (n.type == SqlNode.NODE_COMMA) {
				items.add(trim(item));
				item = new ObjectVector();
			} else {
				item.add(n);
			}
		}
		items.add(trim(item));

		return items.size();
	}

	private static ObjectVector trim(ObjectVector item) {
		while (item.size() > 0 && SqlTreeParser.isBlank((SqlNode) item.elementAt(0))) {
			item.removeElementAt(0);
		}
		while (item.size() > 0 && SqlTreeParser.isBlank((SqlNode) item.elementAt(item.size() - 1))) {
			item.removeElementAt(item.size() - 1);
		}
		return item;
	}

	/**
	 * Returns the text of each top-level node of item i (zero-based), or null when there is no
	 * such item.
	 */
	public ObjectVector getItem(int i) throws SQLException {

		if (i < 0 || i >= items.size()) {
			return null;
		}

		ObjectVector nodes = (ObjectVector) items.elementAt(i);
		ObjectVector strings = new ObjectVector();
		for (int j = 0; j < nodes.size(); j++) {
			SqlNode n = (SqlNode) nodes.elementAt(j);
			if (n.firstChild == null) {
				strings.add(n.value);
			} else {
				strings.add(new SqlTextBuilder().toSqlText(n, false, exceptions));
			}
		}
		return strings;
	}

	/**
	 * Returns all the nodes of item i (zero-based) in tree order, or null when there is no such
	 * item.
	 */
	public ObjectVector getItemValue(int i) throws SQLException {

		if (i < 0 || i >= items.size()) {
			return null;
		}

		ObjectVector nodes = (ObjectVector) items.elementAt(i);
		ObjectVector all = new ObjectVector();
		for (int j = 0; j < nodes.size(); j++) {
			addSubtree((SqlNode) nodes.elementAt(j), all);
		}
		return all;
	}

	private static void addSubtree(SqlNode n, ObjectVector into) {
		into.add(n);
		for (SqlNode c = n.firstChild; c != null; c = c.nextSibling) {
			addSubtree(c, into);
		}
	}

	/**
	 * Replaces the nodes of item i (zero-based) with the text.
	 */
	public void setItem(int i, String text, BaseExceptions exceptions) throws SQLException {

		if (i < 0 || i >= items.size()) {
			return;
		}

		ObjectVector nodes = (ObjectVector) items.elementAt(i);
		SqlNode replacement = new SqlNode(SqlNode.NODE_UNKNOWN, text);

		if (nodes.size() == 0) {
			return;
		}

		listNode.replaceChild((SqlNode) nodes.elementAt(0), (SqlNode) nodes.elementAt(nodes.size() - 1),
			replacement, exceptions);

		ObjectVector newItem = new ObjectVector();
		newItem.add(replacement);
		items.setElementAt(newItem, i);
	}
}
