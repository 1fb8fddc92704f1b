package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.StringTokenizer;

import macromedia.jdbc.oracle.util.UtilStringStream;

/**
 * Rebuilds SQL text by concatenating node values in tree order, into a buffer or an output stream.
 */
public class SqlTextBuilder implements BaseSQLTreeTraversalVisitor {
    private static String footprint = "$Revision$";

	// The first flag limits the output to the leading keyword(s); the
	// second replaces the where clause with an always-false one.

	private boolean firstTokenOnly;
	private boolean emptyWhereMode;
	/**
	 * Level of the where clause being suppressed, or -1 when no clause is being skipped.
	 */
	int whereDepth = -1;

	// Generated SQL

	private StringBuilder sqlBuffer;
	private UtilStringStream outputStream;
	private macromedia.jdbc.oracle.util.ConversionContext outputContext;
	private BaseExceptions exceptions;

	public SqlTextBuilder() {
	  super();
	}

	public String toSqlText(
		SqlNode rawTree,
		boolean firstTokenOnly,
		BaseExceptions exceptions)
		throws SQLException {

		IterativeTraversal traverser = new IterativeTraversal();
		// Note that emptyWhereMode is not reset here; toSqlString clears it again when it
		// returns.
		this.firstTokenOnly = firstTokenOnly;

		// Traverse and build

		sqlBuffer = new StringBuilder();
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(rawTree);

		// Return only the leading keyword(s) when asked for them

		try {
			if (firstTokenOnly == true) {
				StringTokenizer stok =
					new StringTokenizer(sqlBuffer.toString(), " \t\n\r\f(");

				// Whitespace and "(" are delimiters, so "(select" still gives "SELECT..." as the
				// first token; CREATE takes the next word too, e.g. "create table".
				String firstToken = stok.nextToken();
				if (firstToken.toUpperCase().startsWith("SELECT"))
					firstToken = "select";
				else if (firstToken.toUpperCase().startsWith("CREATE"))
					firstToken = firstToken + " " + stok.nextToken();

				return firstToken;
			}
            return sqlBuffer.toString();

		} catch (Exception e) {
			// Covers, for example, NoSuchElementException when the text holds no token.
			throw exceptions.createByCode(6018);
		}
	}

	public void writeSql(
		SqlNode rawTree,
		UtilStringStream stream,
		macromedia.jdbc.oracle.util.ConversionContext context,
		BaseExceptions exceptions)
		throws SQLException {

		IterativeTraversal traverser = new IterativeTraversal();
		// sqlBuffer is cleared here, so visit writes to the stream instead.
		sqlBuffer = null;
		this.outputStream = stream;
		this.outputContext = context;
		this.exceptions = exceptions;

		// Traverse and build

		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseIteratively(rawTree);

	}

	public String toSqlString(
		SqlNode rawTree,
		BaseExceptions exceptions)
		throws SQLException {
		this.emptyWhereMode = true;
		try {
			return toSqlText(rawTree, false, exceptions);
		} finally {
			this.emptyWhereMode = false;
		}
	}

    @Override
    public boolean visit(
		SqlNode sqlNode,
		int nodeLevel)
		throws SQLException {

		// Writes " where 0 = 1 " in place of the first where clause and drops every node below it
		// until the traversal reaches a node at that level or above.
		if (emptyWhereMode) {
			if (sqlNode.type == SqlNode.NODE_WHERE_CLAUSE
				&& whereDepth == -1) {
				// mark where clause depth so don't build the where conditions

				String s = " where 0 = 1 ";
				if (sqlBuffer != null)
					sqlBuffer.append(s);
				else {
					try {
						outputStream.process(s, outputContext);
					} catch (Exception e) {
						// Translate anything that is not an SQLException
						if (e instanceof SQLException)
							throw (SQLException) e;
						throw exceptions.translate(e);
					}
				}
				whereDepth = nodeLevel;

			} else {
				if (whereDepth >= nodeLevel)
					whereDepth = -1;

				// Suppressed output goes only to sqlBuffer, so this mode needs the buffer path.
				if (whereDepth == -1 && sqlNode.value != null)
					sqlBuffer.append(sqlNode.value);
			}

		} else {
			if (sqlNode.value != null) {
				if (sqlBuffer != null)
					sqlBuffer.append(sqlNode.value);
				else {

					try {
						outputStream.process(sqlNode.value, outputContext);
					} catch (Exception e) {
						// Translate anything that is not an SQLException
						if (e instanceof SQLException)
							throw (SQLException) e;
						throw exceptions.translate(e);
					}
				}
			}
		}

		// Done when we find something that -doesn't- look like a create statement.
		// Whitespace, "create" and parentheses do not stop the traversal.

		return !firstTokenOnly
			|| sqlNode.value == null
			|| sqlNode.type == SqlNode.NODE_WHITESPACE
			|| sqlNode.value.equalsIgnoreCase("create")
			|| sqlNode.value.equalsIgnoreCase("(");
	}

}
