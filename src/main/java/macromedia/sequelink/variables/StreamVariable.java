package macromedia.sequelink.variables;

import macromedia.sequelink.ctxt.stmt.StatementContext;

/**
 * A variable whose value goes over the wire in pieces, through the partial fetch and partial bind
 * calls of its statement.
 */
public interface StreamVariable {
    public StatementContext getContext();
    public boolean isNull();
    public int getTotalLength();
}
