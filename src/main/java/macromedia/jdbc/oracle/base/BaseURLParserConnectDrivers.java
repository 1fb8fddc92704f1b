package macromedia.jdbc.oracle.base;

import macromedia.jdbcx.oracle.base.BaseDataSource;

/**
 * The URL parser of the drivers that have none of their own:
 * jdbc:&lt;subprotocol&gt;:&lt;root&gt;://host[:port][;name=value]... (or jdbc:&lt;subprotocol&gt;:&lt;root&gt;:name=value[;...]) where the subprotocol is
 * BaseDataSource.getSubProtocolPrefix() and root the lower-cased driver root name. A host in
 * brackets is an IPv6 address. The host goes to serverName, the port to portNumber and every
 * name=value pair to the property of that name.
 */
public class BaseURLParserConnectDrivers extends BaseURLParser {

    private static String footprint = "$Revision$";

    @Override
    public boolean parse(String rootName, String url, BaseConnectionProperties props) {
        if (url == null) {
            return false;
        }
        String prefix = "jdbc:" + BaseDataSource.getSubProtocolPrefix() + ":" + rootName.toLowerCase() + ":";
        if (!url.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return false;
        }
        if (props == null) {
            return true;
        }
        String rest = url.substring(prefix.length()).trim();
        // Without "//" the URL holds only name=value pairs (the interactive SQL tool's form).
        String address = "";
        String options = rest;
        if (rest.startsWith("//")) {
            rest = rest.substring(2);
            int semi = rest.indexOf(';');
            address = (semi < 0) ? rest : rest.substring(0, semi);
            options = (semi < 0) ? "" : rest.substring(semi + 1);
        }

        String host;
        String port = null;
        if (address.startsWith("[")) {
            int close = address.indexOf(']');
            if (close < 0) {
                return false;
            }
            host = address.substring(1, close);
            String after = address.substring(close + 1);
            if (after.length() > 0) {
                if (after.charAt(0) != ':') {
                    return false;
                }
                port = after.substring(1);
            }
        } else {
            int colon = address.indexOf(':');
            host = (colon < 0) ? address : address.substring(0, colon);
            if (colon >= 0) {
                port = address.substring(colon + 1);
            }
        }
        host = host.trim();
        if (port != null) {
            port = port.trim();
            if (port.length() == 0) {
                return false;
            }
            for (int i = 0; i < port.length(); i++) {
                if (!Character.isDigit(port.charAt(i))) {
                    return false;
                }
            }
        }

        int start = 0;
        while (start < options.length()) {
            int end = options.indexOf(';', start);
            if (end < 0) {
                end = options.length();
            }
            String pair = options.substring(start, end).trim();
            start = end + 1;
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                return false;
            }
            props.setValue(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        if (host.length() > 0) {
            props.setValue("serverName", host);
        }
        if (port != null) {
            props.setValue("portNumber", port);
        }
        return true;
    }
}
