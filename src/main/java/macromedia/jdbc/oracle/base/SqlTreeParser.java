package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.Locale;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * Builds the SqlNode tree of an SQL text.
 *
 * The root (NODE_ROOT) holds one NODE_STATEMENT_ROOT per statement, the ';' between statements
 * (NODE_STATEMENT_SEPARATOR) and the whitespace and comments around them. Every token becomes a
 * node whose value is its text, so the values in tree order give the text back. A parenthesis
 * group is a NODE_PAREN_ROOT whose value is "(" and whose last child is the ")"; a JDBC escape
 * is a node of the escape's type whose children run from "{" to "}". A SELECT is split into its
 * query expressions and their clauses; INSERT, UPDATE and DELETE hand their column, value,
 * assignment and condition nodes to the statement.
 */
public class SqlTreeParser {

	private static String footprint = "$Revision$";

	/** Set when a JDBC escape was found. */
	public boolean foundEscape;

	/**
	 * With OPT_BIT_16, the table references of the outermost FROM clauses, each an
	 * Object[]{name node, alias node or null}; the name node's children are the name parts and
	 * dots. Null without that option.
	 */
	public ObjectVector pairs;

	// Closers of a run of tokens

	private static final int CLOSE_NONE = 0;
	private static final int CLOSE_STATEMENT = 1;
	private static final int CLOSE_PAREN = 2;
	private static final int CLOSE_ESCAPE = 3;

	// Words that cannot be the alias of a table

	private static final String[] NOT_ALIAS = { "where", "group", "having", "order", "union",
		"intersect", "minus", "except", "join", "inner", "left", "right", "full", "outer", "cross",
		"natural", "on", "using", "connect", "start", "for", "fetch", "offset", "partition",
		"sample", "model", "window", "pivot", "unpivot", "as" };

	// Words that end a clause after the FROM clause without starting one of the known clauses

	private static final String[] CLAUSE_END = { "connect", "start", "for", "fetch", "offset",
		"model", "window" };

	private PlatformInfo platform;
	private int flags;
	private boolean readOnly;
	private SqlStatement statement;
	private BaseExceptions exceptions;

	private ObjectVector tokens;
	private int next;
	private int escapeDepth;
	private char identifierQuote;

	// The token that ended the last run, or null at the end of the text
	private SqlNode closerNode;

	private boolean conditionSet;

	public SqlTreeParser(PlatformInfo platform, int flags, boolean readOnly) {
		this.platform = platform;
		this.flags = flags;
		this.readOnly = readOnly;
	}

	/**
	 * Sets the statement that receives the column, value, assignment and condition nodes.
	 */
	public void setStatement(SqlStatement statement, BaseExceptions exceptions) {
		this.statement = statement;
		this.exceptions = exceptions;
	}

	/**
	 * Parses the text.
	 *
	 * @param sql the SQL text
	 * @param quote the quote of identifiers; literals are in single quotes
	 * @return the root node
	 */
	public SqlNode parse(String sql, char quote) throws SQLException {

		Tokenizer tokenizer = new Tokenizer();
		tokenizer.tokenize(sql, '\'', quote);

		tokens = new ObjectVector();
		for (SqlToken t = tokenizer.nextToken(); t.type != Tokenizer.TOKEN_END; t = tokenizer.nextToken()) {
			tokens.add(t);
		}

		next = 0;
		escapeDepth = 0;
		identifierQuote = quote;
		foundEscape = false;
		conditionSet = false;
		pairs = ((flags & SqlStatement.OPT_BIT_16) != 0) ? new ObjectVector() : null;

		SqlNode root = new SqlNode(SqlNode.NODE_ROOT);
		boolean first = true;

		while (next < tokens.size()) {

			// Whitespace and comments between statements stay at the root

			while (next < tokens.size() && isBlankToken(token(next))) {
				root.appendChild(leaf(token(next++)));
			}
			if (next >= tokens.size()) {
				break;
			}

			// A PL/SQL block or a CREATE runs to the end: its ';' are its own

			ObjectVector items = readItems(isBlock() ? CLOSE_NONE : CLOSE_STATEMENT);
			SqlNode closer = closerNode;

			if (items.size() > 0) {
				SqlNode statementRoot = new SqlNode(SqlNode.NODE_STATEMENT_ROOT);
				statementRoot.appendChild(buildStatement(items, first));
				root.appendChild(statementRoot);
				first = false;
			}

			if (closer != null) {
				closer.type = SqlNode.NODE_STATEMENT_SEPARATOR;
				root.appendChild(closer);
			}
		}

		return root;
	}

