/*
 * Drives NtlmAuthenticator.nextToken through both NTLM steps and reads the little-endian messages
 * it returns at fixed offsets. A null input yields the type 1 negotiate message. A type 2 message
 * from challenge() yields the type 3 authenticate message, whose response and name fields field()
 * locates. The challenge flags choose extended session security and Unicode or OEM names; the
 * constructor's last argument true selects NTLMv2. A message of the wrong type and a missing
 * domain must both fail with 1057.
 */
package macromedia.jdbc.oracle.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The NTLM token exchange: the negotiate message (type 1), a server challenge (type 2) read
 * back, and the authenticate message (type 3) built from it.
 */
class NtlmAuthenticatorTest
{
	/**
	 * Fixed 8-byte server challenge, written at offset 24 of each challenge message.
	 */
	private static final byte[] SERVER_CHALLENGE = hex("0123456789abcdef");

	/**
	 * Flag bits as they appear in the 32-bit flags word at offset 20 of the challenge.
	 */
	private static final int NEGOTIATE_UNICODE = 0x1;
	private static final int NEGOTIATE_NTLM = 0x200;
	private static final int EXTENDED_SESSION_SECURITY = 0x00080000;

	@Test
	void negotiateMessageCarriesFlagsAndUpperCasedDomain() throws Exception
	{
		NtlmAuthenticator auth = new NtlmAuthenticator("User".toCharArray(), "Password".toCharArray(), "Domain", false);
		// A null input starts the exchange with the negotiate message.
		ByteBuffer msg = le(auth.nextToken(null));

		assertEquals("NTLMSSP\0", text(msg, 0, 8, StandardCharsets.US_ASCII));
		// Offset 8 holds the message type, 1 for negotiate.
		assertEquals(1, msg.getInt(8));
		// The flags word at offset 12 must equal this fixed value.
		assertEquals(0xE208B2B7, msg.getInt(12));
		// The domain field at 16 has length 6 and offset 40, right after the 40-byte fixed part;
		// the domain is sent upper-cased in ASCII.
		assertEquals(6, msg.getShort(16));
		assertEquals(40, msg.getInt(20));
		assertEquals("DOMAIN", text(msg, 40, 6, StandardCharsets.US_ASCII));
		// the workstation name follows the domain
		assertEquals(46, msg.getInt(28));
		// The workstation name is the last field, so its offset 46 plus its length at 24 equals
		// the message size.
		assertEquals(msg.capacity(), 46 + msg.getShort(24));
	}

