package macromedia.jdbc.oracle.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The function of a {fn name(parameters)} escape.
 */
public class FunctionCall {

	private static String footprint = "$Revision$";

	/**
	 * The JDBC (ODBC) scalar functions in alphabetical order; a function's id is its index here.
	 */
	private static final String[] FUNCTIONS = {
		"ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH", "CEILING", "CHAR",
		"CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE",
		"CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYNAME",
		"DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT",
		"FLOOR", "HOUR", "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10",
		"LTRIM", "MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "PI", "POSITION",
		"POWER", "QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE", "RIGHT", "ROUND", "RTRIM",
		"SECOND", "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN", "TIMESTAMPADD",
		"TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR" };

	private String name = "";
	private String parameters = "";
	private final List<String> parameterList = new ArrayList<String>();

	/**
	 * @param text the escape's text after the fn keyword, e.g. " concat(a, 'b')"
	 */
	public FunctionCall(String text) {

		Tokenizer tokenizer = new Tokenizer();
		tokenizer.tokenize(text, '\'', '"');

		StringBuilder nameText = new StringBuilder();
		StringBuilder all = new StringBuilder();
		StringBuilder parameter = new StringBuilder();
		int depth = 0;
		boolean closed = false;

		for (SqlToken t = tokenizer.nextToken(); t.type != Tokenizer.TOKEN_END && !closed; t = tokenizer.nextToken()) {
			if (t.type == Tokenizer.TOKEN_SYMBOL && t.value.equals("(")) {
				if (++depth == 1) {
					continue;
				}
			} else if (t.type == Tokenizer.TOKEN_SYMBOL && t.value.equals(")")) {
				if (--depth == 0) {
					closed = true;
					break;
				}
			}

			if (depth == 0) {
				nameText.append(t.value);
				continue;
			}

			all.append(t.value);
			if (depth == 1 && t.type == Tokenizer.TOKEN_SYMBOL && t.value.equals(",")) {
				parameterList.add(parameter.toString().trim());
				parameter.setLength(0);
			} else {
				parameter.append(t.value);
			}
		}

		name = nameText.toString().trim();
		parameters = all.toString().trim();
		if (parameters.length() > 0 || parameterList.size() > 0) {
			parameterList.add(parameter.toString().trim());
		}
	}

	/** The function's index in the JDBC function list, or -1 for another function. */
	public int getFunctionId() {
		String upper = name.toUpperCase();
		for (int i = 0; i < FUNCTIONS.length; i++) {
			if (FUNCTIONS[i].equals(upper)) {
				return i;
			}
		}
		return -1;
	}

	/** The function name as written. */
	public String getFunctionName() {
		return name;
	}

	/** The text between the parentheses. */
	public String getParameters() {
		return parameters;
	}

	/** Parameter i, counting from 1, or null when there are fewer. */
	public Object getParameter(int i) {
		if (i < 1 || i > parameterList.size()) {
			return null;
		}
		return parameterList.get(i - 1);
	}

	public int getParameterCount() {
		return parameterList.size();
	}

	/** The call as written: name(parameters). */
	public String getDefaultTranslation() {
		return name + "(" + parameters + ")";
	}
}
