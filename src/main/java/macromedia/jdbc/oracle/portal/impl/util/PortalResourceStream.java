package macromedia.jdbc.oracle.portal.impl.util;

import com.ddtek.portal.errors.ResourceNotFoundException;

import java.io.FilterInputStream;
import java.sql.Driver;

/**
 * An input stream that both locates a Java resource file and determines its name. It will look for the following in the
 * given order:
 * <ol>
 * <li>the resource name followed by ".gz" in the "portal" driver sub-package,</li>
 * <li>the resource name followed by ".gz" at the root of the classpath,</li>
 * <li>the resource name in the "portal" driver sub-package,</li>
 * <li>the resource name, at the root of the classpath.</li>
 * </ol>
 * The original resource name argument may or may not have the ".gz" suffix, and may be located with or without
 * the suffix. The computed resource name is the name that was found.
 *
 */
class PortalResourceStream extends FilterInputStream {

    private final String resource;

    PortalResourceStream(Driver driver, String resource) throws ResourceNotFoundException {
        // The wrapped stream is set through the inherited field once the lookup below finds it.
        super(null);
        final Class cls = driver.getClass();
        // For a driver class in package a.b this gives "/a/b/portal/".
        final String prefix = '/' + cls.getPackage().getName().replace('.', '/') + "/portal/";
        if (resource.endsWith(".gz")) {
            in = cls.getResourceAsStream(prefix + resource);
            if (in == null)
                in = cls.getResourceAsStream('/' + resource);
            // Neither compressed copy exists, so the suffix is stripped and the plain name is
            // tried below.
            if (in == null)
                resource = resource.substring(0, resource.length() - 3);
        } else {
            in = cls.getResourceAsStream(prefix + resource + ".gz");
            if (in == null)
                in = cls.getResourceAsStream('/' + resource + ".gz");
            // The suffix marks the stream as gzip data, which loadResource checks before inflating
            // it.
            if (in != null)
                resource += ".gz";
        }
        if (in == null) {
            in = cls.getResourceAsStream(prefix + resource);
            if (in == null)
                in = cls.getResourceAsStream('/' + resource);
        }
        // The name reported is the last one tried, without ".gz".
        if (in == null)
            throw new ResourceNotFoundException(resource);
        this.resource = resource;
    }

    String getResourceName() {return resource;}
}
