/*
 * Serves the driver home page on every request by loading the same gzip resource through
 * HttpResponse.loadResource, with an OK status and HTML type, whatever URL is requested.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.IOException;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Provides HTTP handling for the driver home page.
 */
public class HtmlPageHandler {

  private final BaseDriver driver;
  private final Caller caller;

  HtmlPageHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  public HttpResponse serveIndex(String url) throws IOException {
    return new HttpResponse()
            .setStatus(HttpResponse.STATUS_OK)
            .setMimeType(MIME.HTML)
            .loadResource(driver, "portal-web.html.gz");
  }
}
