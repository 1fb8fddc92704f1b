/*
 * Builds an HTTP/1.1 response in memory from a status code, a MIME type, case-insensitive headers
 * and a byte body, then serializes it with writeTo. The body can be appended from bytes, text,
 * JSON or streams, or replaced by gunzipped bytes or a resource found next to the driver class.
 * Setters return this so calls can be chained. writeTo adds a CORS header, gzips bodies over 64
 * bytes and turns 200 with no body into 204. A MIME type must be set before writeTo whenever the
 * body is non-empty.
 */
package macromedia.jdbc.oracle.portal.impl.util;

import com.ddtek.portal.api.ConstantsAPI;
import com.ddtek.portal.api.MIME;
import com.ddtek.portal.api.ResponseAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Driver;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import macromedia.jdbc.oracle.util.annotation.GeneratedSql;

import static java.lang.String.CASE_INSENSITIVE_ORDER;
import static java.lang.String.format;
import static java.lang.System.arraycopy;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Generates HTTP responses.
 *
 */
public class HttpResponse implements ConstantsAPI, ResponseAPI {

    /**
     * Stays 501 until setStatus is called, so an untouched response reports Not Implemented.
     */
    private int statusCode = STATUS_NOT_IMPLEMENTED;

    private String mimeType = null;
    private Map<String, String> headers = null;
    /**
     * Null means no body; getEntity and writeTo treat it like a zero-length array.
     */
    private byte[] entity = null;

    public static final int STATUS_OK              = 200;
    public static final int STATUS_NO_CONTENT      = 204;
    public static final int STATUS_FOUND           = 302; // Redirect
    public static final int STATUS_BAD_REQUEST     = 400; // Invalid client HTTP request
    public static final int STATUS_NOT_FOUND       = 404; // Resource not found
    public static final int STATUS_SERVER_ERROR    = 500; // Internal server error
    public static final int STATUS_NOT_IMPLEMENTED = 501;

    public int getStatus() {return statusCode;}

    public HttpResponse setStatus(int code) {
        statusCode = code;
        return this;
    }

    /**
     * Unknown codes fall through to "Not Implemented", so a status of 403 is written as "HTTP/1.1
     * 403 Not Implemented".
     */
    public static String statusText(int code) {
        switch (code) {
        case STATUS_OK:
            return "OK";
        case STATUS_NO_CONTENT:
            return "No Content";
        case STATUS_FOUND:
            return "Found";
        case STATUS_BAD_REQUEST:
            return "Bad Request";
        case STATUS_NOT_FOUND:
            return "Not Found";
        case STATUS_SERVER_ERROR:
            return "Server Error";
        case STATUS_NOT_IMPLEMENTED:
            return "Not Implemented";
        default:
            return "Not Implemented";
        }
    }

    @Override
    public String getMIME() {return mimeType;}

    public HttpResponse setMimeType(MIME mime) {
        mimeType = mime.toString();
        return this;
    }

    public HttpResponse setMimeType(String mime) {
        mimeType = mime;
        return this;
    }

    public Map<String, String> getHeaders() {return headers;}

