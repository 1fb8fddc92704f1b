package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Driver;
import java.util.HashMap;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
  * this class handles help page requests, i.e. returns the requested help page.
  *
  * It does this by reading a single help resource made of records, each a
  * zero-terminated page name followed by a three-byte length and the page data,
  * and creating a map of page name to page data.
  */
public class HelpPageHandler {

  /**
   * Pages are cached per driver instance and loaded at most once for each.
   */
  private static final Map<Driver, Map<String, byte[]>> helpPages = new HashMap<>();

  private final BaseDriver driver;
  private final Caller caller;

  HelpPageHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  HttpResponse serveHelpPage(String url) throws IOException {
    // Returns null when no page exists for the name, leaving the caller to handle a missing page.
    Map<String, byte[]> map;
    synchronized (helpPages) {
      loadHelpPages();
      map = helpPages.get(driver);
    }
    if (map == null) {
      return null;
    }

    // The key is the last path segment minus ".html", with periods removed and lowercased, e.g.
    // "/help/Conn.Props.html" becomes "connprops".
    String key = url.substring(url.lastIndexOf('/') + 1);
    if (key.endsWith(".html")) {
      key = key.substring(0, key.length() - 5);
    }
    // Remove periods and lowercase to form the lookup key.
    key = key.replace(".", "").toLowerCase();
    byte[] data = map.get(key);
    if (data == null) {
      return null;
    }

    return new HttpResponse()
      .setStatus(HttpResponse.STATUS_OK)
      .setMimeType(MIME.HTML)
      .appendEntity(data);
  }

  // Produces a map of file names and file data for many pages of help data.
  private synchronized void loadHelpPages() throws IOException {
    if (helpPages.containsKey(driver)) {
      return;
    }
    Map<String, byte[]> map = new HashMap<>();
    // The map is registered before reading, so a failed or partial read is never retried.
    helpPages.put(driver, map);

    int capacity = 100;
    byte[] chars = new byte[capacity];
    int length = 0;

    int data = '\0';
    try (BufferedInputStream stream = new BufferedInputStream(
            driver.getClass().getResourceAsStream(
                    String.format(
                            "/%s/portal/%s",
                            driver.getClass().getPackage().getName().replace('.', '/'),
                            caller == Caller.ODBC ? "odbchelp.bin" : "jdbchelp.bin")))) {
      while (true) {
        // End of stream while reading a name ends loading normally.
        while ((data = stream.read()) != '\0') {
          if (data == -1) {
            return;
          }
          if (length == chars.length) {
            // Doubles the name buffer when full, e.g. 100 grows to 200.
            int cap = chars.length << 1;
            byte[] cpy = new byte[cap];
            System.arraycopy(chars, 0, cpy, 0, chars.length);
            chars = cpy;
          }
          chars[length++] = (byte) data;
        }
        String html = new String(chars, 0, length, StandardCharsets.UTF_8);
        length = 0;

        // Page length is three big-endian bytes, so the maximum is 16,777,215 bytes.
        int len = 65536 * (stream.read() & 0xFF)
                + 256 * (stream.read() & 0xFF)
                + (stream.read() & 0xFF);
        byte[] buf = new byte[len];
        for (int offset = 0; offset < len; ) {
          // Reads can return fewer bytes than requested, so it loops until the whole page is read.
          offset += stream.read(buf, offset, len - offset);
        }
        map.put(html, buf);
      }
    }
  }
}
