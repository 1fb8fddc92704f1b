package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.util.Calendar;
import java.util.Properties;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONArray;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;
import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;
import macromedia.jdbc.oracle.util.PropertyResource;

/**
 * Provides HTTP handling for returning driver information.
 */
public class DriverInfoHandler {

  private final BaseDriver driver;
  private final Caller caller;
  private final String name;
  private final int buildId;

  @SuppressWarnings("deprecation")
  DriverInfoHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
    this.name = driver.getDriverRootName();

    // Best effort to find the build id for this driver.
    int bid = 0;
    try {
      // The resource name is the lower-cased root name plus .properties, looked up relative to the
      // driver class; for a root name Foo that is foo.properties.
      PropertyResource resMgr = new PropertyResource(driver.getClass(), name.toLowerCase() + ".properties");
      Properties props = resMgr.getProperties();
      String bidStr = props.getProperty("buildid");
      bid = StringSplitter.isNullOrEmpty(bidStr) ? 0 : Integer.parseInt(bidStr);
    } catch (Exception ignored) {}
    this.buildId = bid;
  }

  HttpResponse buildInfoResponse() throws IOException {

    // The location is taken from the code source of DriverConfig, and is URL-decoded so escaped
    // characters such as spaces become a real file path.
    CodeSource urlCS = DriverConfig.class.getProtectionDomain().getCodeSource();
    String driverJar = URLDecoder.decode(urlCS.getLocation().getPath(), "utf-8");
    String driverLoc = new File(driverJar).getAbsolutePath();
    // Joined with dots; for example major 6, minor 0, service pack 0 and build 123 give 6.0.0.123.
    String version = driver.getMajorVersion() + "."
            + driver.getMinorVersion() + "."
            + driver.getServicePackNumber() + "."
            + buildId;
    JSONArray copyrightYears = new JSONArray();
    copyrightYears.put(2019);
    // The range is a two-element array from a fixed first year to the current year of the default
    // calendar.
    copyrightYears.put(Calendar.getInstance().get(Calendar.YEAR));

    JSONObject json = new JSONObject();
    json.put("Name", name);
    json.put("Version", version);
    json.put("Location", driverLoc);
    json.put("CopyrightYears", copyrightYears);

    return new HttpResponse()
            .setStatus(HttpResponse.STATUS_OK)
            .setMimeType(MIME.JSON)
            .setJson(json);
  }

}