	// ---------------------------------------------------------------------------------------
	// Tokens to nodes
	// ---------------------------------------------------------------------------------------

	private SqlToken token(int i) {
		return (SqlToken) tokens.elementAt(i);
	}

	private static boolean isBlankToken(SqlToken t) {
		return t.type == Tokenizer.TOKEN_WHITESPACE || t.type == Tokenizer.TOKEN_COMMENT;
	}

	private SqlNode leaf(SqlToken t) {
		int type;
		switch (t.type) {
			case Tokenizer.TOKEN_WHITESPACE :
				type = SqlNode.NODE_WHITESPACE;
				break;
			case Tokenizer.TOKEN_COMMENT :
				type = SqlNode.NODE_COMMENT;
				break;
			case Tokenizer.TOKEN_PARAMETER :
				type = ((flags & SqlStatement.OPT_BIT_1) != 0) ? SqlNode.NODE_PARAMETER : SqlNode.NODE_UNKNOWN;
				break;
			default :
				type = ",".equals(t.value) ? SqlNode.NODE_COMMA : SqlNode.NODE_UNKNOWN;
		}
		return new SqlNode(type, t.value);
	}

	/**
	 * Index of the first token at or after i that is not whitespace or a comment, or -1.
	 */
	private int significant(int i) {
		while (i < tokens.size() && isBlankToken(token(i))) {
			i++;
		}
		return (i < tokens.size()) ? i : -1;
	}

	private boolean isBlock() {
		int i = significant(next);
		if (i == -1 || token(i).type != Tokenizer.TOKEN_WORD) {
			return false;
		}
		String word = token(i).value;
		return word.equalsIgnoreCase("begin") || word.equalsIgnoreCase("declare")
			|| word.equalsIgnoreCase("create");
	}

	/**
	 * Reads nodes up to the closer, building parenthesis groups and escapes on the way. The
	 * closing token is consumed and left in closerNode (null when the text ended first).
	 */
	private ObjectVector readItems(int closer) throws SQLException {

		ObjectVector items = new ObjectVector();
		closerNode = null;

		while (next < tokens.size()) {
			SqlToken t = token(next);

			if (t.type == Tokenizer.TOKEN_SYMBOL) {
				String v = t.value;

				if ((closer == CLOSE_STATEMENT && v.equals(";"))
					|| (closer == CLOSE_PAREN && v.equals(")"))
					|| (closer == CLOSE_ESCAPE && v.equals("}"))) {
					next++;
					closerNode = leaf(t);
					return items;
				}

				// An escape's "}" also ends a group left open inside it

				if (closer == CLOSE_PAREN && escapeDepth > 0 && v.equals("}")) {
					return items;
				}

				if (v.equals("(")) {
					next++;
					items.add(parenGroup());
					continue;
				}

				if (v.equals("{") && (flags & SqlStatement.OPT_BIT_2) != 0) {
					int escapeType = escapeType();
					if (escapeType != 0) {
						next++;
						items.add(escape(escapeType, t));
						continue;
					}
				}
			}

			items.add(leaf(t));
			next++;
		}

		return items;
	}

	private SqlNode parenGroup() throws SQLException {

		SqlNode group = new SqlNode(SqlNode.NODE_PAREN_ROOT, "(");
		ObjectVector content = readItems(CLOSE_PAREN);
		SqlNode closer = closerNode;

		// A query in parentheses is structured like a statement

		String word = firstWord(content);
		if ("select".equalsIgnoreCase(word) || "with".equalsIgnoreCase(word)) {
			group.appendChild(buildSelect(content, false));
		} else {
			appendAll(group, content, 0, content.size());
		}

		group.appendChild(closer);
		closerNode = null;
		return group;
	}

