package macromedia.jdbc.oracle.base;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the driver's messages by number, read from the driver's message resource
 * (macromedia/jdbc/&lt;driver&gt;/messages.properties, keys are the message numbers, {0}, {1}, ...
 * are the arguments). Every text is returned behind the driver's prefix, e.g.
 * "[JDBC][Oracle Driver]Object has been closed."; a message that comes from the database server
 * gets the server's name as a third bracket: "[JDBC][Oracle Driver][Oracle]ORA-00942: ...".
 */
public class BaseMessages {

    /**
     * The driver of this tree, used when no driver name is given.
     */
    private static final String DEFAULT_DRIVER = "Oracle";

    private final String driverName;

    private final ResourceBundle texts;

    public BaseMessages() {
        this(DEFAULT_DRIVER);
    }

    /**
     * @param driverName name of the driver ("Oracle"); it names the resource package and the
     *                   prefix of the texts.
     */
    public BaseMessages(String driverName) {
        this.driverName = driverName;
        texts = ResourceBundle.getBundle("macromedia.jdbc." + driverName.toLowerCase() + ".messages");
    }

    /**
     * Formats message number id with its arguments.
     *
     * @param id         message number
     * @param args       texts put in place of {0}, {1}, ... (null value accepted)
     * @param fromServer true if the message reports an error of the database server
     * @return the message text with its prefix
     */
    public String formatMessage(int id, String[] args, boolean fromServer) {
        return prefix(fromServer)
                + MessageFormat.format(texts.getString(Integer.toString(id)), (Object[]) args);
    }

    /**
     * Formats a text that is not in the message resource, such as the message of another
     * exception.
     *
     * @param text       the text; with args it is a pattern with {0}, {1}, ...
     * @param args       arguments of the pattern (null: the text is used as it is)
     * @param fromServer true if the text reports an error of the database server
     * @return the text with its prefix
     */
    public String formatText(String text, String[] args, boolean fromServer) {
        if (args != null) {
            text = MessageFormat.format(text, (Object[]) args);
        }
        return prefix(fromServer) + text;
    }

    /**
     * Joins the two parts of an error text and puts the prefix before them.
     *
     * @param errorPrefix first part of the error text
     * @param errorSuffix the remainder of the error text
     */
    public String formatError(String errorPrefix, String errorSuffix) {
        return formatText(errorPrefix + errorSuffix, null, false);
    }

    private String prefix(boolean fromServer) {
        String prefix = "[JDBC][" + driverName + " Driver]";
        return fromServer ? prefix + "[" + driverName + "]" : prefix;
    }
}
