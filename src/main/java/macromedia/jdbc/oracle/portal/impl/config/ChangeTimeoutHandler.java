package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Change timeout period (in seconds) for HTTP server.
 *
 * <p>If the Safari browser is detected, the timeout parameter is set to the maximum value.
 */
public class ChangeTimeoutHandler {
  private final BaseDriver driver;
  private final Caller caller;

  /**
   * Create a handler to adjust the local timeout.
   *
   * @param driver the driver
   * @param caller the caller
   */
  ChangeTimeoutHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  /**
   * Adjust the timeout parameter: for the Safari browser it is set to the maximum timeout.
   *
   * @param params request parameters
   * @return http response
   */
  public HttpResponse changeTimeout(Map<String, String> params) {
    if (isSafari(params)) {
      params.put("timeout", Integer.toString(ThreadPause.MAX_TIMEOUT));
    }
    return new HttpResponse().setStatus(HttpResponse.STATUS_OK).setMimeType(MIME.JSON).setText("{\"success\":true}");
  }

  /** Checks if the request flags the Safari browser. */
  private boolean isSafari(Map<String, String> params) {
    return "true".equals(params.get("safari"));
  }
}
