package macromedia.slutil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Turns strings into the bytes of one character set and back. A character the set can not hold,
 * or bytes that are not valid in it, fail with UtilException instead of being replaced.
 */
public class UtilTransliterator {
    private final Charset charset;

    public UtilTransliterator(Charset charset) {
        this.charset = charset;
    }

    public byte[] encode(String s) throws UtilException {
        try {
            ByteBuffer bb = charset.newEncoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .encode(CharBuffer.wrap(s));
            byte[] b = new byte[bb.remaining()];
            bb.get(b);
            return b;
        } catch (CharacterCodingException e) {
            throw new UtilException(charset.name() + ": " + e);
        }
    }

    public String decode(byte[] b, int off, int len) throws UtilException {
        try {
            return charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(b, off, len)).toString();
        } catch (CharacterCodingException e) {
            throw new UtilException(charset.name() + ": " + e);
        }
    }
}
