package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;
import com.ddtek.portal.errors.ResourceNotFoundException;

import java.io.IOException;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Answers the configuration page's requests for a driver by sending each to its handler.
 *
 * <p>GET (no body): "/" the home page, "/status" the JVM status, "/info" the driver's name and
 * version, "/types" its metadata, "/help/..." a help page, "/remote?url=..." a remote file, and
 * any other path a page file of the driver. POST: "/query" runs a query or tests a connection,
 * "/metadata" browses the database. Paths not answered here give null.
 */
public class DriverConfig {
  private final BaseDriver driver;
  private final Caller caller;

  /** The OAuth settings of the page, once OAuth is enabled. */
  private OAuthConfig oauth = null;

  public DriverConfig(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  /**
   * Answers one request.
   *
   * @param path the path of the request with its query
   * @param body the body of a POST request, or null for GET
   * @return the response, or null if this path is not answered here; a missing resource gives
   *     404 and a failure to read one 500
   */
  public HttpResponse handleRequest(String path, byte[] body) {
    int q = path.indexOf('?');
    String route = q < 0 ? path : path.substring(0, q);
    try {
      if (body == null) {
        if (route.equals("/") || route.isEmpty())
          return new HtmlPageHandler(driver, caller).serveIndex(path);
        if (route.equals("/status"))
          return new StatusHandler(driver, caller).serveStatus(path);
        if (route.equals("/info"))
          return new DriverInfoHandler(driver, caller).buildInfoResponse();
        if (route.equals("/types"))
          return new MetadataHandler2(driver, caller).buildMetadataResponse();
        if (route.startsWith("/help/"))
          return new HelpPageHandler(driver, caller).serveHelpPage(route);
        if (route.equals("/remote"))
          return new RemoteResourceHandler(driver, caller).fetchRemoteResource(path);
        return new UiResourceHandler(driver, caller).loadUiResource(route);
      }
      Map<String, String> params = RequestRouter.parseParams(body);
      if (route.equals("/query"))
        return new QueryHandler(driver, caller).handle(params);
      if (route.equals("/metadata"))
        return new MetadataHandler(driver, caller).handle(params);
      return null;
    } catch (ResourceNotFoundException ex) {
      return new HttpResponse().setStatus(HttpResponse.STATUS_NOT_FOUND).setMimeType(MIME.TEXT).setText(ex.getMessage());
    } catch (IOException ex) {
      return new HttpResponse().setStatus(HttpResponse.STATUS_SERVER_ERROR).setMimeType(MIME.TEXT).setText(String.valueOf(ex.getMessage()));
    }
  }

  /**
   * Lets the page served on the given port take OAuth redirects: records the redirect URI on that
   * port.
   */
  public void enableOAuth(int port) {
    oauth = new OAuthConfig();
    oauth.redirectURI = "http://localhost:" + port + "/";
  }
}
