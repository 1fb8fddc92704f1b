/*
 * Checks the wire form HttpResponse.writeTo produces: the status line, headers written as
 * name:value without a space, a blank line, then the body. Bodies longer than 64 bytes are
 * gzip-compressed with matching Content-Encoding and Content-Length. Shorter ones go out plain,
 * and an empty 200 becomes 204 with no Content-Type. An entity given in gzip form is kept
 * inflated, so later appended bytes join the decompressed text.
 */
package macromedia.jdbc.oracle.portal.impl.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ddtek.portal.api.MIME;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class HttpResponseTest {

    /**
     * Captures head and body together in one byte array.
     */
    private static byte[] write(HttpResponse resp) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resp.writeTo(out);
        return out.toByteArray();
    }

    /**
     * ISO-8859-1 maps each byte to one char, so the string index is also the byte offset, and +4
     * skips the CRLF CRLF. Without the separator indexOf gives -1 and this returns 3.
     */
    private static int bodyStart(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        return text.indexOf("\r\n\r\n") + 4;
    }

    @Test
    void bodiesOverSixtyFourBytesAreGzipped() throws Exception {
        // 65 is one byte over the 64-byte limit named by the test, the smallest body that must be
        // compressed.
        String text = "x".repeat(65);
        byte[] raw = write(new HttpResponse().setStatus(200).setMimeType(MIME.TEXT).setText(text));
        String head = new String(raw, 0, bodyStart(raw), StandardCharsets.ISO_8859_1);
        byte[] body = Arrays.copyOfRange(raw, bodyStart(raw), raw.length);

        assertTrue(head.startsWith("HTTP/1.1 200 OK\r\n"));
        assertTrue(head.contains("Content-Encoding:gzip\r\n"));
        // Content-Length counts the compressed bytes actually sent, not the 65 characters of text.
        assertTrue(head.contains("Content-Length:" + body.length + "\r\n"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void smallBodiesGoPlainAndEmptyOkBecomesNoContent() throws Exception {
        // A gzip header set by the caller is dropped when the 2-byte body stays plain, so the head
        // never claims an encoding the body lacks.
        byte[] raw = write(new HttpResponse().setStatus(200).setMimeType(MIME.JSON)
                .setHeader("Content-Encoding", "gzip").setText("{}"));
        String text = new String(raw, StandardCharsets.UTF_8);
        assertFalse(text.contains("Content-Encoding"));
        assertTrue(text.contains("Content-Length:2\r\n"));
        assertTrue(text.endsWith("\r\n\r\n{}"));

        // No text is set, so the empty OK response is rewritten as 204.
        String empty = new String(write(new HttpResponse().setStatus(200).setMimeType(MIME.TEXT)), StandardCharsets.UTF_8);
        assertTrue(empty.startsWith("HTTP/1.1 204 No Content\r\n"));
        assertFalse(empty.contains("Content-Type"));
    }

    @Test
    void gzippedEntityIsStoredInflated() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(buf)) {
            gz.write("abc".getBytes(StandardCharsets.UTF_8));
        }
        // "abc" is inflated on the way in, and appendEntity adds 'd' after it, giving "abcd".
        HttpResponse resp = new HttpResponse().setGzippedEntity(buf.toByteArray()).appendEntity(new byte[] {'d'});
        assertArrayEquals("abcd".getBytes(StandardCharsets.UTF_8), resp.getEntity());
    }
}
