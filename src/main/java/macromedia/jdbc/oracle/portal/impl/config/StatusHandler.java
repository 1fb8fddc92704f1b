/*
 * Builds a diagnostic JSON response with three sections. The first holds the processor count and
 * memory figures from the running JVM. The second holds every system property as a string, and the
 * third lists the driver's third-party component names as keys with empty values. Memory figures
 * are shown in decimal units by formatBytes.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.TreeMap;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

/**
 * Provides a diagnostic page to check the status of the driver.
 */
public class StatusHandler {

  private final BaseDriver driver;
  private final Caller caller;

  StatusHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  HttpResponse serveStatus(String url) {

    JSONObject status = new JSONObject();
    JSONObject vm = new JSONObject();
    JSONObject props = new JSONObject();
    JSONObject thirdParty = new JSONObject();

    status.put("JVM Status", vm);
    status.put("Third-Party Components", thirdParty);
    status.put("System Properties", props);

    vm.put("Available Processors", Runtime.getRuntime().availableProcessors());
    vm.put("Free Memory", formatBytes(Runtime.getRuntime().freeMemory()));
    vm.put("Total Memory", formatBytes(Runtime.getRuntime().totalMemory()));
    vm.put("Maximum Memory", formatBytes(Runtime.getRuntime().maxMemory()));

    // Properties are copied into a TreeMap keyed by string, so they are visited in sorted name
    // order; values are turned into strings as they are added.
    Map<String, Object> map = new TreeMap<>();
    for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
      map.put(entry.getKey().toString(), entry.getValue());
    }
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      props.put(entry.getKey(), entry.getValue().toString());
    }

    String[] componentNames = driver.getThirdPartyComponents(caller);
    for (String componentName : componentNames) {
      // Component names serve as keys, so a duplicate name yields one entry.
      thirdParty.put(componentName, "");
    }

    return new HttpResponse()
            .setMimeType(MIME.JSON)
            .setJson(status)
            .setStatus(HttpResponse.STATUS_OK);
  }

  /**
   * Units are powers of ten, not powers of 1024.
   */
  private static final BigDecimal gigabyteUnit = new BigDecimal(1_000_000_000);
  private static final BigDecimal megabyteUnit = new BigDecimal(1_000_000);

  private static String formatBytes(long bytes) {
    // Example: 2,147,483,648 bytes divided by the gigabyte unit is 2.147483648, which rounds half
    // up to 2.1 gigabytes.
    if (bytes >= gigabyteUnit.longValue()) {
      // divide needs no rounding mode here, because dividing by a power of ten always gives an
      // exact decimal.
      BigDecimal val = new BigDecimal(bytes).divide(gigabyteUnit);
      return val.setScale(1, RoundingMode.HALF_UP).toPlainString() + " gigabytes";
    }
    if (bytes >= megabyteUnit.longValue()) {
      BigDecimal val = new BigDecimal(bytes).divide(megabyteUnit);
      return val.setScale(1, RoundingMode.HALF_UP).toPlainString() + " megabytes";
    }
    // Below one million the raw count prints with grouping separators, e.g. 65,536 bytes.
    return String.format("%,d", bytes) + " bytes";
  }
}
