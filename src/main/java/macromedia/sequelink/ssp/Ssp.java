/*
 * Holds the two streams that every request and reply passes through: Chain.send writes requests to
 * sos and reads replies from sis, using these package-private fields directly, and statement
 * contexts lock on this object while a request is on the wire. The codec getters build a new
 * packet bound to the given context and queue nothing. setDefaultTransliterator swaps the
 * character set on both streams, and every later string in either direction uses it.
 */
package macromedia.sequelink.ssp;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.variables.StreamVariable;
import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

/**
 * One connection to the server: the request and reply streams, the transliterators, and the
 * factory of the codecs. Strings go in ASCII until the log-on reply names the server's default
 * character set.
 */
public class Ssp {
    SspInputStream sis;
    SspOutputStream sos;
    private UtilTransliterator asciiTransliterator;
    private UtilTransliterator defaultTransliterator;

    public Ssp(InputStream in, OutputStream out) {
        asciiTransliterator = new UtilTransliterator(StandardCharsets.US_ASCII);
        // Both fields start as the same ASCII object, so getDefaultTransliterator returns the
        // ASCII one until setDefaultTransliterator is called.
        defaultTransliterator = asciiTransliterator;
        sis = new SspInputStream(in, defaultTransliterator);
        sos = new SspOutputStream(out, defaultTransliterator);
    }

    public CodecChainedPacket getCodecSetSettings(SetSetting[] settings, SspContext context) {
        return new CodecSetSettings(settings, context);
    }

    public CodecGetSettings getCodecGetSettings(GetSetting[] settings, SspContext context) {
        return new CodecGetSettings(settings, context);
    }

    /**
     * Each call makes a new codec; the caller gives it a buffer through setData and an offset
     * through setOffsetAtServer before queuing it on a chain.
     */
    public CodecPartialFetch getCodecPartialFetch(StreamVariable v, StatementContext context) {
        return new CodecPartialFetch(context);
    }

    public CodecPartialBind getCodecPartialBind(StreamVariable v, StatementContext context) {
        return new CodecPartialBind(context);
    }

    public UtilTransliterator getAsciiTransliterator() {
        return asciiTransliterator;
    }

    public UtilTransliterator getDefaultTransliterator() {
        return defaultTransliterator;
    }

    /**
     * The transliterator for a character set named by the server.
     */
    public UtilTransliterator getTransliterator(String name) throws UtilException {
        try {
            // Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException,
            // and both extend IllegalArgumentException, so this one catch turns either into a
            // UtilException that names the set.
            return new UtilTransliterator(Charset.forName(name));
        } catch (IllegalArgumentException e) {
            throw new UtilException("unknown character set " + name);
        }
    }

    public void setDefaultTransliterator(UtilTransliterator ut) {
        // Both streams must change together, or requests and replies would convert strings with
        // different character sets.
        defaultTransliterator = ut;
        sis.setTransliterator(ut);
        sos.setTransliterator(ut);
    }
}
