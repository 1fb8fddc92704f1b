/*
 * Builds the NTLM authenticate message from a received NtlmChallenge. computeResponse hashes the
 * password and picks the scheme: NTLMv2 when asked for, else the NTLM2 session response when the
 * challenge sets extended session security, else plain NTLMv1. It then lays out header and payload
 * with NtlmBuffer. getBytes returns null until computeResponse has run. The package-private
 * constructor only serves describe, which traceBytes calls to decode an image.
 */
package macromedia.jdbc.oracle.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The authenticate message (type 3) that answers an NTLM challenge: the LM and NT responses
 * computed from the user's password and the server challenge (NTLMv1, with the NTLM2 session
 * response when the server asks for extended session security, or NTLMv2), the domain, the
 * user and this workstation.
 */
public class NtlmResponse extends NtlmMessageBase
{
	private static final int MESSAGE_TYPE = 3;

	/**
	 * The header is an 8-byte signature, a 4-byte type, six 8-byte fields, 4 flag bytes and 8
	 * version bytes: 8+4+48+4+8 = 72, where the payload starts.
	 */
	private static final int HEADER_LENGTH = 72;

	private static final int NEGOTIATE_EXTENDED_SESSIONSECURITY = 0x00080000;

	/** Cleared in the answer: no session key is exchanged. */
	private static final int NEGOTIATE_KEY_EXCH = 0x40000000;

	private static final byte[] LM_MAGIC = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

	private char[] user;

	private char[] password;

	private String domain;

	private NtlmChallenge challenge;

	private boolean useNtlmV2;

	private byte[] message;

	/** For describing received images only. */
	NtlmResponse()
	{
	}

	public NtlmResponse(char[] user, char[] password, String domain, NtlmChallenge challenge, boolean useNtlmV2)
	{
		this.user = user;
		this.password = password;
		this.domain = domain;
		this.challenge = challenge;
		this.useNtlmV2 = useNtlmV2;
	}

