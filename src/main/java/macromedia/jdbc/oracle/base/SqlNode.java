package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * A tree node linked by parent, first child and next sibling, so child lists are singly linked and
 * appending walks to the end.
 */
public class SqlNode {

	private static final String footprint = "$Revision$";

	// Escapes

	static final int NODE_GENERIC_ESCAPE = 8192;
	static final int NODE_TIME_ESCAPE = 8193;
	static final int NODE_DATE_ESCAPE = 8194;
	static final int NODE_TIMESTAMP_ESCAPE = 8196;
	static final int NODE_FUNCTION_ESCAPE = 8200;
	static final int NODE_OUTER_JOIN_ESCAPE = 8208;
	static final int NODE_CALL_PROCEDURE_ESCAPE = 8209;
	static final int NODE_CALL_FUNCTION_ESCAPE = 8210;
	static final int NODE_ESCAPE_ESCAPE = 8212;
	static final int NODE_NATIVE_ESCAPE = 8213;
	static final int NODE_REFRESH_ESCAPE = 8214;

	// Tree control

	static final int NODE_ROOT = 1001;
	static final int NODE_STATEMENT_ROOT = 1002;

	// Queries

	static final int NODE_SELECT_STATEMENT = 1003;
	static final int NODE_SELECT_LIST = 1004;
	static final int NODE_OTHER_STATEMENT = 1005;
	static final int NODE_UNKNOWN_STATEMENT = 1006;
	static final int NODE_PAREN_ROOT = 1007;
	static final int NODE_FROM_CLAUSE = 1008;
	static final int NODE_WHERE_CLAUSE = 1009;
	static final int NODE_GROUPBY_CLAUSE = 1010;
	static final int NODE_SETOP_ROOT = 1011;
	static final int NODE_ORDERBY_CLAUSE = 1012;
	static final int NODE_HAVING_CLAUSE = 1013;

	// Generic

	static final int NODE_LIST_PART = 1014;

	// Parameter marker

	static final int NODE_PARAMETER = 1018;

	// Comma

	static final int NODE_COMMA = 1019;

	// Whitespace

	static final int NODE_WHITESPACE = 1020;

	// Comments

	static final int NODE_COMMENT = 1021;

	// Query expression

	static final int NODE_QUERY_EXP = 1022;

	// Table reference

	static final int NODE_TABLE_REFERENCE = 1023;

	// Escape format parameter

	static final int NODE_ESCAPE_PARAMETER = 1024;

	// Statement separator

	static final int NODE_STATEMENT_SEPARATOR = 1015;

	static final int NODE_UNKNOWN = 1016;

	// Outer join operator

	static final int NODE_LEFT_OUTER_JOIN_OP = 1035;
	static final int NODE_RIGHT_OUTER_JOIN_OP = 1036;
	static final int NODE_FULL_OUTER_JOIN_OP = 1037;

	// Search conditions

	static final int NODE_SEARCH_CONDITION = 1038;

	// Column lists and sub queries

	static final int NODE_COLUMN_LIST = 1039;
	static final int NODE_SUBQUERY = 1040;
	static final int NODE_OPERATOR = 1041;

	// Markers

	static final int NODE_CONDITION_END = 1042; // Marks end of condition

	// Node types for detailed predicate parts

	static final int NODE_IS_NULL_PREDICATE = 1043;
	static final int NODE_BETWEEN_PREDICATE = 1044;
	static final int NODE_IN_PREDICATE = 1045;
	static final int NODE_LIKE_PREDICATE = 1046;
	static final int NODE_COMPARISON_OP = 1047;
	static final int NODE_CONDITION = 1048;
	static final int NODE_INNER_JOIN_OP = 1049;

	static final int NODE_WITH_CLAUSE = 1050;
	

	// Node data

	int type;
	String value;
	SqlNode parent;
	SqlNode nextSibling;
	SqlNode firstChild;

	// Constructor

	SqlNode(int type) {
		this.type = type;
	}
	
	// Constructor
	
	SqlNode(int type,String s ) {
		this.type = type;
		this.value = s;
	}

	// Manages parent link

	public void setParent(SqlNode newParent) {
		parent = newParent;
	}

	public SqlNode getParent() {
		return parent;
	}

	// Add a new child to the first-child/sibling structure

