/*
 * Stand-in for the Entra ID token endpoint (POST {authority}/{tenant}/oauth2/v2.0/token) that
 * EntraIdTokenClient asks for an access token; that service cannot be reached here. It listens
 * on a loopback port, reads the form the client posts and issues a new random token for a known
 * client id and secret (client_credentials grant) or user and password (password grant), else
 * answers 400 with an error description, as the real endpoint does.
 */
package macromedia.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EntraIdTokenService
{
	public static final String TOKEN_PATH = "/oauth2/v2.0/token";

	private final HttpServer server;

	private final String tenant;

	/** Known client ids or user names and their secrets or passwords. */
	private final Map<String, String> credentials = new HashMap<String, String>();

	private volatile Map<String, String> lastForm;

	private volatile String lastToken;

	public EntraIdTokenService(String tenant) throws IOException
	{
		this.tenant = tenant;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/" + tenant + TOKEN_PATH, this::handle);
		server.start();
	}

	public void addCredentials(String id, String secret)
	{
		credentials.put(id, secret);
	}

	/** The token URL of this service. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + tenant + TOKEN_PATH;
	}

	public Map<String, String> lastForm()
	{
		return lastForm;
	}

	public String lastToken()
	{
		return lastToken;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		lastForm = form;

		String grant = form.get("grant_type");
		String id = "password".equals(grant) ? form.get("username") : form.get("client_id");
		String secret = "password".equals(grant) ? form.get("password") : form.get("client_secret");
		String answer;
		int status;
		if (!"password".equals(grant) && !"client_credentials".equals(grant))
		{
			status = 400;
			answer = "{\"error\":\"unsupported_grant_type\",\"error_description\":\"The grant type " + grant
					+ " is not supported.\"}";
		}
		else if (form.get("scope") == null || id == null || secret == null || !secret.equals(credentials.get(id)))
		{
			status = 401;
			answer = "{\"error\":\"invalid_client\",\"error_description\":\"Invalid client or user credentials.\"}";
		}
		else
		{
			byte[] random = new byte[24];
			new SecureRandom().nextBytes(random);
			lastToken = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
			status = 200;
			answer = "{\"token_type\":\"Bearer\",\"expires_in\":3599,\"access_token\":\"" + lastToken + "\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(bytes);
		}
	}
}
