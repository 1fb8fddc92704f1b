package macromedia.sequelink.ssp;

import java.sql.SQLException;

/**
 * A context on the server (a connection, a statement ...). reference is the number the server
 * gave it, sent at the head of each request; type tells the server which kind it is.
 */
public abstract class SspContext {
    protected int reference;
    protected int type;

    public abstract Ssp getSsp();
    public abstract boolean isActive();
    public abstract int getReference();
    public abstract void deactivate(DiagnosticList dl) throws SQLException;
}
