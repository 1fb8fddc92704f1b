/*
 * Stand-in for the Java binding of Windows' native security library (NativeAuthLibrary's
 * BINDING_CLASS), which ships with that library and can't be had here: a sign-in host that signs
 * the Windows user on to the server. It has only the members that NativeAuthContext calls and signs
 * no one on: its token names the account (the one given to init, else the JVM's user) in the
 * framing that the driver's NTS exchange unpacks (OracleImplConnection.authenticate: an application
 * tag around the mechanism's object id and a sequence of mechanism types and an octet string), the
 * octet string being the account's name in UTF-8. The server stand-in logs that account on.
 */
package macromedia.jdbc.oracle.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class NativeSecurityLibrary
{
	/** The object id of the negotiation mechanism (1.3.6.1.5.5.2), encoded. */
	private static final byte[] NEGOTIATION_OID = {6, 6, 43, 6, 1, 5, 5, 2};

	private String account;

	public String getLibraryName()
	{
		return "NativeSecurityLibrary";
	}

	public void init(String accountName)
	{
		account = (accountName == null || accountName.length() == 0) ? System.getProperty("user.name") : accountName;
	}

	public long nativeCreate()
	{
		return 1;
	}

	public void nativeInitialize2(long context, String servicePrincipalName, int flags)
	{
	}

	public byte[] nativeGetSecurityToken2(long context, byte[] inboundToken, int flags)
	{
		byte[] mechanism = tlv(0xa2, tlv(0x04, account.getBytes(StandardCharsets.UTF_8)));
		byte[] types = tlv(0xa0, tlv(0x30, new byte[0]));
		return tlv(0x60, NEGOTIATION_OID, tlv(0xa0, tlv(0x30, types, mechanism)));
	}

	public void nativeCleanup(long context)
	{
	}

	/** A tag, its length (short form, or 0x81 or 0x82 and one or two bytes) and the parts. */
	private static byte[] tlv(int tag, byte[]... parts)
	{
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		for (byte[] part : parts)
			value.write(part, 0, part.length);
		int n = value.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (n > 0xff)
		{
			out.write(0x82);
			out.write(n >> 8);
		}
		else if (n > 0x7f)
			out.write(0x81);
		out.write(n);
		out.write(value.toByteArray(), 0, n);
		return out.toByteArray();
	}
}
