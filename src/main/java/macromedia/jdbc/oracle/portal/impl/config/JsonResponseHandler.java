/*
 * Wraps a JSON object that the caller has already built in an OK response with the JSON MIME type;
 * the body is exactly the object passed in.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Provides means for converting JSON to a HTTP response.
 */
public class JsonResponseHandler {

  private final BaseDriver driver;
  private final Caller caller;

  JsonResponseHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  HttpResponse toResponse(JSONObject json) {
    return new HttpResponse()
      .setMimeType(MIME.JSON)
      .setJson(json)
      .setStatus(HttpResponse.STATUS_OK);
  }

}