	/**
	 * The escape type of the "{" at the current token, or 0 when it starts no escape.
	 */
	private int escapeType() {
		int i = significant(next + 1);
		if (i == -1) {
			return 0;
		}

		SqlToken t = token(i);

		if (t.type == Tokenizer.TOKEN_PARAMETER) {
			int eq = significant(i + 1);
			if (eq != -1 && token(eq).value.equals("=")) {
				int call = significant(eq + 1);
				if (call != -1 && token(call).value.equalsIgnoreCase("call")) {
					return SqlNode.NODE_CALL_FUNCTION_ESCAPE;
				}
			}
			return 0;
		}

		if (t.type != Tokenizer.TOKEN_WORD) {
			return 0;
		}

		String keyword = t.value.toLowerCase(Locale.ENGLISH);
		if (keyword.equals("fn"))
			return SqlNode.NODE_FUNCTION_ESCAPE;
		if (keyword.equals("d"))
			return SqlNode.NODE_DATE_ESCAPE;
		if (keyword.equals("t"))
			return SqlNode.NODE_TIME_ESCAPE;
		if (keyword.equals("ts"))
			return SqlNode.NODE_TIMESTAMP_ESCAPE;
		if (keyword.equals("call"))
			return SqlNode.NODE_CALL_PROCEDURE_ESCAPE;
		if (keyword.equals("oj"))
			return SqlNode.NODE_OUTER_JOIN_ESCAPE;
		if (keyword.equals("escape"))
			return SqlNode.NODE_ESCAPE_ESCAPE;
		if (keyword.equals("native"))
			return SqlNode.NODE_NATIVE_ESCAPE;
		if (keyword.equals("refresh"))
			return SqlNode.NODE_REFRESH_ESCAPE;
		return SqlNode.NODE_GENERIC_ESCAPE;
	}

	private SqlNode escape(int escapeType, SqlToken open) throws SQLException {

		foundEscape = true;

		SqlNode node = new SqlNode(escapeType);
		node.appendChild(leaf(open));

		escapeDepth++;
		ObjectVector content = readItems(CLOSE_ESCAPE);
		escapeDepth--;

		appendAll(node, content, 0, content.size());
		node.appendChild(closerNode);
		closerNode = null;
		return node;
	}

	// ---------------------------------------------------------------------------------------
	// Statements
	// ---------------------------------------------------------------------------------------

	private static void appendAll(SqlNode parent, ObjectVector items, int from, int to) {
		for (int i = from; i < to; i++) {
			parent.appendChild((SqlNode) items.elementAt(i));
		}
	}

	static boolean isBlank(SqlNode n) {
		return n.type == SqlNode.NODE_WHITESPACE || n.type == SqlNode.NODE_COMMENT;
	}

	private static boolean isWord(SqlNode n) {
		if (n.type != SqlNode.NODE_UNKNOWN || n.value == null || n.value.length() == 0) {
			return false;
		}
		char c = n.value.charAt(0);
		return Character.isLetter(c) || c == '_' || c == '$' || c == '#';
	}

	private boolean isName(SqlNode n) {
		return isWord(n)
			|| (n.type == SqlNode.NODE_UNKNOWN && n.value != null && n.value.length() > 0
				&& n.value.charAt(0) == identifierQuote);
	}

	private static boolean isWord(SqlNode n, String word) {
		return isWord(n) && n.value.equalsIgnoreCase(word);
	}

	private static boolean isOneOf(SqlNode n, String[] words) {
		if (!isWord(n)) {
			return false;
		}
		for (int i = 0; i < words.length; i++) {
			if (n.value.equalsIgnoreCase(words[i])) {
				return true;
			}
		}
		return false;
	}

	private static String firstWord(ObjectVector items) {
		for (int i = 0; i < items.size(); i++) {
			SqlNode n = (SqlNode) items.elementAt(i);
			if (!isBlank(n)) {
				return isWord(n) ? n.value : null;
			}
		}
		return null;
	}

	private static SqlNode firstNode(ObjectVector items) {
		for (int i = 0; i < items.size(); i++) {
			SqlNode n = (SqlNode) items.elementAt(i);
			if (!isBlank(n)) {
				return n;
			}
		}
		return null;
	}

	private SqlNode buildStatement(ObjectVector items, boolean top) throws SQLException {

		SqlNode first = firstNode(items);

		if (first != null && isWord(first)) {
			String word = first.value.toLowerCase(Locale.ENGLISH);
			if (word.equals("select") || word.equals("with")) {
				return buildSelect(items, top);
			}
			if (word.equals("insert")) {
				return buildInsert(items, top);
			}
			if (word.equals("update") || word.equals("delete")) {
				return buildUpdateOrDelete(items, top);
			}
			SqlNode other = new SqlNode(SqlNode.NODE_OTHER_STATEMENT);
			appendAll(other, items, 0, items.size());
			return other;
		}

		// A query in parentheses

		if (first != null && first.type == SqlNode.NODE_PAREN_ROOT && first.firstChild != null
			&& first.firstChild.type == SqlNode.NODE_SELECT_STATEMENT) {
			return buildSelect(items, top);
		}

		// Escapes such as {call ...} and anything else

		SqlNode unknown = new SqlNode(SqlNode.NODE_UNKNOWN_STATEMENT);
		appendAll(unknown, items, 0, items.size());
		return unknown;
	}

