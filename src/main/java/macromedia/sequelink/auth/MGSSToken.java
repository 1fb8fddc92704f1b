/*
 * Wraps one security token's bytes and moves them over SSP streams as a single binary value;
 * unstreamToken replaces the held array with whatever it reads.
 */
package macromedia.sequelink.auth;

import java.io.IOException;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

public class MGSSToken
{
	private byte[] byteArray;
	
	/**
	 * Leaves the array null until unstreamToken fills it.
	 */
	public MGSSToken()
	{
	}

	public MGSSToken(byte[] securityToken)
	{
		byteArray = securityToken;
	}

	public byte[] getBytes() throws MGSSException
	{
		return byteArray;
	}

    public void streamToken(SspOutputStream stream) throws IOException, UtilException
	{
		stream.writeSSPBinaryType(byteArray);
	}

    public void unstreamToken(SspInputStream stream) throws IOException, UtilException
	{
		byteArray = stream.readSSPBinaryType();
	}
}
