package macromedia.jdbc.oracle.portal.impl.util;

import javax.xml.stream.XMLInputFactory;

/**
 * Factory that produces {@link XMLInputFactory} instances with DTD support and external entities disabled.
 */
public class XmlFactories {

	/**
	 * -1 means not yet read, 1 enabled, 0 disabled. The system property is read only once per
	 * class load.
	 */
	private static int workaroundState = -1;
	private static volatile DelegatingClassLoader workaroundLoader = null;

	private XmlFactories() {
		// Do nothing.
	}

	public static XMLInputFactory newSecureInputFactory() {
		installClassLoaderWorkaround();
		// The workaround runs first so that newInstance discovers providers through the delegating
		// context loader.
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();

		// Disable DTDs and external entities.
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

		return xmlInputFactory;
	}

	/**
	 * Unless the system property "DDTEK.enableClassLoaderWorkaround" is false, sets the thread's context class loader
	 * to one that tries the current context loader first and this class's loader second.
	 */
	static void installClassLoaderWorkaround() {
		if (workaroundState == -1) {
			int nbr = 1; // Set to true by default.
			String propStr = System.getProperty("DDTEK.enableClassLoaderWorkaround");
			if (propStr != null) {
				nbr = Boolean.parseBoolean(propStr) ? 1 : 0;
			}
			workaroundState = nbr;
		}
		if (workaroundState == 1) {
			try {
				ClassLoader current = Thread.currentThread().getContextClassLoader();
				DelegatingClassLoader loader = workaroundLoader;
				// Nothing is changed when the context loader is already the wrapper or this
				// class's own loader.
				if (current != loader && current != XmlFactories.class.getClassLoader()) {
					// An existing wrapper is reused when it already wraps the current loader,
					// which avoids a new loader per call.
					if (loader == null || loader.getPrimaryLoader() != current) {
						// Do not wrap a delegating loader in another one; use its parent instead.
						if (current.getClass().isAssignableFrom(DelegatingClassLoader.class)) {
							current = current.getParent();
						}
						loader = new DelegatingClassLoader(current,
								XmlFactories.class.getClassLoader());
						workaroundLoader = loader;
					}
					// The thread's context loader is replaced and never restored afterwards. Any
					// failure leaves it unchanged.
					Thread.currentThread().setContextClassLoader(loader);
				}
			} catch (Throwable tx) {
				// Leave the context class loader as it is.
			}
		}
	}
}
