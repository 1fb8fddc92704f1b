package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

// Finds the first node of the indicated type.
public class NodeFinder implements BaseSQLTreeTraversalVisitor { 

    private static String footprint = "$Revision$";

    int targetType;
	SqlNode foundNode;

	private macromedia.jdbc.oracle.util.ObjectVector collectedNodes;
	
	/**
	 * Returns the first node of nodeType in pre-order, or null when there is none; the root itself
	 * is checked as well.
	 */
	protected SqlNode findFirstOfType(
		SqlNode rawTree,
		int nodeType,
		BaseExceptions exceptions)
		throws SQLException {

		IterativeTraversal traverser = new IterativeTraversal();
		foundNode = null;
		targetType = nodeType;

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(rawTree);

		return foundNode;
	}

	// Returns false to stop the traversal if the node found, true otherwise.
    @Override
	public boolean visit(
		SqlNode sqlNode,
		int nodeLevel)
		throws SQLException {

        // we have not found the node, which matches.
        // hence return true
        if (sqlNode.type != targetType) {
            return true;
        }
        // found the node
        foundNode = sqlNode;
        return false;


    }
}