	@Test
	void ntlmV1ResponseMatchesTheKnownAnswer() throws Exception
	{
		// MS-NLMP 4.2.2: user "User", domain "Domain", password "Password"
		NtlmAuthenticator auth = new NtlmAuthenticator("User".toCharArray(), "Password".toCharArray(), "Domain", false);
		// An empty target info, with the Unicode and NTLM flags and NTLMv2 off, gives NTLMv1
		// responses and UTF-16LE names.
		ByteBuffer msg = le(auth.nextToken(challenge(NEGOTIATE_UNICODE | NEGOTIATE_NTLM, new byte[0])));

		assertEquals(3, msg.getInt(8));
		// The LM response field is at 12 and the NT response field at 20, each 24 bytes and fixed
		// for these inputs.
		assertArrayEquals(hex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"), field(msg, 12));
		assertArrayEquals(hex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"), field(msg, 20));
		// The domain field is at 28 and the user field at 36, both in UTF-16LE because the Unicode
		// flag is set.
		assertEquals("Domain", new String(field(msg, 28), StandardCharsets.UTF_16LE));
		assertEquals("User", new String(field(msg, 36), StandardCharsets.UTF_16LE));
	}

	@Test
	void extendedSessionSecurityGivesTheClientChallengeAsLmResponse() throws Exception
	{
		NtlmAuthenticator auth = new NtlmAuthenticator("User".toCharArray(), "Password".toCharArray(), "Domain", false);
		// Extended session security without NEGOTIATE_UNICODE.
		ByteBuffer msg = le(auth.nextToken(challenge(EXTENDED_SESSION_SECURITY | NEGOTIATE_NTLM, new byte[0])));

		byte[] lm = field(msg, 12);
		assertEquals(24, lm.length);
		// The LM field holds 8 bytes of client challenge followed by 16 zero bytes.
		assertArrayEquals(new byte[16], Arrays.copyOfRange(lm, 8, 24));
		assertEquals(24, field(msg, 20).length);
		// without NEGOTIATE_UNICODE the names are sent in the OEM code page
		assertEquals("User", new String(field(msg, 36), StandardCharsets.US_ASCII));
	}

	@Test
	void ntlmV2ResponseCarriesTheTargetInfo() throws Exception
	{
		// These bytes must reappear unchanged inside the NTLMv2 blob.
		byte[] targetInfo = hex("02000c0044004f004d00410049004e0000000000");
		NtlmAuthenticator auth = new NtlmAuthenticator("User".toCharArray(), "Password".toCharArray(), "Domain", true);
		ByteBuffer msg = le(auth.nextToken(challenge(NEGOTIATE_UNICODE | NEGOTIATE_NTLM, targetInfo)));

		// With this 20-byte target info: 16 + 28 + 20 + 4 = 68 bytes.
		byte[] nt = field(msg, 20);
		// 16-byte proof, 28-byte blob header, the target info, 4 zero bytes
		assertEquals(16 + 28 + targetInfo.length + 4, nt.length);
		// The blob begins at byte 16, right after the proof; its first bytes read as a
		// little-endian int must give 0x0101.
		assertEquals(0x0101, le(nt).getInt(16));
		// The target info starts at 44, that is the 16-byte proof plus the 28-byte header.
		assertArrayEquals(targetInfo, Arrays.copyOfRange(nt, 44, 44 + targetInfo.length));
		// The LM field is still 24 bytes under NTLMv2.
		assertEquals(24, field(msg, 12).length);
	}

	@Test
	void aMessageThatIsNoChallengeAndAMissingDomainAreRejected() throws Exception
	{
		NtlmAuthenticator auth = new NtlmAuthenticator("User".toCharArray(), "Password".toCharArray(), "Domain", false);
		byte[] notChallenge = challenge(NEGOTIATE_NTLM, new byte[0]);
		// Byte 8 is the low byte of the little-endian type, so writing 3 makes the message claim
		// type 3 instead of 2.
		notChallenge[8] = 3;
		assertEquals(1057, assertThrows(OracleException.class, () -> auth.nextToken(notChallenge)).getErrorNumber());

		// A null domain already fails when the negotiate message is built.
		NtlmAuthenticator noDomain = new NtlmAuthenticator("User".toCharArray(), "Password".toCharArray(), null, false);
		assertEquals(1057, assertThrows(OracleException.class, () -> noDomain.nextToken(null)).getErrorNumber());
	}

	/** A server challenge message with the target name "Server". */
	private static byte[] challenge(int flags, byte[] targetInfo)
	{
		// "Server" in UTF-16LE is 12 bytes.
		byte[] name = "Server".getBytes(StandardCharsets.UTF_16LE);
		// The fixed part is 56 bytes: signature 8, type 4, name field 8, flags 4, challenge 8,
		// zeros 8, target info field 8, zeros 8. The name starts at 56 and the target info at 56 +
		// 12.
		ByteBuffer b = ByteBuffer.allocate(56 + name.length + targetInfo.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2);
		// Each field is length, maximum length (here equal) and 32-bit offset.
		b.putShort((short) name.length).putShort((short) name.length).putInt(56);
		b.putInt(flags).put(SERVER_CHALLENGE).put(new byte[8]);
		b.putShort((short) targetInfo.length).putShort((short) targetInfo.length).putInt(56 + name.length);
		b.put(new byte[8]).put(name).put(targetInfo);
		return b.array();
	}

	/** The bytes a length/maximum length/offset field at the given offset points at. */
	private static byte[] field(ByteBuffer msg, int at)
	{
		// The length is read as unsigned 16 bits; the offset is the int 4 bytes on, after the
		// maximum length.
		int length = msg.getShort(at) & 0xFFFF;
		int offset = msg.getInt(at + 4);
		// Slices the backing array directly, which works because le() wraps whole messages at
		// array offset zero.
		return Arrays.copyOfRange(msg.array(), offset, offset + length);
	}

	private static String text(ByteBuffer msg, int offset, int length, java.nio.charset.Charset cs)
	{
		return new String(msg.array(), offset, length, cs);
	}

	private static ByteBuffer le(byte[] bytes)
	{
		// Wrapping shares the array rather than copying it; every NTLM integer is read
		// little-endian.
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] hex(String s)
	{
		// Two hex digits per byte; with an odd count the last digit is dropped by the integer
		// division.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
