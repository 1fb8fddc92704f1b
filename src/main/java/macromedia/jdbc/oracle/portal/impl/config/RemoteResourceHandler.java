package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;
import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;

/**
 * Used to fetch remote files. <br>
 * When the arc_git flag is set, the requested URL is appended to a fixed base URL and an HTTP
 * Authorization header is added to the request.
 */
public class RemoteResourceHandler {
  /**
   * Encoded base URL, decoded on retrieval.
   *
   * @see #unshiftChars(String)
   */
  private static final String encodedBaseUrl =
      "myyux?44wf|3lnymzgzxjwhtsyjsy3htr4uwtlwjxx4Fzytstrtzx2WJXY2Htssjhytw2Wjhnujx4";

  /**
   * Encoded HTTP Authorization header value, decoded on retrieval.
   *
   * @see #unshiftChars(String)
   */
  private static final String encodedAuthHeader =
      "Gjfwjw%lmud]}SlWi=tq|joHF]\\5lr_r9~xpN8Q_w7qs7]5";

  private final BaseDriver driver;
  private final Caller caller;

  /**
   * Create a handler for fetching remote data.
   *
   * @param driver the driver
   * @param caller the caller
   */
  RemoteResourceHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  /**
   * Fetch a resource from the URL. URL syntax: ...?arc_git=true&url=... <br>
   * The value of the url parameter is the URL to fetch. <br>
   * The 'arc_git=true' part flags that the URL is relative to the fixed base URL and that an HTTP
   * Authorization header is sent.
   *
   * @param path path portion of URL only, excluding host/port portion.
   * @return the data in a HttpResponse object or else null if URL is badly formed
   * @throws IOException if the connection or read fails
   */
  HttpResponse fetchRemoteResource(String path) throws IOException {
    int q = path.indexOf('?');
    if (q == -1) return null;
    String params[] = StringSplitter.split(path.substring(q + 1), '&');
    // read the url parameter and the arc_git flag
    boolean isGithub = false;
    String url = null;
    for (String param : params) {
      if (param.equals("arc_git=true")) {
        isGithub = true;
        continue;
      }
      if (param.startsWith("url=")) {
        url = param.substring(4);
        continue;
      }
    }
    if (url == null) return null;
    if (isGithub)
      // prepend the fixed base URL
      url = unshiftChars(encodedBaseUrl) + url;

    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

    // add the authorization header
    if (isGithub) {
      con.setRequestProperty("Authorization", unshiftChars(encodedAuthHeader));
    }
    HttpResponse ret = new HttpResponse();
    try (final InputStream is = con.getInputStream()) {
      ret.appendStream(is)
          .setMimeType(url.endsWith(".png") ? MIME.PNG : MIME.JSON)
          .setStatus(HttpResponse.STATUS_OK);
    }

    return ret;
  }

  /**
   * Shifts every character back by five code points.
   *
   * @param str Incoming value.
   * @return Returns String of unshifted characters.
   */
  public static String unshiftChars(String str) {
    char[] resultant = new char[str.length()];
    for (int i = 0; i < str.length(); i++) {
      resultant[i] = (char) (Character.codePointAt(str, i) - 5);
    }
    return String.valueOf(resultant);
  }
}