	/**
	 * Computes the responses and builds the message that getBytes returns.
	 */
	public void computeResponse() throws OracleException
	{
		// The answer uses the server's flags with key exchange cleared. Bit 0 set selects UTF-16LE
		// for domain, user and workstation; clear selects Cp437.
		int flags = challenge.getNegotiateFlags() & ~NEGOTIATE_KEY_EXCH;
		String charset = ((flags & NEGOTIATE_UNICODE) != 0) ? unicodeCharset : oemCharset;
		byte[] serverChallenge = challenge.getServerChallenge();
		try
		{
			// The NT hash is MD4 of the password in UTF-16LE whatever the flags say; its 16 bytes
			// key every scheme below.
			byte[] ntHash = md4(new String(password).getBytes(unicodeCharset));
			byte[] lmResponse;
			byte[] ntResponse;
			if (useNtlmV2)
			{
				byte[] clientChallenge = randomBytes(8);
				// The v2 key is HMAC-MD5 under the NT hash of the upper-cased user followed by the
				// domain as given; a null domain adds nothing.
				byte[] ntowf = hmacMd5(ntHash,
						(new String(user).toUpperCase(Locale.ROOT) + (domain == null ? "" : domain)).getBytes(unicodeCharset));
				byte[] targetInfo = challenge.getTargetInfo();
				// the client blob: version 1.1, time in 100 ns units since 1601, client
				// challenge, the server's target information
				NtlmBuffer blob = new NtlmBuffer(32 + targetInfo.length);
				// The blob is 4+4+8+8+4+targetInfo+4 = 32 plus the target information length, so
				// the buffer is filled exactly and getBytes returns only the blob.
				blob.putInt(0x00000101);
				blob.putInt(0);
				// Milliseconds since 1970 plus the 1601-to-1970 gap in milliseconds, times 10000
				// for 100 ns units; at 1970 itself this gives 116444736000000000. The low int is
				// written first, keeping the value little-endian.
				long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
				blob.putInt((int) time);
				blob.putInt((int) (time >>> 32));
				blob.appendBytes(clientChallenge);
				blob.putInt(0);
				blob.appendBytes(targetInfo);
				blob.putInt(0);
				// The 16-byte proof is HMAC-MD5 under the v2 key over server challenge then blob;
				// the NT response is proof followed by blob.
				byte[] proof = hmacMd5(ntowf, concat(serverChallenge, blob.getBytes()));
				ntResponse = concat(proof, blob.getBytes());
				// 16 HMAC bytes over both challenges plus the 8-byte client challenge give a
				// 24-byte LM response.
				lmResponse = concat(hmacMd5(ntowf, concat(serverChallenge, clientChallenge)), clientChallenge);
			}
			else if ((flags & NEGOTIATE_EXTENDED_SESSIONSECURITY) != 0)
			{
				byte[] clientChallenge = randomBytes(8);
				// The first 8 bytes of MD5 over server then client challenge take the place of the
				// challenge that the NT hash encrypts.
				byte[] sessionHash = MessageDigest.getInstance("MD5").digest(concat(serverChallenge, clientChallenge));
				byte[] challenge8 = new byte[8];
				System.arraycopy(sessionHash, 0, challenge8, 0, 8);
				ntResponse = desl(ntHash, challenge8);
				// The client challenge padded with 16 zero bytes fills the 24-byte LM slot.
				lmResponse = concat(clientChallenge, new byte[16]);
			}
			else
			{
				// Both responses are DESL of the server challenge, under the NT hash and the LM
				// hash.
				ntResponse = desl(ntHash, serverChallenge);
				lmResponse = desl(lmHash(), serverChallenge);
			}

			byte[] domainBytes = (domain == null) ? new byte[0] : domain.getBytes(charset);
			byte[] userBytes = new String(user).getBytes(charset);
			byte[] workstationBytes = getLocalHostName().getBytes(charset);

			// Sized exactly as 72 header bytes plus each payload, so getBytes has no unused tail.
			NtlmBuffer out = new NtlmBuffer(HEADER_LENGTH + domainBytes.length + userBytes.length
					+ workstationBytes.length + lmResponse.length + ntResponse.length);
			out.appendBytes("NTLMSSP".getBytes(asciiCharset));
			out.putByte((byte) 0);
			out.putInt(MESSAGE_TYPE);
			// payload order: domain, user, workstation, LM response, NT response
			int domainOffset = HEADER_LENGTH;
			// Each offset is the previous one plus its length; a 10-byte domain at 72 puts the
			// user at 82.
			int userOffset = domainOffset + domainBytes.length;
			int workstationOffset = userOffset + userBytes.length;
			int lmOffset = workstationOffset + workstationBytes.length;
			int ntOffset = lmOffset + lmResponse.length;
			// Header fields go LM, NT, domain, user, workstation, session key, unlike the payload
			// order; describe reads them in this order.
			putField(out, lmResponse.length, lmOffset);
			putField(out, ntResponse.length, ntOffset);
			putField(out, domainBytes.length, domainOffset);
			putField(out, userBytes.length, userOffset);
			putField(out, workstationBytes.length, workstationOffset);
			// The session key field is empty and points at the end of the message.
			putField(out, 0, ntOffset + ntResponse.length);
			out.putInt(flags);
			// Two single bytes, a short and an int make the 8 version bytes, completing the
			// 72-byte header.
			out.putByte((byte) 5);
			out.putByte((byte) 1);
			out.putShort((short) 2600);
			out.putInt(0x0F000000);
			out.appendBytes(domainBytes);
			out.appendBytes(userBytes);
			out.appendBytes(workstationBytes);
			out.appendBytes(lmResponse);
			out.appendBytes(ntResponse);
			message = out.getBytes();
		}
		catch (UnsupportedEncodingException e)
		{
			throw new OracleException(1057, e.getMessage());
		}
		catch (GeneralSecurityException e)
		{
			throw new OracleException(1057, e.getMessage());
		}
	}

	@Override
	public byte[] getBytes() throws OracleException
	{
		return message;
	}

	private static void putField(NtlmBuffer out, int length, int offset)
	{
		// The same length fills both the length and the maximum length slots.
		out.putShort((short) length);
		out.putShort((short) length);
		out.putInt(offset);
	}

