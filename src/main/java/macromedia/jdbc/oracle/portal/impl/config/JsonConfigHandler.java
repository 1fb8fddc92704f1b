/*
 * Returns the datatype configuration as a JSON response loaded from a driver resource, and chooses
 * the resource by caller type.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.IOException;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Provides HTTP request handling for returning the datatype configuration
 * for the driver.
 */
public class JsonConfigHandler {

  private final BaseDriver driver;
  private final Caller caller;

  JsonConfigHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  HttpResponse serveJsonConfig(String url)
          throws IOException {

    // Only an ODBC caller gets odbcConfig.json; JDBC and any other caller get jdbcConfig.json.
    String resource = caller == Caller.ODBC ? "odbcConfig.json" : "jdbcConfig.json";

    return new HttpResponse()
            .setStatus(HttpResponse.STATUS_OK)
            .setMimeType(MIME.JSON)
            .loadResource(driver, resource);
  }
}
