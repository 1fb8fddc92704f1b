package macromedia.jdbc.oracle.util;

import java.io.UnsupportedEncodingException;

/**
 * The challenge message (type 2) an NTLM server answers the negotiate message with: its
 * negotiate flags, the 8-byte server challenge, the target name and the target information
 * that an NTLMv2 response includes.
 */
public class NtlmChallenge extends NtlmMessageBase
{
	private static final int MESSAGE_TYPE = 2;

	private byte[] message;

	private int negotiateFlags;

	private byte[] serverChallenge;

	private byte[] targetName;

	private byte[] targetInfo;

	public NtlmChallenge()
	{
	}

	/**
	 * Reads a received challenge message; a message of another type or one too short is error
	 * 1051.
	 */
	public void load(byte[] buffer) throws OracleException
	{
		if (buffer == null || buffer.length < 32)
			throw new OracleException(1051);
		NtlmBuffer in = new NtlmBuffer(buffer);
		in.seek(8);
		if (in.readInt() != MESSAGE_TYPE)
			throw new OracleException(1051);
		targetName = readField(in, buffer);
		negotiateFlags = in.readInt();
		serverChallenge = in.readBytes(8);
		// the target information field follows 8 reserved bytes; older servers leave it out
		in.seek(40);
		targetInfo = (buffer.length >= 48) ? readField(in, buffer) : new byte[0];
		message = buffer;
	}

	/**
	 * Reads a length/maximum length/offset field at the current offset and returns the bytes it
	 * points at.
	 */
	private static byte[] readField(NtlmBuffer in, byte[] buffer) throws OracleException
	{
		int length = in.readShort() & 0xFFFF;
		in.readShort();
		int offset = in.readInt();
		if (offset < 0 || offset + length > buffer.length)
			throw new OracleException(1051);
		byte[] field = new byte[length];
		System.arraycopy(buffer, offset, field, 0, length);
		return field;
	}

	public int getNegotiateFlags()
	{
		return negotiateFlags;
	}

	public byte[] getServerChallenge()
	{
		return serverChallenge;
	}

	public byte[] getTargetName()
	{
		return targetName;
	}

	public byte[] getTargetInfo()
	{
		return targetInfo;
	}

	/**
	 * The message as it was received.
	 */
	@Override
	public byte[] getBytes() throws OracleException
	{
		return message;
	}

	@Override
	protected String describe(byte[] buffer) throws OracleException
	{
		NtlmChallenge c = new NtlmChallenge();
		c.load(buffer);
		String charset = ((c.negotiateFlags & NEGOTIATE_UNICODE) != 0) ? unicodeCharset : oemCharset;
		StringBuilder sb = new StringBuilder();
		sb.append("Message Type:       Challenge(").append(MESSAGE_TYPE).append(')').append(lineSeparator());
		sb.append("Negotiate Flags:    ").append(formatFlags(c.negotiateFlags)).append(lineSeparator());
		try
		{
			sb.append("Target Name:        ").append(new String(c.targetName, charset)).append(lineSeparator());
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new OracleException(1000, ex.getMessage());
		}
		sb.append("Server Challenge:   ");
		for (byte b : c.serverChallenge)
			sb.append(String.format("%02X", b & 0xFF));
		sb.append(lineSeparator());
		sb.append("Target Info Length: ").append(c.targetInfo.length).append(lineSeparator());
		return sb.toString();
	}
}
