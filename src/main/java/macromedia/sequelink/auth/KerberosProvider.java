/*
 * Provides the single mechanism named "Kerberos", matched ignoring case. It reports support for
 * that name, builds a KerberosContext for it and returns an EmptyCredential for any credential
 * request, whatever the arguments.
 */
package macromedia.sequelink.auth;

import macromedia.slutil.UtilException;

public class KerberosProvider implements macromedia.sequelink.auth.MGSSProvider
{
	private String principalName;

	private static final String KERBEROS="Kerberos";

	public MGSSCredential acquireCredential(StringBuffer targetName, String mechType, int credUsage) throws MGSSException
	{
		return new EmptyCredential();
	}

	public MGSSContext getSecContext(String mechType, int credUsage) throws MGSSException
	{
		// Any other name, including null, is rejected with BAD_MECH before a context is built.
		if(!(KERBEROS.equalsIgnoreCase(mechType)))
		{
			throw new MGSSException(MGSSException.BAD_MECH);
		}

		try {
			return new KerberosContext(principalName);
		} catch (UtilException e) {
			throw new MGSSException(MGSSException.FAILURE);
		}
	}

	public String[] getMechs() throws MGSSException
	{
		String mechs[] = new String[1];
		mechs[0] = KERBEROS;
		return mechs;
	}

	public boolean isMechSupported(String mechType) throws MGSSException
	{
		return KERBEROS.equalsIgnoreCase(mechType);
	}

	public boolean isMechSupported(String mechTypes[]) throws MGSSException
	{
		// Returns true at the first match, so {"X", "kerberos"} gives true. An empty array gives
		// false.
		for(int i=0; i<mechTypes.length; i++)
		{
			if(KERBEROS.equalsIgnoreCase(mechTypes[i]))
			{
				return true;
			}
		}
		return false;
	}
}
