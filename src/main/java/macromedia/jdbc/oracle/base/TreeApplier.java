package macromedia.jdbc.oracle.base;

import java.sql.SQLException;
import java.util.Locale;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * Rewrites the JDBC escapes of a tree into the database's syntax. Each escape node keeps its type
 * and place; its children, from "{" to "}", are replaced by the tokens of the translation, so
 * parameter markers in the translation stay markers. Inner escapes are rewritten first.
 */
final class TreeApplier implements BaseSQLTreeTraversalVisitor {

	private static String footprint = "$Revision$";

	private ObjectVector escapes;

	TreeApplier() {
	}

	void apply(SqlNode root, PlatformInfo platform, BaseExceptions exceptions) throws SQLException {

		// The recursive walk visits children before their parent, so inner escapes come first

		escapes = new ObjectVector();
		RecursiveTraversal traverser = new RecursiveTraversal();
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverseChildren(root);

		for (int i = 0; i < escapes.size(); i++) {
			translate((SqlNode) escapes.elementAt(i), platform, exceptions);
		}
	}

	@Override
	public boolean visit(SqlNode node, int level) throws SQLException {
		if (node.type >= SqlNode.NODE_GENERIC_ESCAPE) {
			escapes.add(node);
		}
		return true;
	}

	private void translate(SqlNode escape, PlatformInfo platform, BaseExceptions exceptions) throws SQLException {

		// An escape without its "}" stays as written

		SqlNode last = escape.firstChild;
		while (last.nextSibling != null) {
			last = last.nextSibling;
		}
		if (last == escape.firstChild || !"}".equals(last.value)) {
			return;
		}

		// Skip "{" and the keyword ("? = call" for a function call)

		SqlNode n = escape.firstChild.nextSibling;
		String keyword = null;
		while (n != null && (keyword == null
			|| (escape.type == SqlNode.NODE_CALL_FUNCTION_ESCAPE && !"call".equalsIgnoreCase(keyword)))) {
			if (!SqlTreeParser.isBlank(n)) {
				keyword = n.value;
			}
			n = n.nextSibling;
		}

		// The text up to "}"

		StringBuilder content = new StringBuilder();
		SqlTextBuilder builder = new SqlTextBuilder();
		for (; n != null && !(n.nextSibling == null && "}".equals(n.value)); n = n.nextSibling) {
			content.append(n.firstChild == null ? (n.value == null ? "" : n.value) : builder.toSqlText(n, false, exceptions));
		}
		String text = content.toString();

		String translation;
		switch (escape.type) {
			case SqlNode.NODE_TIME_ESCAPE :
			case SqlNode.NODE_DATE_ESCAPE :
			case SqlNode.NODE_TIMESTAMP_ESCAPE :
				translation = platform.translateDateLiteral(new DateLiteral(escape.type, text));
				break;
			case SqlNode.NODE_FUNCTION_ESCAPE :
				translation = platform.translateFunctionCall(new FunctionCall(text));
				break;
			case SqlNode.NODE_CALL_PROCEDURE_ESCAPE :
			case SqlNode.NODE_CALL_FUNCTION_ESCAPE :
				translation = platform.translateProcedureCall(new ProcedureCall(escape.type, text));
				break;
			case SqlNode.NODE_OUTER_JOIN_ESCAPE :
				// Precedence 1: the server takes the join as written
				if (platform.getHintPrecedence(escape.type) == 1) {
					translation = text.trim();
				} else {
					translation = outerJoin(escape, text, platform);
				}
				break;
			case SqlNode.NODE_NATIVE_ESCAPE :
				translation = text.trim();
				break;
			default :
				// {escape '...'} and others lose only their braces
				translation = keyword + text;
				break;
		}

		// Without a translation the escape stays as written

		if (translation == null) {
			return;
		}

		escape.removeChildren();
		appendTokens(escape, translation);
	}

	/**
	 * Appends the tokens of the text to the node.
	 */
	private static void appendTokens(SqlNode parent, String text) {
		Tokenizer tokenizer = new Tokenizer();
		tokenizer.tokenize(text, '\'', '"');
		for (SqlToken t = tokenizer.nextToken(); t.type != Tokenizer.TOKEN_END; t = tokenizer.nextToken()) {
			int type;
			switch (t.type) {
				case Tokenizer.TOKEN_WHITESPACE :
					type = SqlNode.NODE_WHITESPACE;
					break;
				case Tokenizer.TOKEN_COMMENT :
					type = SqlNode.NODE_COMMENT;
					break;
				case Tokenizer.TOKEN_PARAMETER :
					type = SqlNode.NODE_PARAMETER;
					break;
				default :
					type = ",".equals(t.value) ? SqlNode.NODE_COMMA : SqlNode.NODE_UNKNOWN;
			}
			parent.appendChild(new SqlNode(type, t.value));
		}
	}

