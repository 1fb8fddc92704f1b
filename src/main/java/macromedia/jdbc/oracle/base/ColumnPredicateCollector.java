package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Collects every parameter marker in a statement tree and, for each one, builds SQL strings from
 * the other operands of the predicate that holds it.
 */
final class ColumnPredicateCollector implements BaseSQLTreeTraversalVisitor {
	
	
	private static String footprint="$Revision$";

	
	private macromedia.jdbc.oracle.util.ObjectVector matchedNodes;

	
	private BaseExceptions exceptions;

	
	ColumnPredicateCollector() {
		matchedNodes = new macromedia.jdbc.oracle.util.ObjectVector();
	}

	
    /**
     * Returns one string vector per parameter marker, in traversal order, or null when any
     * marker's predicate cannot be processed or an SQLException is thrown; callers treat null as
     * "feature off".
     */
    macromedia.jdbc.oracle.util.ObjectVector collectColumnStrings(
		SqlNode rawTree,
		BaseExceptions exceptions) {

		// If any exception occurs within this method, just abort

		try {
		// Needed by traversal visitor

			this.exceptions = exceptions;

		// Find all the parameter markers

            RecursiveTraversal traverser = new RecursiveTraversal();
			traverser.setExceptions(exceptions);
			traverser.setVisitor(this);
			// The recursive traversal visits children before their parent, so markers are gathered
			// in post-order.
			traverser.traverseChildren(rawTree);

		// Create result object

            macromedia.jdbc.oracle.util.ObjectVector collectionsForAllColumns = new macromedia.jdbc.oracle.util.ObjectVector();

			// Process each parameter marker

			boolean everythingOK = true;
			// Only matchedNodes from this traversal are read; the vector is never cleared, so a
			// second call on the same instance would also process the earlier markers.
			int nodeCount = matchedNodes.size();

			for (int scan = 0; scan < nodeCount && everythingOK; ++scan) {

				// Make a result collection for this parameter marker

                macromedia.jdbc.oracle.util.ObjectVector strings4Column = new macromedia.jdbc.oracle.util.ObjectVector();
				// The slot is added before any work, so the result index still matches the marker
				// index even when a predicate yields no strings.
				collectionsForAllColumns.add(strings4Column);

				SqlNode columnNode = (SqlNode)matchedNodes.get(scan);

				// Travel to the condition end node for this parameter marker

                SqlNode workNode = columnNode;
				// Climbs from the marker until it reaches the enclosing condition-end node; its
				// first child tells which predicate kind holds the marker.
				int workNodeType = SqlNode.NODE_UNKNOWN;

				do {
					workNode = workNode.getParent();
					if (workNode != null)
						workNodeType = workNode.type;
				} while (workNode != null
					&& workNodeType != SqlNode.NODE_CONDITION_END);

				// If the condition end node was not found, the tree is not
				// well-formed. This should not prevent execution of
				// statements so just give up on the feature.

				if (workNode == null) {
					// Any marker with no condition-end ancestor aborts the whole result; the loop
					// stops and null is returned.
					everythingOK = false;
					continue;
				}

				// Find out what kind of predicate the parameter marker is in

				workNode = workNode.getFirstChild();

				// Predicate kinds not listed fall through to default and leave an empty vector for
				// this marker.
				switch (workNode.type) {

				case SqlNode.NODE_BETWEEN_PREDICATE :
					// Travel to the comparison node above the parameter marker

					workNode = columnNode;

					// Assumes a comparison node always lies above the marker; a null parent here
					// throws NullPointerException, which the SQLException handler does not catch.
					do {
						workNode = workNode.getParent();
					} while (workNode.type != SqlNode.NODE_COMPARISON_OP);

					// Of the three operands (value, lower bound, upper bound)
					// use the two that do not hold the parameter marker.

					boolean doFirst = false;
					boolean doSecond = false;
					boolean doThird = false;

					// The comparison node's position among its siblings shows which of the three
					// operands holds the marker; the other two are used.
					if (workNode.getNextSibling() == null) {
						doFirst = true;
						doSecond = true;
					} else if (workNode == workNode.getParent().getFirstChild()) {
						doSecond = true;
						doThird = true;
					} else {
						doFirst = true;
						doThird = true;
					}

					SqlNode predicateNode = workNode.getParent();

					if (doFirst) {
						String operandSql = nodeToSql(predicateNode.getFirstChild());
						if (operandSql != null) {
							strings4Column.add(operandSql);
						}
					}

					if (doSecond) {
						String operandSql = null;
						// The lower bound sits two siblings after the first child; one more step
						// is taken when whitespace is in the way.
						SqlNode operandNode = predicateNode.getFirstChild().getNextSibling().getNextSibling();
						if (operandNode.type != SqlNode.NODE_COMPARISON_OP) {
							operandNode = operandNode.getNextSibling();
						}
						if (operandNode.type == SqlNode.NODE_COMPARISON_OP) {
							operandSql = nodeToSql(operandNode);
						}
						if (operandSql != null) {
							strings4Column.add(operandSql);
						}
					}

					if (doThird) {
						String operandSql = null;
						SqlNode operandNode = predicateNode.getFirstChild().getNextSibling().getNextSibling().getNextSibling();

						// Step over the "and" keyword
						if (operandNode.value == null || !operandNode.value.equalsIgnoreCase("and")) {
							operandNode = operandNode.getNextSibling();
						}
						operandNode = operandNode.getNextSibling();
						if (operandNode.type == SqlNode.NODE_COMPARISON_OP) {
							operandSql = nodeToSql(operandNode);
						}
						if (operandSql != null) {
							strings4Column.add(operandSql);
						}
					}
					break;

				case SqlNode.NODE_IS_NULL_PREDICATE :
					// Return a string that is SELECT <other operand>
					// that is, get the string for the other operand
					// and pre-pend the select.

					// Travel to the comparison node above the parameter marker

					workNode = columnNode;

					do {
						workNode = workNode.getParent();
					} while (workNode.type
						!= SqlNode.NODE_COMPARISON_OP);

					// If the comparison node is the last child, the other
					// operand is the first child of its parent; otherwise
					// it is two siblings further on.

					SqlNode totalSql;
					// When the comparison node is the last child, the tested operand is the
					// parent's first child; otherwise it is two siblings further on.
					if (workNode.getNextSibling() == null) {
						totalSql = workNode.getParent().getFirstChild();
					} else {
						totalSql = workNode.getNextSibling().getNextSibling();
					}

					String andBit = nodeToSql(totalSql);
					// Unlike the other predicates, a null here aborts the whole collection.
					if (andBit == null) {
						everythingOK = false;
						break;
					}

					strings4Column.add(andBit);
					break;

				case SqlNode.NODE_IN_PREDICATE :

					// When the parameter marker is not the left operand, the
					// left operand is used. Then the first member of the
					// value list that converts without parameter markers
					// is used.

					SqlNode nodeUnderTest  = workNode;
					// True when the marker is not the left operand, so the left operand itself is
					// added.
					boolean predicateEval = false;
					boolean returnVal = false;
                    String returnPredString = "";

			    	// Travel to the comparison node above the parameter marker

					workNode = columnNode;

					do {
						workNode = workNode.getParent();
					} while (workNode.type != SqlNode.NODE_COMPARISON_OP);

					// If the comparison node is followed by "in" or "not"
					// then the parameter marker is the left operand
    
                    if (workNode.getNextSibling() != null &&
                        (workNode.getNextSibling().value.equalsIgnoreCase("in") ||
                        workNode.getNextSibling().value.equalsIgnoreCase("not")))
					     predicateEval = false;
					else
						predicateEval = true;

					if (predicateEval == true) { 
						returnPredString = nodeToSql(nodeUnderTest.getFirstChild());
					    // Candidates that still contain '?' are dropped because they would need
					    // their own parameter values.
					    if (returnPredString != null &&  returnPredString.indexOf('?') == -1){
					    	strings4Column.add(returnPredString);
					    }
					}
					if (returnVal == false) {

					// Step over the left operand, the optional "not" and
					// the "in" keyword to reach the value list
					
                        nodeUnderTest = nodeUnderTest.getFirstChild(); 
                        // Assumes the sibling after the left operand carries a value ("in" or
                        // "not"); a null value throws NullPointerException.
                        if (nodeUnderTest.getNextSibling().value.equalsIgnoreCase("not")) { 
                               	nodeUnderTest = nodeUnderTest.getNextSibling().getNextSibling().getNextSibling();
                        }
                        else {
                               	nodeUnderTest = nodeUnderTest.getNextSibling().getNextSibling();
                        }
                         // Go through the members of the list, skipping commas,
				        // until one converts without parameter markers

                        nodeUnderTest = nodeUnderTest.getFirstChild(); // First child of the list
                        nodeUnderTest = nodeUnderTest.getNextSibling(); // Move to the first set member
				        // Stops at the first usable member, so at most one list value is added;
				        // the last node, taken to be the closing parenthesis, is never tried.
				        while (nodeUnderTest.getNextSibling() != null && returnVal == false) {

                            if (nodeUnderTest.type != SqlNode.NODE_COMMA) {
						        returnPredString = nodeToSql(nodeUnderTest);
						        if (returnPredString != null && returnPredString.indexOf('?') == -1) {
                                    returnVal = true;
                                    strings4Column.add(returnPredString);
                                }
					         }
        				    nodeUnderTest = nodeUnderTest.getNextSibling();
			       		}
					}

					break;
				case SqlNode.NODE_LIKE_PREDICATE :

					// Return a string that is SELECT <pattern operand>
					// that is, get the string for the pattern operand
					// and pre-pend the select.

					// Marker string for like predicates

					strings4Column.add("charish");

					// Travel to the comparison node above the parameter marker

					workNode = columnNode;

					do {
						workNode = workNode.getParent();
					} while (workNode.type != SqlNode.NODE_COMPARISON_OP);

					// If the comparison node is followed by "like" or "not"
					// then the operand to be substituted is to the right
					// of the keyword(s), else it is the parent's first child

                    if (workNode.getNextSibling() != null &&
                        (workNode.getNextSibling().value.equalsIgnoreCase("like") ||
                        workNode.getNextSibling().value.equalsIgnoreCase("not"))){
                        if (workNode.getNextSibling().value.equalsIgnoreCase("not"))
                    		totalSql = workNode.getNextSibling().getNextSibling().getNextSibling();
                        else         
                    		totalSql = workNode.getNextSibling().getNextSibling();
                    }
                    else
						totalSql = workNode.getParent().getFirstChild();

					andBit = nodeToSql(totalSql);

					if (andBit != null)
						strings4Column.add(andBit);
					break;

				default :
					break;
				}
			}

			// Error check

			if (!everythingOK) {
				return null;
			} else
				return collectionsForAllColumns;

			// Something blew up along the way, just turn off the feature

		} catch (SQLException sqle) {
			return null;
		}
	}

	
	/**
	 * Builds "select <operand> " followed by the enclosing select's text from its third
	 * query-expression child on; returns null if there is no enclosing select or on SQLException.
	 */
	private String nodeToSql(SqlNode subtree) {

		try {
			// Output buffer

			StringBuilder outputBuf;

			// Check for the special case: the operand is a parenthesized
			// query expression, so we have to look down 2 levels for it.
			// For example: (select * from x)

			SqlNode targetNode = subtree.getFirstChild();

			// A parenthesized subquery operand is rendered on its own, with its where clause
			// replaced by an always-false one.
			if (targetNode.type == SqlNode.NODE_PAREN_ROOT) {

				targetNode = targetNode.getFirstChild().getFirstChild();

				if (targetNode != null
					&& targetNode.type == SqlNode.NODE_QUERY_EXP) {

					// Build the query text with an always-false where clause

					SqlTextBuilder textBuilder = new SqlTextBuilder();
					return textBuilder.toSqlString(targetNode, exceptions);
				}
			} // Check for paren_root

			// Create output buffer

			outputBuf = new StringBuilder("select ");

			// Append the text of the operand itself

			SqlTextBuilder textBuilder = new SqlTextBuilder();
			outputBuf.append(
				textBuilder.toSqlText(
					subtree,
					false,
					exceptions));
			outputBuf.append(' ');

			// Walk back to the enclosing select statement

			do {
				// Climbs ancestors only; an operand outside any select statement gives null.
				subtree = subtree.getParent();
			} while (subtree != null && subtree.type != SqlNode.NODE_SELECT_STATEMENT);

			// No enclosing select statement, return null

			if (subtree == null) {
				return null;
			}

			// Append the part of the select statement two siblings past
			// the start of its query expression

			targetNode = subtree.getFirstChild().getFirstChild();

			// Example: for "select a from t where a = ?", the result is "select a " + the text
			// from the from clause on.
			outputBuf.append(
				textBuilder.toSqlText(
					targetNode.getNextSibling().getNextSibling(),
					false,
					exceptions));

			return outputBuf.toString();

			// Something broke along the way, return null

		} catch (SQLException sqle) {
			return null;
		}

	}

	
	@Override
	public boolean visit(
		SqlNode sqlNode, int nodeLevel) throws SQLException {

		// Collect NODE_PARAMETER nodes for further processing

		if (sqlNode != null
			&& sqlNode.type == SqlNode.NODE_PARAMETER) {
			matchedNodes.add(sqlNode);
		}
		// Always returns true so that every node in the tree is visited.
		return true;
	}
}
