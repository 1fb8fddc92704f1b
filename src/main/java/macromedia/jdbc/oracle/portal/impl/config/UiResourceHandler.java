package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.IOException;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Fetches UI resource files bundled with the driver.
 *
 * <p>Iterates over {@link BaseDriver#getUIResources()} and serves the first file whose name
 * (without a ".gz" suffix) is a suffix of the requested path.
 */
public class UiResourceHandler {

  /** Driver that owns this handler. */
  private final BaseDriver driver;

  /** Caller that owns this handler. */
  private final Caller caller;

  /**
   * Create a handler for serving bundled UI resources.
   *
   * @param driver the driver
   * @param caller the caller
   */
  UiResourceHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  /**
   * Fetch a UI file bundled with the driver.
   *
   * @param path file name or path portion of a URL.
   * @return the file's data or else null if no UI resource matches the path.
   * @throws IOException if the resource cannot be read
   */
  public HttpResponse loadUiResource(String path) throws IOException {
    // find a match to a UI file that is used by this driver
    for (String file : driver.getUIResources()) {
      if (file.endsWith(".gz")) file = file.substring(0, file.length() - 3);
      if (path.endsWith(file))
        return new HttpResponse()
            .setMimeType(MIME.fromFile(file))
            .loadResource(driver, file)
            .setStatus(HttpResponse.STATUS_OK);
    }
    return null;
  }
}
