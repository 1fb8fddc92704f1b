package macromedia.jdbc.oracle.base;

/**
 * The driver's global settings as a chain of nodes: the root, then the driver's name, then its
 * version (major.minor.servicePack from the driver's property table, oracle.properties), which
 * DriverInfo reads as the second sibling of the root.
 */
final class GlobalConfig
{
	private static String footprint = "$Revision$";

	/** The driver of this tree. */
	private static final String DRIVER = "Oracle";

	private static SqlNode root;

	static synchronized SqlNode getRoot()
	{
		if (root == null)
		{
			SqlNode node = new SqlNode(SqlNode.NODE_ROOT);
			node.appendSibling(new SqlNode(SqlNode.NODE_UNKNOWN, DRIVER));
			node.appendSibling(new SqlNode(SqlNode.NODE_UNKNOWN, BaseDatabaseMetaData.versionOf(DRIVER)));
			root = node;
		}
		return root;
	}
}
