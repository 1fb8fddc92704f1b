/*
 * Walks over SqlNode trees share this base: it holds the visitor, the current depth and the
 * exceptions handle, and visitNode is the single point where a traversal hands a node and its
 * depth to the visitor. IterativeTraversal and RecursiveTraversal move through the first-child and
 * sibling links, maintain level and call visitNode for each node. Their loops stop as soon as
 * visitNode returns false. The visitor must be set before the walk starts; with no visitor, each
 * node is printed to standard output instead.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

public class TreeTraversal {

	
	private static String footprint="$Revision$";

	// Tree walker follows the Visitor pattern. The client sets the visitor,
	// and tree traversal calls the visitor's visit() method for every node it visits.

	private BaseSQLTreeTraversalVisitor visitor;

	/**
	 * Starts at -1 because RecursiveTraversal increments it on entry, so the root's children are
	 * visited at depth 0 and the final decrement brings it back to -1. IterativeTraversal
	 * overwrites it with 0 before its loop.
	 */
	int level = -1;

	// Handle to exceptions class
	BaseExceptions exceptions;

	// Caller can set a visitor and exceptions instance object
	
	public void setVisitor(BaseSQLTreeTraversalVisitor visitor) {
		this.visitor = visitor;
	}

	
	public void setExceptions(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public boolean visitNode(
		SqlNode sqlNode,
		int nodeLevel)
		throws SQLException {

		// Defaults to true so that, in the printing mode, the traversal always runs over the whole
		// tree.
		boolean keepGoing = true;

		// Let the visitor do the work

		if (visitor != null) {
			// The visitor's answer is passed straight back to the traversal loop, so returning
			// false ends the whole walk, not just the current branch.
			keepGoing = visitor.visit(sqlNode, nodeLevel);
		}

		// Else print each visited node

		else {

			// Log tree level

			for (int i = 0; i < nodeLevel; ++i)
				System.out.print("     ");

			// Only the listed types get a name; others such as NODE_COMMENT, NODE_SELECT_LIST or
			// the predicate types fall to the default label.
			switch (sqlNode.type) {
				case SqlNode.NODE_ROOT :
					System.out.print("NODE_ROOT - ");
					break;
				case SqlNode.NODE_STATEMENT_ROOT :
					System.out.print("NODE_STATEMENT_ROOT - ");
					break;
				case SqlNode.NODE_SELECT_STATEMENT :
					System.out.print("NODE_SELECT_STATEMENT - ");
					break;
				case SqlNode.NODE_UNKNOWN_STATEMENT :
					System.out.print("NODE_UNKNOWN_STATEMENT - ");
					break;
				case SqlNode.NODE_PAREN_ROOT :
					System.out.print("NODE_PAREN_ROOT - ");
					break;
				case SqlNode.NODE_FROM_CLAUSE :
					System.out.print("NODE_FROM_CLAUSE - ");
					break;
				case SqlNode.NODE_WHERE_CLAUSE :
					System.out.print("NODE_WHERE_CLAUSE - ");
					break;
				case SqlNode.NODE_GROUPBY_CLAUSE :
					System.out.print("NODE_GROUPBY_CLAUSE - ");
					break;
				case SqlNode.NODE_SETOP_ROOT :
					System.out.print("NODE_SETOP_ROOT - ");
					break;
				case SqlNode.NODE_ORDERBY_CLAUSE :
					System.out.print("NODE_ORDERBY_CLAUSE - ");
					break;
				case SqlNode.NODE_HAVING_CLAUSE :
					System.out.print("NODE_HAVING_CLAUSE - ");
					break;
				case SqlNode.NODE_LIST_PART :
					System.out.print("NODE_LIST_PART - ");
					break;
				case SqlNode.NODE_STATEMENT_SEPARATOR :
					System.out.print("NODE_STATEMENT_SEPARATOR - ");
					break;
				case SqlNode.NODE_UNKNOWN :
					System.out.print("NODE_UNKNOWN - ");
					break;
				case SqlNode.NODE_PARAMETER :
					System.out.print("NODE_PARAMETER - ");
					break;
				case SqlNode.NODE_COMMA :
					System.out.print("NODE_COMMA - ");
					break;
				case SqlNode.NODE_WHITESPACE :
					System.out.print("NODE_WHITESPACE - ");
					break;
				case SqlNode.NODE_QUERY_EXP :
					System.out.print("NODE_QUERY_EXP - ");
					break;
				case SqlNode.NODE_TABLE_REFERENCE :
					System.out.print("NODE_TABLE_REFERENCE - ");
					break;
				case SqlNode.NODE_ESCAPE_PARAMETER :
					System.out.print("NODE_ESCAPE_PARAMETER - ");
					break;
				case SqlNode.NODE_TIME_ESCAPE :
					System.out.print("NODE_TIME_ESCAPE - ");
					break;
				case SqlNode.NODE_DATE_ESCAPE :
					System.out.print("NODE_DATE_ESCAPE - ");
					break;
				case SqlNode.NODE_TIMESTAMP_ESCAPE :
					System.out.print("NODE_TIMESTAMP_ESCAPE - ");
					break;
				case SqlNode.NODE_FUNCTION_ESCAPE :
					System.out.print("NODE_FUNCTION_ESCAPE - ");
					break;
				case SqlNode.NODE_CALL_PROCEDURE_ESCAPE :
					System.out.print("NODE_CALL_PROCEDURE_ESCAPE - ");
					break;
				case SqlNode.NODE_CALL_FUNCTION_ESCAPE :
					System.out.print("NODE_CALL_FUNCTION_ESCAPE - ");
					break;
				case SqlNode.NODE_OUTER_JOIN_ESCAPE :
					System.out.print("NODE_OUTER_JOIN_ESCAPE - ");
					break;
				case SqlNode.NODE_ESCAPE_ESCAPE :
					System.out.print("NODE_ESCAPE_ESCAPE - ");
					break;
				case SqlNode.NODE_NATIVE_ESCAPE :
					System.out.print("NODE_NATIVE_ESCAPE - ");
					break;
				case SqlNode.NODE_REFRESH_ESCAPE :
					System.out.print("NODE_REFRESH_ESCAPE - ");
					break;
				case SqlNode.NODE_SEARCH_CONDITION :
					System.out.print("NODE_SEARCH_CONDITION - ");
					break;

				case SqlNode.NODE_LEFT_OUTER_JOIN_OP :
					System.out.print("NODE_LEFT_OUTER_JOIN_OP - ");
					break;
				case SqlNode.NODE_RIGHT_OUTER_JOIN_OP :
					System.out.print("NODE_RIGHT_OUTER_JOIN_OP - ");
					break;
				case SqlNode.NODE_FULL_OUTER_JOIN_OP :
					System.out.print("NODE_FULL_OUTER_JOIN_OP - ");
					break;

				case SqlNode.NODE_INNER_JOIN_OP :
					System.out.print("NODE_INNER_JOIN_OP - ");
					break;
	
					
				case SqlNode.NODE_WITH_CLAUSE :
					System.out.print("NODE_WITH_CLAUSE - ");
					break;
				
				default :
					System.out.print("*** Uknown Node *** - ");
			}
			// Structural nodes often carry no text, so a null value is shown as NULL. For example,
			// a whitespace node at depth 2 prints ten spaces, "NODE_WHITESPACE - " and then its
			// text.
			if (sqlNode.value != null) {
				System.out.println(sqlNode.value);
			} else {
				System.out.println("NULL");
			}
		}

		return keepGoing;
	}
}
