package macromedia.jdbc.oracle.base;

/**
 * The procedure of a {call name(parameters)} or {? = call name(parameters)} escape.
 */
public class ProcedureCall {

	private static String footprint = "$Revision$";

	private final int callType;
	private String procedureName;
	private String parameterList = "";

	/**
	 * @param callType SqlNode.NODE_CALL_PROCEDURE_ESCAPE or NODE_CALL_FUNCTION_ESCAPE
	 * @param text the escape's text after the call keyword, e.g. " p(?, ?)"
	 */
	public ProcedureCall(int callType, String text) {
		this.callType = callType;

		// The name runs to the first parenthesis outside quotes

		Tokenizer tokenizer = new Tokenizer();
		tokenizer.tokenize(text, '\'', '"');
		int pos = 0;
		int open = -1;
		for (SqlToken t = tokenizer.nextToken(); t.type != Tokenizer.TOKEN_END; t = tokenizer.nextToken()) {
			if (t.type == Tokenizer.TOKEN_SYMBOL && t.value.equals("(")) {
				open = pos;
				break;
			}
			pos += t.value.length();
		}

		if (open == -1) {
			procedureName = text.trim();
		} else {
			procedureName = text.substring(0, open).trim();
			int close = text.lastIndexOf(')');
			parameterList = text.substring(open + 1, close > open ? close : text.length()).trim();
		}
	}

	/** SqlNode.NODE_CALL_FUNCTION_ESCAPE (8210) when the call returns a value. */
	public int getCallType() {
		return callType;
	}

	public String getProcedureName() {
		return procedureName;
	}

	/** The text between the parentheses. */
	public String getParameterList() {
		return parameterList;
	}
}
