package macromedia.jdbc.oracle.base;

/**
 * Superclass of the drivers' holders of message id constants (see OracleLocalMessages). The texts
 * of all ids are read by BaseMessages.
 */
public class BaseLocalMessages {
}
