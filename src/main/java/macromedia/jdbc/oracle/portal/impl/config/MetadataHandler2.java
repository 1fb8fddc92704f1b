package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Builds a JSON response from the driver's command type metadata.
 *
 * <p>Delegates to {@link BaseDriver#commandTypeMetadata()}, wraps the result in an
 * {@link HttpResponse} and returns it.
 */
public class MetadataHandler2 {
  private final BaseDriver driver;
  private final Caller caller;

  MetadataHandler2(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  /**
   * Build the metadata response.
   *
   * @return the metadata as JSON in an HttpResponse
   */
  HttpResponse buildMetadataResponse() {
    JSONObject json = (JSONObject) driver.commandTypeMetadata();
    return new HttpResponse().setStatus(HttpResponse.STATUS_OK).setMimeType(MIME.JSON).setJson(json);
  }
}
