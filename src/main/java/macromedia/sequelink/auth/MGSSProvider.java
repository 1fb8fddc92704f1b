/*
 * Supplies credentials and security contexts for the mechanisms it names. MGSSFactory asks each
 * provider isMechSupported and wraps the first one that matches in an MGSSHandle.
 */
package macromedia.sequelink.auth;

public interface MGSSProvider
{
	public MGSSCredential acquireCredential(StringBuffer trgtName, String mechType, int credUsage) throws MGSSException;
	public MGSSContext getSecContext(String mechType, int credUsage) throws MGSSException;
	public String[] getMechs() throws MGSSException;
	public boolean isMechSupported(String mechType) throws MGSSException;
	public boolean isMechSupported(String[] mechType) throws MGSSException;
}
