/*
 * Obtains an OAuth2 access token from the Microsoft Entra ID token endpoint by posting a
 * form-encoded request and pulling one string field out of the JSON reply. fetchToken chooses the
 * grant type and endpoint. requestToken then builds the body, sends it, reads the success or error
 * stream, and extracts either the access token or the error description. Failures surface as
 * OracleException code 1094, or 1095 when no endpoint can be formed.
 */
package macromedia.jdbc.oracle.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EntraIdTokenClient
{
  public enum EntraIdAuthType { ENTRA_ID_PASSWORD,
                                ENTRA_ID_SERVICE_PRINCIPAL };

  static final String DEFAULT_CLIENT_ID = "00000000-0000-0000-0000-000000000000";

  static final String AUTHORITY_BASE_URL = "https://login.microsoftonline.com/";
  static final String TOKEN_PATH = "/oauth2/v2.0/token";
  static final String GRANT_CLIENT_CREDENTIALS = "client_credentials";
  static final String GRANT_PASSWORD = "password";
  static final String ACCESS_TOKEN_KEY = "\"access_token\":\"";
  static final String ERROR_DESCRIPTION_KEY = "\"error_description\":\"";
  static final String DEFAULT_SCOPE_SUFFIX = "/.default";
  static final String UTF8_CHARSET = "UTF-8";

  public String fetchToken(String authorityBaseUrl, String scope, String clientId,
                           String clientSecret, String tenantId,
                           EntraIdAuthType authType)
    throws OracleException
  {
    // Any authType other than ENTRA_ID_PASSWORD, including null, uses the client credentials
    // grant.
    String grantType = GRANT_CLIENT_CREDENTIALS;
    if (EntraIdAuthType.ENTRA_ID_PASSWORD.equals(authType)) {
      grantType = GRANT_PASSWORD;
    }

    // A caller-given authorityBaseUrl is used as the full token URL. Only when it is null is the
    // URL built from AUTHORITY_BASE_URL, tenantId and TOKEN_PATH, so a missing tenantId fails here
    // with code 1095.
    if (authorityBaseUrl == null) {
      if (tenantId == null) {
        throw new OracleException(UtilLocalMessages.ERROR_CODE_1095);
      }
      authorityBaseUrl = AUTHORITY_BASE_URL + tenantId + TOKEN_PATH;
    }
    try {
      return requestToken(authorityBaseUrl, scope, clientId, clientSecret,
                          grantType);
    } catch (IOException ioe) {
      throw new OracleException(ioe, UtilLocalMessages.ERROR_CODE_1094);
    }
  }

  private String requestToken(String authorityBaseUrl,
                              String scope, String clientId, String clientSecret, String grantType)
    throws IOException, OracleException
  {
    final URL url = new URL(authorityBaseUrl);
    final HttpURLConnection http = (HttpURLConnection) (url.openConnection());

    String actualClientId = DEFAULT_CLIENT_ID;

    // set up request payload
    StringBuilder builder = new StringBuilder();
    // The scope gets DEFAULT_SCOPE_SUFFIX appended before encoding, so a scope of api is sent as
    // api%2F.default because URLEncoder escapes the slash.
    builder.append("&scope=").
      append(java.net.URLEncoder.encode(scope + DEFAULT_SCOPE_SUFFIX, UTF8_CHARSET)).
      append("&grant_type=").
      append(java.net.URLEncoder.encode(grantType, UTF8_CHARSET));

    // The password grant sends user name and password with the default
    // client id; otherwise the caller's client id and secret are sent.
    if (grantType.equals(GRANT_PASSWORD)) {
      builder.append("&username=").
        append(java.net.URLEncoder.encode(clientId, UTF8_CHARSET)).
        append("&password=").
        append (java.net.URLEncoder.encode(clientSecret, UTF8_CHARSET));
    } else {
      actualClientId = clientId;
      builder.append("&client_secret=").
        append(java.net.URLEncoder.encode(clientSecret, UTF8_CHARSET));
    }

    // This comes after the branch so that it sends whichever id the branch settled on.
    builder.append("&client_id=").
      append(java.net.URLEncoder.encode(actualClientId, UTF8_CHARSET));

    // set up request parameters
    http.setRequestMethod("POST");
    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    http.setRequestProperty("Content-Language", "en-US");
    http.setDoOutput(true);

    // Content-Length is the UTF-8 byte count of the body, not its character count, so it matches
    // what os.write sends.
    final byte[] out = builder.toString().getBytes(StandardCharsets.UTF_8);
    http.setRequestProperty("Content-Length", Integer.toString(out.length));

    final OutputStream os = http.getOutputStream();
    os.write(out);

    StringBuilder messageBuffer = new StringBuilder();
    String tmpstr = null;
    String tmpKey = null;

    InputStream is = null;

    try {
      // The key searched for depends on the status: a 200 reply is searched for ACCESS_TOKEN_KEY
      // and any other for ERROR_DESCRIPTION_KEY. A non-200 status with no error stream fails at
      // once with 1094.
      if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
        is = http.getInputStream();
        tmpKey = ACCESS_TOKEN_KEY;
      } else {
        is = http.getErrorStream();
        tmpKey = ERROR_DESCRIPTION_KEY;
        if (is == null) {
          throw new OracleException(UtilLocalMessages.ERROR_CODE_1094);
        }
      }

      try (BufferedReader reader = new BufferedReader
                                (new InputStreamReader(is,
                                                       StandardCharsets.UTF_8))) {
        String inputLine;

        while ((inputLine = reader.readLine()) != null) {
          messageBuffer.append(inputLine);
          messageBuffer.append('\r');
        }
      }
    } finally {
      if (is != null) {
        is.close();
      }
    }

    tmpstr = messageBuffer.toString();
    String token = null;

    if (tmpstr != null && tmpstr.length() > 0) {
      // The value runs from just after the key to the next double quote. For a reply containing
      // "access_token":"abc" the token is abc. If either the key or the closing quote is missing,
      // token stays null.
      int start = tmpstr.indexOf(tmpKey);
      if (start >= 0) {
        int end = tmpstr.indexOf('"', start + tmpKey.length());
        if (end >= 0) {
          token = tmpstr.substring(start + tmpKey.length(), end);
        }
      }
    }

    // The token can also be null since tmpstr can be empty. Hence, checking for "if statement".
    if (http.getResponseCode() != HttpURLConnection.HTTP_OK && token != null) {
      throw new OracleException(UtilLocalMessages.ERROR_CODE_1094, token);
    }

    return token;
  }
}