	/**
	 * {oj t1 LEFT OUTER JOIN t2 ON c ...} for servers without join syntax: the tables become a
	 * list, and each condition, marked with the platform's outer-join hint, goes into the WHERE
	 * clause of the query.
	 */
	private String outerJoin(SqlNode escape, String text, PlatformInfo platform) {

		Tokenizer tokenizer = new Tokenizer();
		tokenizer.tokenize(text, '\'', '"');
		ObjectVector tokens = new ObjectVector();
		for (SqlToken t = tokenizer.nextToken(); t.type != Tokenizer.TOKEN_END; t = tokenizer.nextToken()) {
			tokens.add(t);
		}

		StringBuilder tables = new StringBuilder();
		StringBuilder conditions = new StringBuilder();
		StringBuilder part = new StringBuilder();
		int joinType = 0;
		boolean inCondition = false;
		int depth = 0;

		for (int i = 0; i < tokens.size(); i++) {
			SqlToken t = (SqlToken) tokens.elementAt(i);
			String word = (t.type == Tokenizer.TOKEN_WORD) ? t.value.toLowerCase() : "";

			if (t.value.equals("(")) {
				depth++;
			} else if (t.value.equals(")")) {
				depth--;
			}

			int kind = (depth == 0) ? joinKind(tokens, i) : 0;
			if (kind != 0) {
				// Close the table or condition before the join
				if (inCondition) {
					addCondition(conditions, part, joinType, platform);
				} else {
					addTable(tables, part);
				}
				joinType = kind;
				inCondition = false;
				// Step over the join words
				while (i < tokens.size() && !((SqlToken) tokens.elementAt(i)).value.equalsIgnoreCase("join")) {
					i++;
				}
				continue;
			}

			if (depth == 0 && !inCondition && word.equals("on")) {
				addTable(tables, part);
				inCondition = true;
				continue;
			}

			part.append(t.value);
		}

		if (inCondition) {
			addCondition(conditions, part, joinType, platform);
		} else {
			addTable(tables, part);
		}

		if (conditions.length() > 0) {
			addToWhere(escape, conditions.toString());
		}

		return tables.toString();
	}

	/**
	 * The join type (1035 left, 1036 right, 1037 full, 1049 inner) when the words at i start a
	 * join, else 0.
	 */
	private static int joinKind(ObjectVector tokens, int i) {
		SqlToken t = (SqlToken) tokens.elementAt(i);
		if (t.type != Tokenizer.TOKEN_WORD) {
			return 0;
		}
		String word = t.value.toLowerCase(Locale.ENGLISH);
		if (word.equals("join")) {
			return SqlNode.NODE_INNER_JOIN_OP;
		}

		int kind;
		if (word.equals("left")) {
			kind = SqlNode.NODE_LEFT_OUTER_JOIN_OP;
		} else if (word.equals("right")) {
			kind = SqlNode.NODE_RIGHT_OUTER_JOIN_OP;
		} else if (word.equals("full")) {
			kind = SqlNode.NODE_FULL_OUTER_JOIN_OP;
		} else if (word.equals("inner")) {
			kind = SqlNode.NODE_INNER_JOIN_OP;
		} else {
			return 0;
		}

		// Only when OUTER or JOIN follows: LEFT(...) is a function
		for (int j = i + 1; j < tokens.size(); j++) {
			SqlToken n = (SqlToken) tokens.elementAt(j);
			if (n.type == Tokenizer.TOKEN_WHITESPACE || n.type == Tokenizer.TOKEN_COMMENT) {
				continue;
			}
			return (n.value.equalsIgnoreCase("outer") || n.value.equalsIgnoreCase("join")) ? kind : 0;
		}
		return 0;
	}

	private static void addTable(StringBuilder tables, StringBuilder part) {
		String table = part.toString().trim();
		if (table.length() > 0) {
			if (tables.length() > 0) {
				tables.append(", ");
			}
			tables.append(table);
		}
		part.setLength(0);
	}

	private static void addCondition(StringBuilder conditions, StringBuilder part, int joinType, PlatformInfo platform) {
		StringBuilder condition = new StringBuilder(part.toString().trim());
		part.setLength(0);
		if (condition.length() == 0) {
			return;
		}
		if (joinType != SqlNode.NODE_INNER_JOIN_OP) {
			platform.applyHint(condition, joinType);
		}
		if (conditions.length() > 0) {
			conditions.append(" and ");
		}
		conditions.append(condition);
	}

	/**
	 * Puts the conditions first into the WHERE clause of the query holding the escape, the old
	 * condition in parentheses after them; a query without one gets a WHERE clause after its
	 * FROM clause.
	 */
	private static void addToWhere(SqlNode escape, String conditions) {

		SqlNode from = escape;
		while (from != null && from.type != SqlNode.NODE_FROM_CLAUSE) {
			from = from.parent;
		}
		if (from == null || from.parent == null) {
			return;
		}

		SqlNode where = from.nextSibling;
		while (where != null && where.type != SqlNode.NODE_WHERE_CLAUSE) {
			where = where.nextSibling;
		}

		if (where == null) {
			where = new SqlNode(SqlNode.NODE_WHERE_CLAUSE);
			appendTokens(where, " where " + conditions + " ");
			where.parent = from.parent;
			where.nextSibling = from.nextSibling;
			from.nextSibling = where;
			return;
		}

		// After the WHERE keyword: the conditions, then the old condition in parentheses

		SqlNode keyword = where.firstChild;
		SqlNode rest = keyword.nextSibling;
		SqlNode added = new SqlNode(SqlNode.NODE_UNKNOWN);
		appendTokens(added, " " + conditions + " and (");
		SqlNode prev = keyword;
		for (SqlNode c = added.firstChild; c != null; c = c.nextSibling) {
			c.parent = where;
			prev.nextSibling = c;
			prev = c;
		}
		prev.nextSibling = rest;
		where.appendChild(new SqlNode(SqlNode.NODE_UNKNOWN, ")"));
	}
}