	/**
	 * SELECT: an optional WITH clause, then query expressions joined by set operators.
	 */
	private SqlNode buildSelect(ObjectVector items, boolean top) throws SQLException {

		SqlNode select = new SqlNode(SqlNode.NODE_SELECT_STATEMENT);
		int i = 0;
		int size = items.size();

		// WITH clause up to the main SELECT

		if ("with".equalsIgnoreCase(firstWord(items))) {
			SqlNode with = new SqlNode(SqlNode.NODE_WITH_CLAUSE);
			while (i < size && !isWord((SqlNode) items.elementAt(i), "select")) {
				with.appendChild((SqlNode) items.elementAt(i++));
			}
			select.appendChild(with);
		}

		int start = i;
		while (i < size) {
			SqlNode n = (SqlNode) items.elementAt(i);
			if (isWord(n, "union") || isWord(n, "intersect") || isWord(n, "minus") || isWord(n, "except")) {
				select.appendChild(buildQueryExp(items, start, i, top));

				SqlNode setOp = new SqlNode(SqlNode.NODE_SETOP_ROOT);
				setOp.appendChild(n);
				i++;
				while (i < size) {
					SqlNode m = (SqlNode) items.elementAt(i);
					if (!isBlank(m) && !isWord(m, "all") && !isWord(m, "distinct")) {
						break;
					}
					setOp.appendChild(m);
					i++;
				}
				select.appendChild(setOp);
				start = i;
			} else {
				i++;
			}
		}
		select.appendChild(buildQueryExp(items, start, size, top));

		return select;
	}

	/**
	 * One query expression: the SELECT keyword, the select list and the clauses.
	 */
	private SqlNode buildQueryExp(ObjectVector items, int from, int to, boolean top) throws SQLException {

		SqlNode queryExp = new SqlNode(SqlNode.NODE_QUERY_EXP);
		SqlNode current = queryExp;
		ObjectVector fromItems = null;
		SqlNode fromClause = null;

		// 0 before SELECT, 1 select list, 2 after the list (INTO), 3 FROM clause, 4 after it
		int state = 0;

		for (int i = from; i < to; i++) {
			SqlNode n = (SqlNode) items.elementAt(i);

			switch (state) {
				case 0 :
					queryExp.appendChild(n);
					if (isWord(n, "select")) {
						current = new SqlNode(SqlNode.NODE_SELECT_LIST);
						queryExp.appendChild(current);
						state = 1;
					}
					continue;

				case 1 :
				case 2 :
					if (isWord(n, "from")) {
						fromClause = new SqlNode(SqlNode.NODE_FROM_CLAUSE);
						queryExp.appendChild(fromClause);
						fromItems = new ObjectVector();
						state = 3;
					} else if (state == 1 && isWord(n, "into")) {
						current = queryExp;
						state = 2;
					}
					break;

				case 4 :
					int clauseType = 0;
					if (isWord(n, "where")) {
						clauseType = SqlNode.NODE_WHERE_CLAUSE;
					} else if (isWord(n, "group")) {
						clauseType = SqlNode.NODE_GROUPBY_CLAUSE;
					} else if (isWord(n, "having")) {
						clauseType = SqlNode.NODE_HAVING_CLAUSE;
					} else if (isWord(n, "order")) {
						clauseType = SqlNode.NODE_ORDERBY_CLAUSE;
					} else if (isOneOf(n, CLAUSE_END)) {
						current = queryExp;
					}
					if (clauseType != 0) {
						current = new SqlNode(clauseType);
						queryExp.appendChild(current);
						if (clauseType == SqlNode.NODE_WHERE_CLAUSE && top) {
							setCondition(current);
						}
					}
					break;

				default :
					break;
			}

			if (state != 3) {
				current.appendChild(n);
				continue;
			}

			// The FROM clause is built once its items are all known

			fromItems.add(n);
			if (i + 1 == to || endsFrom((SqlNode) items.elementAt(i + 1))) {
				buildFrom(fromClause, fromItems, top);
				current = queryExp;
				state = 4;
			}
		}

		return queryExp;
	}

	private static boolean endsFrom(SqlNode n) {
		return isWord(n, "where") || isWord(n, "group") || isWord(n, "having") || isWord(n, "order")
			|| isOneOf(n, CLAUSE_END);
	}

