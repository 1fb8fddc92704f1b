package macromedia.jdbc.oracle.util;

import java.security.Provider;

/**
 * The driver's own key store type, offered to the SSL setup (SslHelper) as the connect
 * property NONDEFAULTKEYSTOREPROVIDER: "SSO", the auto-login wallet
 * (DDOraSSOWalletKeystoreProvider).
 */
public final class SecurityUtil2
{
	private static String footprint = "$Revision$";

	private static Provider keyStoreProvider;

	private SecurityUtil2()
	{
	}

	public static synchronized Object getKeyStoreProvider()
	{
		if (keyStoreProvider == null)
			keyStoreProvider = new KeyStoreProvider();
		return keyStoreProvider;
	}

	private static final class KeyStoreProvider extends Provider
	{
		private static final long serialVersionUID = 1L;

		KeyStoreProvider()
		{
			super("DDKeyStores", "1.0", "Auto-login wallet key store");
			put("KeyStore.SSO", DDOraSSOWalletKeystoreProvider.class.getName());
		}
	}
}
