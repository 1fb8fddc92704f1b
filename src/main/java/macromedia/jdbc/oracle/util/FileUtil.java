package macromedia.jdbc.oracle.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Thin wrappers over java.io. The open methods return null instead of throwing
 * FileNotFoundException, so callers must check for null.
 */
public class FileUtil {

    public static File toFile(String path) {
        return new File(path);
    }

    /**
     * Writes are appended to the end of the file, and the file is created if it is missing. Null
     * is returned when it cannot be opened.
     */
    public static OutputStream openAppendStream(String path, boolean delete) {
        try {
            return new FileOutputStream(path, true);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static File resolve(File file, String path) {
        return new File(file, path);
    }

    public static File newFile(String pathname, String file) {
        return new File(pathname, file);
    }

    /**
     * Convenience method to get a class specific resource as a stream.
     *
     * @param c    Class to get the resource from.
     * @param name Resource name, see ClassLoader.
     * @return An inputstream or <code>null</code> if the resource doesn't exist.
     */
    public static InputStream classResourceStream(Class c, String name) {
        // Class resolves a name without a leading '/' relative to the class's package. ClassLoader
        // treats every name as absolute.
        return c.getResourceAsStream(name);
    }

    /**
     * Convenience method to get a resource from a class loader as a stream.
     *
     * @param c    Class loader to get the resource from.
     * @param name Resource name, see ClassLoader.
     * @return An inputstream or <code>null</code> if the resource doesn't exist.
     */
    public static InputStream loaderResourceStream(ClassLoader c, String name) {
        return c.getResourceAsStream(name);
    }

    /**
     * Convenience method to open a random access file.
     *
     * @param path - Path to open
     * @param mode - Access mode, e.g. "rw"
     * @return RandomAccessFile object or <code>null</code> if the file cannot be found or
     * opened.
     */
    public static RandomAccessFile openRandomAccess(String path, String mode) {
        // Null is returned only for FileNotFoundException. An invalid mode still throws
        // IllegalArgumentException.
        try {
            return new RandomAccessFile(path, mode);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
