package macromedia.jdbc.oracle.base;

/**
 * Database-specific translation of the JDBC escapes and optimizer hints; the SQL parser hands
 * each escape it finds to these methods.
 */
public abstract class PlatformInfo {

    private static String footprint = "$Revision$";

    /** Where translations post their warnings. */
    public ErrorFactory warnings;

    /** Returns the text of a {d ...}, {t ...} or {ts ...} escape. */
    public abstract String translateDateLiteral(DateLiteral dateLiteral);

    /** Returns the text of a {fn ...} escape. */
    public abstract String translateFunctionCall(FunctionCall functionCall);

    /** Returns the text of a {call ...} or {? = call ...} escape. */
    public abstract String translateProcedureCall(ProcedureCall procedureCall);

    /** Returns the precedence of an optimizer hint. */
    public abstract int getHintPrecedence(int hintId);

    /** Applies an optimizer hint to the text. */
    public abstract void applyHint(StringBuilder sb, int hintId);
}