	public void appendChild(SqlNode newNode) {
		if (newNode != null) {
			newNode.parent = this;
			if (firstChild == null) {
				firstChild = newNode;
			} else {
				SqlNode workNode = firstChild;
				while (workNode.nextSibling != null) {
					workNode = workNode.nextSibling;
				}
				workNode.nextSibling = newNode;
			}

			// now walk the next sibling list and set the parent of each
			SqlNode scanNode= newNode;
			while (scanNode.nextSibling != null) {
				scanNode = scanNode.nextSibling;
				scanNode.parent = this;
			}
		}
	}

    public void setNextSibling(SqlNode newNode) {
              nextSibling  = newNode;
    }
	
	public void appendSibling(SqlNode newNode) {
		if (newNode != null) {
			SqlNode workNode = this;
			while (workNode.nextSibling != null) {
				workNode = workNode.nextSibling;
			}
			workNode.nextSibling = newNode;
			// The appended node takes this node's parent; siblings already chained after it keep
			// theirs.
			newNode.parent = this.parent;
		}
	}

	public SqlNode getFirstChild() {
		return firstChild;
	}

	public SqlNode getNextSibling() {
		return nextSibling;
	}

	// Find the sibling before this one. If it comes right after a parent,
	// return the parent instead.

	public SqlNode getPreviousSibling() {

		// Nodes without a parent have no siblings:

		if (parent == null) {
			return null;
		}

		// Look for it

		SqlNode prevNode = null;
		SqlNode curNode = parent.firstChild;
		// Assumes this node is in its parent's child list; otherwise the walk ends in
		// NullPointerException.
		while (curNode != this) {
			prevNode = curNode;
			curNode = curNode.nextSibling;
		}

		// Return parent if no previous sibling:

		if (prevNode == null) {
			prevNode = parent;
		}

		// What did we get?

		return prevNode;

	}

	public void removeChildren() {

		if (firstChild != null) {

			SqlNode scanNode = firstChild;
			// Children are unlinked from this node but keep their sibling links to each other.
			firstChild = null;

			while (scanNode != null) {
				scanNode.parent = null;
				scanNode = scanNode.nextSibling;
			}
		}
	}

	public void setFirstChild(SqlNode newChild) {
		firstChild = newChild;
		newChild.parent = this;
	}

	// Replaces the old node with the new node. The new node becomes part
	// of the tree at the same location as the old node was, and the old
	// node is orphaned.
	//
	// Parameters
	//
	// oldNode - the first node being replaced
	// copyScopeNode - the last node being replaced, or a node inside it
	// theNewNode - the replacing node
	//

	public void replaceChild(
		SqlNode oldNode,
		SqlNode copyScopeNode,
		SqlNode theNewNode,
		BaseExceptions exceptions)
		throws SQLException {

		// Get parent, look for the old node

		SqlNode parentNode = oldNode.getParent();

		// If it's the first child then the new parent is easy

		if (parentNode.firstChild == oldNode) {
			parentNode.firstChild = theNewNode;
			theNewNode.parent = parentNode;
		} else {
			// Else find the sibling just before

			SqlNode prevNode = parentNode.firstChild;
			while (prevNode.nextSibling != oldNode) {
				prevNode = prevNode.nextSibling;
			}
			prevNode.nextSibling = theNewNode;
			theNewNode.parent = prevNode.parent;
		}

		// Walk the siblings from the old node to the one that is or
		// contains copyScopeNode.

		SqlNode scopeNode = oldNode;
		while (!reachesNode(scopeNode,copyScopeNode,exceptions)) {
			scopeNode = scopeNode.nextSibling;
		}

		// Link the new node to the sibling after the replaced nodes

		theNewNode.nextSibling = scopeNode.nextSibling;

	}

	/**
	 * True when targetNode is searchNode itself or lies in its subtree.
	 */
	private boolean reachesNode(
		SqlNode searchNode,
		SqlNode targetNode,
		BaseExceptions exceptions)
		throws SQLException {

		// Finished when node is found

		if (searchNode == targetNode) {
			return true;
		}

		// Otherwise search the subtree

		NodeReachabilitySearch reachesSearch = new NodeReachabilitySearch();
		return reachesSearch.reaches(searchNode,
				targetNode,
				exceptions);

	}

}