    /**
     * A null value removes the key. The map is created on the first non-null value and ignores
     * case, so "content-type" and "Content-Type" are one entry and the later put wins.
     */
    public HttpResponse setHeader(String key, Object value) {
        if (value == null && headers != null)
            headers.remove(key);
        if (value != null) {
            if (headers == null)
                headers = new TreeMap<>(CASE_INSENSITIVE_ORDER);
            headers.put(key, value.toString());
        }
        return this;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change the body.
     */
    public byte[] getEntity() { return entity == null ? new byte[0] : entity;}

    /**
     * Replaces any existing body rather than appending, and rethrows a decompression failure as an
     * unchecked IllegalArgumentException.
     */
    public HttpResponse setGzippedEntity(byte[] entity) {
        try {
            this.entity = gunzip(entity);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Cannot ungzip entity", ex);
        }
        return this;
    }

    /**
     * The first chunk is copied, so later changes to the caller's array do not leak in. With 10
     * stored bytes and 5 new ones, the array grows to 15 and the new bytes land at offset 10.
     */
    public HttpResponse appendEntity(byte[] entity) {
        if (this.entity == null)
            this.entity = Arrays.copyOf(entity, entity.length);
        else {
            int size = this.entity.length;
            this.entity = Arrays.copyOf(this.entity, size + entity.length);
            arraycopy(entity, 0, this.entity, size, entity.length);
        }
        return this;
    }

    public HttpResponse setJson(JSONObject json) {
        setText(json.toString());
        return this;
    }

    /**
     * Appends rather than replaces, so setText followed by setJson sends both texts joined
     * together.
     */
    public HttpResponse setText(CharSequence text) {
        return appendEntity(text.toString().getBytes(UTF_8));
    }

    public HttpResponse appendStream(InputStream stream) throws IOException {
        byte[] contents = readFully(stream);
        if (entity == null)
            entity = Arrays.copyOf(contents, contents.length);
        else {
            int size = entity.length;
            entity = Arrays.copyOf(entity, size + contents.length);
            arraycopy(contents, 0, entity, size, contents.length);
        }
        return this;
    }

    /**
     * Paths containing ".." are rejected before any lookup. The body is replaced, and gzip
     * decoding depends on the name actually found, which may have gained a ".gz" suffix during
     * lookup.
     */
    public HttpResponse loadResource(Driver driver, String resource) throws IOException {
        if (resource.contains(".."))
            throw new IllegalArgumentException("Invalid resource path \"" + resource + '"');
        try (PortalResourceStream stream = new PortalResourceStream(driver, resource)) {
            if (stream.getResourceName().endsWith(".gz")) {
                try (GZIPInputStream inflater = new GZIPInputStream(stream)) {
                    entity = readFully(inflater);
                }
            } else
                entity = readFully(stream);
        }
        return this;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Works on a local copy, so the forced CORS header and content headers never alter the
        // stored map. This local variable shadows the field.
        Map<String, String> headers = new TreeMap<>(CASE_INSENSITIVE_ORDER);
        if (this.headers != null)
            headers.putAll(this.headers);
        headers.put("Access-Control-Allow-Origin", "*");
        byte[] data = entity == null ? new byte[0] : entity;
        // With an empty body, content headers are stripped even if the caller set them.
        if (data.length == 0) {
            headers.remove("Content-Type");
            headers.remove("Content-Length");
            headers.remove("Content-Encoding");
        }
        else {
            if (mimeType == null)
                throw new IllegalArgumentException("Missing MIME type");
            headers.put("Content-Type", mimeType);
            // For example, a 64-byte body is sent as is, while a 65-byte body is gzipped and
            // Content-Length gives the compressed size.
            if (data.length <= 64)
                headers.remove("Content-Encoding");
            else {
                data = gzip(entity);
                headers.put("Content-Encoding", "gzip");
            }
            headers.put("Content-Length", Integer.toString(data.length));
        }
        int status = statusCode;
        // Only the written status changes; statusCode keeps 200.
        if (statusCode == STATUS_OK && data.length == 0)
            status = STATUS_NO_CONTENT;
        writeParts(out, "HTTP/1.1 ", status, " ", statusText(status), "\r\n");
        for (Map.Entry<String, String> header: headers.entrySet())
            writeParts(out, header.getKey(), ":", header.getValue(), "\r\n");
        // The blank line ends the header block and the body follows directly.
        writeParts(out, "\r\n", data);
        out.flush();
    }

    @Override
    public String toString() {
        // Decodes the bytes with the platform default charset, so a gzipped body shows up as
        // unreadable text. If writing fails, only the status line is returned.
        try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            writeTo(buf);
            return buf.toString();
        } catch (IOException ex) {
            int status = statusCode;
            if (statusCode == STATUS_OK && (entity == null || entity.length == 0))
                status = STATUS_NO_CONTENT;
            return format("HTTP/1.1 %d %s", status, statusText(status));
        }
    }

    /**
     * Writes the provided items to the output, converting objects to their string representation
     * and writing byte arrays directly.
     *
     * @param out   The output stream.
     * @param items The list of items to write in order.
     * @throws IOException If an I/O error occurs.
     */
    @GeneratedSql(createdBy = "jdoe",
        modifiedBy = "jdoe", date = "2022-11-15", category = "201:user-interface")
    private static void writeParts(OutputStream out, Object... items) throws IOException {
        // Items must not be null; byte arrays are written raw and every other item as UTF-8 text.
        for (Object item: items)
            if (item instanceof byte[])
                out.write((byte[])item);
            else
                out.write(item.toString().getBytes(UTF_8));
    }

    /**
     * The inner GZIPOutputStream is closed before toByteArray, which writes the gzip trailer;
     * reading the buffer earlier would give truncated data.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            try (ByteArrayInputStream in = new ByteArrayInputStream(data)) {
                try (GZIPOutputStream out = new GZIPOutputStream(buf)) {
                    copyStream(in, out);
                }
            }
            return buf.toByteArray();
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (ByteArrayOutputStream buf = new ByteArrayOutputStream()) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                copyStream(in, buf);
            }
            return buf.toByteArray();
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int size;
        byte[] bytes = new byte[8192];
        // Stops at the first read that returns 0 or -1.
        for (size=in.read(bytes); size > 0; size=in.read(bytes))
            out.write(bytes, 0, size);
    }

    /**
     * The buffer starts at 8000 bytes and doubles each time it fills, e.g. 8000 to 16000 after
     * 8000 bytes. Growing right away keeps the next read from being asked for zero bytes, which
     * would return 0 and loop forever.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        int size = 8000;
        byte[] res = new byte[size];
        int i = 0;
        for (;;) {
            int len = in.read(res, i, res.length - i);
            if (len < 0)
                break;
            i += len;
            if (res.length == i)
                res = Arrays.copyOf(res, res.length << 1);
        }
        // Trims to the bytes actually read, so an empty stream yields a zero-length array.
        if (i < res.length)
            res = Arrays.copyOf(res, i);
        return res;
    }

}
