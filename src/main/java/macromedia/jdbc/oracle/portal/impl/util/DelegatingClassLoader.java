/*
 * Sends class, resource and assertion-status requests to a primary loader and, when it returns
 * nothing or throws, to a fallback loader. Each lookup tries the primary first, discards any
 * Throwable it raises, then returns whatever the fallback gives, letting the fallback's exceptions
 * reach the caller. Assertion-status changes go to both loaders, primary first, while holding this
 * loader's lock.
 */
package macromedia.jdbc.oracle.portal.impl.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

/**
 * Class loader that asks a primary loader first and falls back to a second loader when the primary fails.
 */
public class DelegatingClassLoader extends ClassLoader {
    /** Preferred search source for classes. */
    private final ClassLoader primaryLoader;
    /** Fall-back {@link ClassLoader} to search when the primary fails to provide. */
    private final ClassLoader fallbackLoader;
    
    /**
     * Neither argument is checked, but every override dereferences both, so both must be non-null.
     */
    public DelegatingClassLoader(final ClassLoader primaryLoaderArg, final ClassLoader fallbackLoaderArg) {
        primaryLoader = primaryLoaderArg;
        fallbackLoader = fallbackLoaderArg;
    }

    @Override
    public synchronized void clearAssertionStatus() {
        primaryLoader.clearAssertionStatus();
        fallbackLoader.clearAssertionStatus();
    }


    @Override
    public URL getResource(String name) {
        URL resource = null;
        try {
            // Any Throwable here, including an Error, is discarded and the lookup moves on to the
            // fallback.
            resource = primaryLoader.getResource(name);
            if (resource != null) {
                return resource;
            }
        }
        catch (Throwable tx) {
            // Fall back below.
        }
        return fallbackLoader.getResource(name);
    }


    @Override
    public InputStream getResourceAsStream(String name) {
        InputStream inputStream = null;
        try {
            inputStream = primaryLoader.getResourceAsStream(name);
            if (inputStream != null) {
                return inputStream;
            }
        }
        catch (Throwable tx) {
            // Fall back below.
        }
        return fallbackLoader.getResourceAsStream(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Enumeration<URL> urlEnumeration = null;
        try {
            urlEnumeration = primaryLoader.getResources(name);
            // An empty enumeration from the primary counts as a miss, so only the fallback's
            // results are returned; the two sets of URLs are never merged.
            if (urlEnumeration != null && urlEnumeration.hasMoreElements()) {
                return urlEnumeration;
            }
        }
        catch (Throwable tx) {
            // Fall back below.
        }
        return fallbackLoader.getResources(name);
    }


    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> theClass = null;
        try {
            // A ClassNotFoundException from the primary sends the lookup to the fallback; if the
            // fallback also fails, its ClassNotFoundException goes to the caller.
            theClass = primaryLoader.loadClass(name);
            if (theClass != null) {
                return theClass;
            }
        }
        catch (Throwable tx) {
            // Fall back below.
        }
        return fallbackLoader.loadClass(name);
    }


    @Override
    public synchronized void setClassAssertionStatus(String className, boolean enabled) {
        primaryLoader.setClassAssertionStatus(className, enabled);
        fallbackLoader.setClassAssertionStatus(className, enabled);
    }


    @Override
    public synchronized void setDefaultAssertionStatus(boolean enabled) {
        primaryLoader.setDefaultAssertionStatus(enabled);
        fallbackLoader.setDefaultAssertionStatus(enabled);
    }


    @Override
    public synchronized void setPackageAssertionStatus(String packageName, boolean enabled) {
        primaryLoader.setPackageAssertionStatus(packageName, enabled);
        fallbackLoader.setPackageAssertionStatus(packageName, enabled);
    }
    
    /**
     * XmlFactories compares this with the current context loader to decide whether an existing
     * instance can be reused.
     */
    public ClassLoader getPrimaryLoader() {
        return primaryLoader;
    }

}
