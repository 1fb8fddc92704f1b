package macromedia.classloader;

/**
 * The registry of class loaders; ClassLoaderFactory hands out its single instance.
 */
public class ClassLoaderRegistry
{
}
