/*
 * Resolves the create-map setting from a Properties object by trying createmap, cloudcreatemap,
 * createdb and cloudcreatedb in that order, stopping at the first value that
 * StringSplitter.isNullOrEmpty does not reject.
 */
package macromedia.jdbc.oracle.portal.impl.props;

import java.util.Properties;

import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;

/**
 * Helper class to evaluate createmap / createdb
 */
public class CreateOptions {
    private CreateOptions() {
    }

    /**
     * When every key is absent or empty, the value read for cloudcreatedb is returned as it is.
     */
    public static String findCreateMap(Properties properties) {
        String createmap = properties.getProperty("createmap");
        if (StringSplitter.isNullOrEmpty(createmap)) {
            createmap = properties.getProperty("cloudcreatemap");
        }
        if (StringSplitter.isNullOrEmpty(createmap)) {
            createmap = properties.getProperty("createdb");
        }
        if (StringSplitter.isNullOrEmpty(createmap)) {
            createmap = properties.getProperty("cloudcreatedb");
        }
        return createmap;
    }
}
