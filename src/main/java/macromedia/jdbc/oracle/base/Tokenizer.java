package macromedia.jdbc.oracle.base;

/**
 * Splits SQL text into tokens: words, quoted text, whitespace, comments, symbols and parameter
 * markers. Every character of the text belongs to exactly one token, so the token values joined
 * give the text back; the last token has type TOKEN_END and an empty value.
 */
public class Tokenizer {

	private static String footprint = "$Revision$";

	// Token types

	static final int TOKEN_WORD = 0;       // identifier, keyword or number
	static final int TOKEN_LITERAL = 1;    // text in the first quote character, e.g. 'abc'
	static final int TOKEN_QUOTED = 2;     // text in the second quote character, e.g. "Name"
	static final int TOKEN_WHITESPACE = 3;
	static final int TOKEN_COMMENT = 4;    // -- to end of line, or /* ... */
	static final int TOKEN_SYMBOL = 5;     // operator or punctuation
	static final int TOKEN_END = 6;
	static final int TOKEN_PARAMETER = 7;  // ?

	// Symbols of two characters kept as one token

	private static final String[] PAIRS = { "<=", ">=", "<>", "!=", "^=", "||", ":=", "=>" };

	private String text;
	private int pos;
	private char quote1;
	private char quote2;

	public Tokenizer() {
	}

	/**
	 * Starts tokenizing the text.
	 *
	 * @param sql the text
	 * @param quote1 the quote of literals
	 * @param quote2 the quote of identifiers
	 */
	public void tokenize(String sql, char quote1, char quote2) {
		this.text = sql;
		this.pos = 0;
		this.quote1 = quote1;
		this.quote2 = quote2;
	}

	/**
	 * Returns the next token; at the end of the text a token of type TOKEN_END.
	 */
	public SqlToken nextToken() {
		SqlToken token = new SqlToken();
		int length = text.length();

		if (pos >= length) {
			token.type = TOKEN_END;
			token.value = "";
			return token;
		}

		int start = pos;
		char c = text.charAt(pos);

		if (Character.isWhitespace(c)) {
			while (pos < length && Character.isWhitespace(text.charAt(pos)))
				pos++;
			token.type = TOKEN_WHITESPACE;
		} else if (c == '-' && pos + 1 < length && text.charAt(pos + 1) == '-') {
			// The line end is left to the following whitespace token
			while (pos < length && text.charAt(pos) != '\n' && text.charAt(pos) != '\r')
				pos++;
			token.type = TOKEN_COMMENT;
		} else if (c == '/' && pos + 1 < length && text.charAt(pos + 1) == '*') {
			int end = text.indexOf("*/", pos + 2);
			pos = (end == -1) ? length : end + 2;
			token.type = TOKEN_COMMENT;
		} else if (c == quote1 || c == quote2) {
			// A doubled quote stands for the quote itself; an unclosed quote runs to the end
			pos++;
			while (pos < length) {
				if (text.charAt(pos) == c) {
					if (pos + 1 < length && text.charAt(pos + 1) == c) {
						pos += 2;
						continue;
					}
					pos++;
					break;
				}
				pos++;
			}
			token.type = (c == quote1) ? TOKEN_LITERAL : TOKEN_QUOTED;
		} else if (Character.isDigit(c)) {
			// Numbers keep their decimal point and exponent
			while (pos < length
				&& (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			token.type = TOKEN_WORD;
		} else if (isWordChar(c)) {
			while (pos < length && isWordChar(text.charAt(pos)))
				pos++;
			token.type = TOKEN_WORD;
		} else if (c == '?') {
			pos++;
			token.type = TOKEN_PARAMETER;
		} else {
			pos++;
			if (pos < length) {
				String pair = text.substring(start, pos + 1);
				for (int i = 0; i < PAIRS.length; i++) {
					if (PAIRS[i].equals(pair)) {
						pos++;
						break;
					}
				}
			}
			token.type = TOKEN_SYMBOL;
		}

		token.value = text.substring(start, pos);
		return token;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
