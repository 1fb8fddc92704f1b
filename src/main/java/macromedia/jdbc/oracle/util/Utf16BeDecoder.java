package macromedia.jdbc.oracle.util;

/**
 * Decodes big endian UTF-16 bytes into chars, two bytes per char.
 */
public class Utf16BeDecoder extends ConversionState {

    private byte pendingByte = 0x00;
    private boolean pendingHighByte = false;

    @Override
    public int decode(byte[] srcBuf, int srcOff, int srcLen, char[] dstBuf, int dstOff, int dstLen, boolean lastChunk) throws OracleException {
        // With no input, or no room in the output, nothing is decoded. On the
        // last chunk a saved half-character throws in strict mode and is dropped otherwise. Both
        // counts are zeroed.
        if (srcLen == 0 || dstLen == 0) {
            if (lastChunk) {
                if (pendingHighByte && ConversionContext.strictConversion) {
                    throw OracleException.fromMessage("Destination buffer too small or partial character encountered!");
                }
                reset(); // Silently drop an unsaved half-character when in compatible mode.
            }

            outputCount = 0;
            inputCount = 0;

            return 0;
        }

        int usableSrcLen = srcLen;
        int usableDstLen = dstLen;

        // First check if there was a pending high byte we need to wrap around.
        if (pendingHighByte) {
            // A byte saved from the previous call becomes the high byte of the first output char.
            dstBuf[dstOff++] = (char) ((pendingByte & 0xFF) << 8 | srcBuf[srcOff++] & 0xFF);
            usableSrcLen--;
            usableDstLen--;
            pendingHighByte = false;
        }

        // For example, 5 input bytes with room for 10 chars on a chunk that is not the last decode
        // 2 chars and save 1 byte, giving inputCount 5 and outputCount 2.
        while (usableSrcLen > 0 && usableDstLen > 0) {
            if (usableSrcLen == 1) // One byte left but need at least 2.
            {
                if (!lastChunk) {
                    // Don't insert a ?. Save the byte and wait for the next call
                    // to decode().
                    pendingByte = srcBuf[srcOff];
                    pendingHighByte = true;

                    usableSrcLen--;
                } else {
                    // That was the last chunk so throw an exception in strict mode
                    if (ConversionContext.strictConversion) {
                        throw OracleException.fromMessage("Incomplete character encountered.");
                    }

                    // In compatible mode an odd final byte becomes a single '?'.
                    dstBuf[dstOff++] = '?';
                    usableSrcLen--;
                    usableDstLen--;
                    pendingHighByte = false;
                }
                break;
            } else {
                dstBuf[dstOff++] = (char) ((srcBuf[srcOff++] & 0xFF) << 8 | srcBuf[srcOff++] & 0xFF);
                usableDstLen--;
                usableSrcLen -= 2;
            }
        }

        // The counts are what was used: chars written and bytes consumed, including a byte saved
        // for the next call.
        outputCount = (dstLen - usableDstLen);
        inputCount = (srcLen - usableSrcLen);

        return outputCount;
    }

    @Override
    public boolean hasPendingHighByte() {
        return pendingHighByte;
    }

    @Override
    public void reset() {
        // Drops any saved half-character.
        pendingHighByte = false;
    }
}