	private static byte[] md4(byte[] data)
	{
		MD4Digest md4 = new MD4Digest();
		md4.update(data, 0, data.length);
		byte[] hash = new byte[16];
		md4.doFinal(hash, 0);
		return hash;
	}

	private static byte[] hmacMd5(byte[] key, byte[] data) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}

	private static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/**
	 * The LM hash: the upper-cased OEM password, cut or padded with zeros to 14 bytes, as two
	 * DES keys that each encrypt the constant "KGS!@#$%".
	 */
	private byte[] lmHash() throws UnsupportedEncodingException, GeneralSecurityException
	{
		// The password is upper-cased in Cp437 and cut or zero-padded to 14 bytes; a 5-character
		// password leaves 9 zeros. Each 7-byte half becomes one DES key.
		byte[] pw = new String(password).toUpperCase(Locale.ROOT).getBytes(oemCharset);
		byte[] key14 = new byte[14];
		System.arraycopy(pw, 0, key14, 0, Math.min(pw.length, 14));
		return concat(des(key14, 0, LM_MAGIC), des(key14, 7, LM_MAGIC));
	}

	/**
	 * DESL: the 16-byte hash padded with zeros to 21 bytes gives three DES keys, each encrypting
	 * the 8-byte challenge; the 24-byte result is the response.
	 */
	private static byte[] desl(byte[] hash, byte[] challenge8) throws GeneralSecurityException
	{
		// Bytes 16 to 20 stay zero, so the third key comes from two hash bytes and five zeros.
		byte[] key21 = new byte[21];
		System.arraycopy(hash, 0, key21, 0, 16);
		return concat(concat(des(key21, 0, challenge8), des(key21, 7, challenge8)), des(key21, 14, challenge8));
	}

	/**
	 * Encrypts 8 bytes with DES under the 7 key bytes at offset, spread to 8 bytes of 7 bits.
	 */
	private static byte[] des(byte[] key7, int offset, byte[] data) throws GeneralSecurityException
	{
		byte[] key = new byte[8];
		long bits = 0;
		// The 7 bytes form a 56-bit number. Each key byte takes the next 7 bits from the top, so i
		// = 0 takes bits 55 to 49. The bits are shifted left one place, leaving the low bit, which
		// DES treats as parity, zero.
		for (int i = 0; i < 7; i++)
			bits = (bits << 8) | (key7[offset + i] & 0xFF);
		for (int i = 0; i < 8; i++)
			key[i] = (byte) (((bits >>> (49 - 7 * i)) & 0x7F) << 1);
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	@Override
	protected String describe(byte[] buffer) throws OracleException
	{
		NtlmBuffer in = new NtlmBuffer(buffer);
		// Skips the signature and type; the six fields follow, then the flags.
		in.seek(12);
		int[] lengths = new int[6];
		int[] offsets = new int[6];
		for (int i = 0; i < 6; i++)
		{
			lengths[i] = in.readShort() & 0xFFFF;
			// The maximum length is read and dropped.
			in.readShort();
			offsets[i] = in.readInt();
		}
		int flags = in.readInt();
		String charset = ((flags & NEGOTIATE_UNICODE) != 0) ? unicodeCharset : oemCharset;
		String[] names = { "LM Response", "NT Response", "Domain Name", "User Name", "Workstation", "Session Key" };
		StringBuilder sb = new StringBuilder();
		sb.append("Message Type:       Authenticate(").append(MESSAGE_TYPE).append(')').append(lineSeparator());
		sb.append("Negotiate Flags:    ").append(formatFlags(flags)).append(lineSeparator());
		for (int i = 0; i < 6; i++)
		{
			sb.append(names[i]).append(": offset ").append(Integer.toHexString(offsets[i]))
					.append(" length ").append(lengths[i]);
			// Only domain, user and workstation, indices 2 to 4, are decoded as text; the others
			// show offset and length only.
			if (i >= 2 && i <= 4)
			{
				in.seek(offsets[i]);
				try
				{
					sb.append(" \"").append(new String(in.readBytes(lengths[i]), charset)).append('"');
				}
				catch (UnsupportedEncodingException e)
				{
					throw new OracleException(1000, e.getMessage());
				}
			}
			sb.append(lineSeparator());
		}
		return sb.toString();
	}
}
