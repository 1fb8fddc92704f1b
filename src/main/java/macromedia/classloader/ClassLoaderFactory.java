package macromedia.classloader;

/**
 * ClassLoaderFactory ensures that a single instance of the registry is returned.
 */
public class ClassLoaderFactory
{
	//Private constructor to prevent instantiation
	private ClassLoaderFactory() {
	}
	
	/** 
	 * Initializes a singleton registry instance only when the instance is demanded.
	 */
	private static class InstanceHolder {
		private static final ClassLoaderRegistry INSTANCE = new ClassLoaderRegistry();
	}
	
	/**
	 * Returns the singleton registry instance
	 * @return the singleton registry instance
	 */
	public static ClassLoaderRegistry getInstance() {
		return InstanceHolder.INSTANCE;
	}	
}
