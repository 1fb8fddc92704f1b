package macromedia.jdbc.oracle.portal.impl.config;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the parameters of the configuration page's requests.
 */
public class RequestRouter {

  private RequestRouter() {
  }

  /**
   * Parses a form body, "name=value" pairs joined by '&' and URL-encoded in UTF-8. A name without
   * '=' gets the empty value; a later pair replaces an earlier one of the same name. A null or
   * empty body gives an empty map. The map may be changed.
   */
  public static Map<String, String> parseParams(byte[] body) {
    Map<String, String> params = new LinkedHashMap<>();
    if (body == null || body.length == 0)
      return params;
    for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
      if (pair.isEmpty())
        continue;
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return params;
  }
}
