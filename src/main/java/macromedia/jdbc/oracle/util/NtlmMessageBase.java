package macromedia.jdbc.oracle.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

/**
 * Base of the NTLM messages: the negotiate (type 1), challenge (type 2) and authenticate
 * (type 3) messages. Each gives its byte image and can describe a received image for tracing.
 */
public abstract class NtlmMessageBase
{
	private static String footprint = "$Revision$";

	/** Charset of the signature. */
	protected static final String asciiCharset = "US-ASCII";

	/** Charset of names sent without NEGOTIATE_UNICODE (the OEM code page). */
	protected static final String oemCharset = "Cp437";

	/** Charset of names and passwords sent with NEGOTIATE_UNICODE. */
	protected static final String unicodeCharset = "UTF-16LE";

	public static final int NEGOTIATE_UNICODE = 0x00000001;

	/** Names of the negotiate flags, bit 0 first. */
	private static final String[] FLAG_NAMES = {
		"NEGOTIATE_UNICODE", "NEGOTIATE_OEM", "REQUEST_TARGET", "r10",
		"NEGOTIATE_SIGN", "NEGOTIATE_SEAL", "NEGOTIATE_DATAGRAM", "NEGOTIATE_LM_KEY",
		"r9", "NEGOTIATE_NTLM", "r8", "ANONYMOUS",
		"NEGOTIATE_OEM_DOMAIN_SUPPLIED", "NEGOTIATE_OEM_WORKSTATION_SUPPLIED", "r7", "NEGOTIATE_ALWAYS_SIGN",
		"TARGET_TYPE_DOMAIN", "TARGET_TYPE_SERVER", "r6", "NEGOTIATE_EXTENDED_SESSIONSECURITY",
		"NEGOTIATE_IDENTIFY", "r5", "REQUEST_NON_NT_SESSION_KEY", "NEGOTIATE_TARGET_INFO",
		"r4", "NEGOTIATE_VERSION", "r3", "r2",
		"r1", "NEGOTIATE_128", "NEGOTIATE_KEY_EXCH", "NEGOTIATE_56" };

	/**
	 * The byte image of the message.
	 */
	public abstract byte[] getBytes() throws OracleException;

	/**
	 * A readable description of a byte image of this kind of message.
	 */
	protected abstract String describe(byte[] buffer) throws OracleException;

	/**
	 * Writes a received or sent message in hex and described field by field. The destination
	 * is "true" (or empty) for standard output, else the name of a file the trace is appended
	 * to. A null message writes nothing.
	 */
	public static void traceBytes(byte[] message, String destination) throws OracleException
	{
		if (message == null)
			return;

		StringBuilder sb = new StringBuilder();
		String eol = System.getProperty("line.separator");
		sb.append("NTLM message, ").append(message.length).append(" bytes:").append(eol);
		for (int i = 0; i < message.length; i++)
		{
			sb.append(String.format("%02X", message[i] & 0xFF));
			sb.append(((i % 16) == 15 || i == message.length - 1) ? eol : " ");
		}

		// the message type is the little-endian int after the 8-byte signature
		NtlmMessageBase kind = null;
		if (message.length >= 12)
		{
			NtlmBuffer buffer = new NtlmBuffer(message);
			buffer.seek(8);
			switch (buffer.readInt())
			{
				case 1:
					kind = new NtlmNegotiateMessage();
					break;
				case 2:
					kind = new NtlmChallenge();
					break;
				case 3:
					kind = new NtlmResponse();
					break;
			}
		}
		if (kind != null)
			sb.append(kind.describe(message));

		if (destination == null || destination.length() == 0 || destination.equalsIgnoreCase("true"))
		{
			System.out.print(sb);
			System.out.flush();
			return;
		}
		try (OutputStream os = new FileOutputStream(destination, true))
		{
			PrintStream ps = new PrintStream(os, true);
			ps.print(sb);
			ps.flush();
		}
		catch (IOException e)
		{
			throw new OracleException(1057, e.getMessage());
		}
	}

	/**
	 * The flags in hex followed by the names of the bits set.
	 */
	protected String formatFlags(int flags)
	{
		StringBuilder sb = new StringBuilder("0x").append(Integer.toHexString(flags)).append(" (");
		boolean first = true;
		for (int bit = 0; bit < 32; bit++)
		{
			if ((flags & (1 << bit)) != 0)
			{
				if (!first)
					sb.append(" | ");
				sb.append(FLAG_NAMES[bit]);
				first = false;
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * The name of this machine without its domain part, or "" when it cannot be found.
	 */
	protected String getLocalHostName()
	{
		try
		{
			String name = InetAddress.getLocalHost().getHostName();
			int dot = name.indexOf('.');
			return (dot > 0) ? name.substring(0, dot) : name;
		}
		catch (IOException e)
		{
			return "";
		}
	}

	protected String lineSeparator()
	{
		return System.getProperty("line.separator");
	}
}