	/**
	 * Appends the FROM clause items, putting each table name into a NODE_TABLE_REFERENCE and
	 * noting it with its alias.
	 */
	private void buildFrom(SqlNode clause, ObjectVector items, boolean top) {

		boolean collect = top && pairs != null;
		boolean expectTable = false;
		SqlNode reference = null;
		boolean afterAs = false;
		int size = items.size();

		for (int i = 0; i < size; i++) {
			SqlNode n = (SqlNode) items.elementAt(i);

			if (isBlank(n)) {
				clause.appendChild(n);
				continue;
			}

			// A name after a table is its alias

			if (reference != null) {
				if (!afterAs && isWord(n, "as")) {
					afterAs = true;
					clause.appendChild(n);
					continue;
				}
				if (isName(n) && !isOneOf(n, NOT_ALIAS)) {
					if (collect) {
						pairs.add(new Object[] { reference, n });
					}
					reference = null;
					clause.appendChild(n);
					continue;
				}
				if (collect) {
					pairs.add(new Object[] { reference, null });
				}
				reference = null;
			}

			if (expectTable && isName(n) && !isOneOf(n, NOT_ALIAS)) {
				reference = new SqlNode(SqlNode.NODE_TABLE_REFERENCE);
				reference.appendChild(n);
				while (i + 2 < size && ".".equals(((SqlNode) items.elementAt(i + 1)).value)
					&& isName((SqlNode) items.elementAt(i + 2))) {
					reference.appendChild((SqlNode) items.elementAt(++i));
					reference.appendChild((SqlNode) items.elementAt(++i));
				}
				clause.appendChild(reference);
				afterAs = false;
				expectTable = false;
				continue;
			}

			clause.appendChild(n);
			expectTable = isWord(n, "from") || isWord(n, "join") || n.type == SqlNode.NODE_COMMA;
		}

		if (reference != null && collect) {
			pairs.add(new Object[] { reference, null });
		}
	}

	private void setCondition(SqlNode where) {
		if (!conditionSet && statement != null) {
			statement.setConditionNode(where);
			conditionSet = true;
		}
	}

	/**
	 * INSERT: the first parenthesis group after INTO is the column list, the first after
	 * VALUES the value list.
	 */
	private SqlNode buildInsert(ObjectVector items, boolean top) {

		SqlNode insert = new SqlNode(SqlNode.NODE_OTHER_STATEMENT);
		boolean afterInto = false;
		boolean afterValues = false;
		boolean columnsDone = false;
		boolean valuesDone = false;

		for (int i = 0; i < items.size(); i++) {
			SqlNode n = (SqlNode) items.elementAt(i);
			insert.appendChild(n);

			if (isWord(n, "into")) {
				afterInto = true;
			} else if (isWord(n, "values")) {
				afterValues = true;
				columnsDone = true;
			} else if (isWord(n, "select") || isWord(n, "with")) {
				columnsDone = true;
			} else if (n.type == SqlNode.NODE_PAREN_ROOT) {
				if (afterValues && !valuesDone) {
					valuesDone = true;
					if (top && statement != null) {
						statement.setValuesNode(n);
					}
				} else if (afterInto && !columnsDone) {
					columnsDone = true;
					if (top && statement != null && (n.firstChild == null
						|| n.firstChild.type != SqlNode.NODE_SELECT_STATEMENT)) {
						statement.setColumnsNode(n);
					}
				}
			}
		}

		return insert;
	}

	/**
	 * UPDATE and DELETE: the assignments after SET (NODE_LIST_PART) and the WHERE clause.
	 */
	private SqlNode buildUpdateOrDelete(ObjectVector items, boolean top) {

		SqlNode statementNode = new SqlNode(SqlNode.NODE_OTHER_STATEMENT);
		SqlNode current = statementNode;

		for (int i = 0; i < items.size(); i++) {
			SqlNode n = (SqlNode) items.elementAt(i);

			if (current == statementNode && isWord(n, "set") && isWord(firstNode(items), "update")) {
				statementNode.appendChild(n);
				current = new SqlNode(SqlNode.NODE_LIST_PART);
				statementNode.appendChild(current);
				if (top && statement != null) {
					statement.setAssignmentsNode(current);
				}
				continue;
			}

			if (isWord(n, "where") && current.type != SqlNode.NODE_WHERE_CLAUSE) {
				current = new SqlNode(SqlNode.NODE_WHERE_CLAUSE);
				statementNode.appendChild(current);
				if (top) {
					setCondition(current);
				}
			} else if (isWord(n, "returning")) {
				current = statementNode;
			}

			current.appendChild(n);
		}

		return statementNode;
	}
}
