package macromedia.jdbc.oracle.base;

/**
 * Decodes a connection URL of the driver into connect properties.
 */
public abstract class BaseURLParser {

    private static String footprint = "$Revision$";

    /**
     * Decodes url for the driver with the given root name (e.g. "Oracle").
     *
     * @param props where the decoded values go; null only asks whether the URL names this driver
     * @return with props: true when the URL was decoded; without: true when it names this driver
     */
    public abstract boolean parse(String rootName, String url, BaseConnectionProperties props);
}
