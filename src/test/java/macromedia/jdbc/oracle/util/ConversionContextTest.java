/*
 * Tests ConversionState decoding across calls: a character cut off at the end of one call is held
 * and completed by the next, even across an empty call. The static strictConversion switch turns
 * an incomplete UTF-8 sequence from a replacement character into an OracleException.
 */
package macromedia.jdbc.oracle.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The character set converter: text split between two reads, and strict mode.
 * Pending: move to src/test/java once ConversionContext is in the build.
 */
class ConversionContextTest
{
	@AfterEach
	void compatibleMode()
	{
		// strictConversion is a static flag shared by all converters, so it is set back to
		// compatible mode after each test.
		ConversionContext.strictConversion = false;
	}

	@Test
	void characterSplitBetweenTwoReadsIsKeptForTheSecond() throws OracleException
	{
		// 'a' takes 1 byte and U+20AC takes 3 in UTF-8, so bytes is 4 long.
		ConversionContext utf8 = ConversionContext.getConverter("AL32UTF8", null);
		byte[] bytes = utf8.encode("a\u20ac");
		ConversionState state = utf8.acquireState();
		char[] chars = new char[4];
		// The 2 bytes are 'a' plus the first byte of the euro sign. Both count as consumed,
		// although the euro byte is held; false says more input follows.
		int first = state.decode(bytes, 0, 2, chars, 0, 4, false);
		assertEquals(2, state.getBytesConsumed());
		// The last 2 bytes complete the held byte, and true marks the end of input.
		int second = state.decode(bytes, 2, 2, chars, first, 4 - first, true);
		assertEquals("a\u20ac", new String(chars, 0, first + second));
		// Hands the state back to the converter it came from.
		utf8.releaseState(state);
	}

	@Test
	void strictModeRejectsAPartialCharacter() throws OracleException
	{
		ConversionContext utf8 = ConversionContext.getConverter("UTF-8", null);
		byte[] partial = {(byte) 0xE2, (byte) 0x82};
		// In compatible mode the first two bytes of a three-byte sequence decode to a single
		// U+FFFD.
		assertEquals("\ufffd", utf8.decode(partial, 0, 2));
		ConversionContext.strictConversion = true;
		assertThrows(OracleException.class, () -> utf8.decode(partial, 0, 2));
	}

	@Test
	void anEmptyReadKeepsTheHalfCharacterOfUtf16ForTheNext() throws OracleException
	{
		ConversionState state = ConversionContext.getConverter("UTF-16BE", null).acquireState();
		byte[] bytes = {0, 'a', 0, 'b'};
		char[] chars = new char[4];
		// 3 bytes give 'a' and half of 'b'. The zero-length call must keep that half byte, and the
		// last byte completes 'b'.
		int n = state.decode(bytes, 0, 3, chars, 0, 4, false);
		n += state.decode(bytes, 3, 0, chars, n, 4 - n, false);
		n += state.decode(bytes, 3, 1, chars, n, 4 - n, true);
		assertEquals("ab", new String(chars, 0, n));
	}
}
