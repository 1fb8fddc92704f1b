package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

/**
 * Visitor called by the tree walkers for each node of an SQL parse tree.
 */
public interface BaseSQLTreeTraversalVisitor {

    /**
     * Visits one node.
     *
     * @param node the node
     * @param level the depth of the node, the start node being 0
     * @return false to stop the walk
     */
    boolean visit(SqlNode node, int level) throws SQLException;
}
