package macromedia.jdbc.oracle.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import macromedia.jdbc.oracle.util.EntraIdTokenClient.EntraIdAuthType;

/**
 * The token client against a stand-in token endpoint on loopback (the authority URL setting
 * points at it): the form it posts, the token it reads, the error it reports.
 */
class EntraIdTokenClientTest
{
	private HttpServer server;

	private volatile String postedForm;

	private volatile int status;

	private volatile String answer;

	@BeforeEach
	void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/tenant/oauth2/v2.0/token", exchange -> {
			postedForm = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(body);
			}
		});
		server.start();
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	private String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/tenant/oauth2/v2.0/token";
	}

	@Test
	void clientCredentialsGrantReturnsTheAccessToken() throws Exception
	{
		status = 200;
		answer = "{\"token_type\":\"Bearer\",\"expires_in\":3599,\"access_token\":\"eyJ0.abc.def\"}";

		String token = new EntraIdTokenClient().fetchToken(url(), "https://db.example", "app-id", "s3cret",
				null, EntraIdAuthType.ENTRA_ID_SERVICE_PRINCIPAL);

		assertEquals("eyJ0.abc.def", token);
		assertTrue(postedForm.contains("scope=https://db.example/.default"), postedForm);
		assertTrue(postedForm.contains("grant_type=client_credentials"), postedForm);
		assertTrue(postedForm.contains("client_secret=s3cret"), postedForm);
		assertTrue(postedForm.contains("client_id=app-id"), postedForm);
	}

	@Test
	void passwordGrantSendsTheUserWithTheDefaultClientId() throws Exception
	{
		status = 200;
		answer = "{\"access_token\":\"tok\"}";

		new EntraIdTokenClient().fetchToken(url(), "https://db.example", "scott", "tiger", null,
				EntraIdAuthType.ENTRA_ID_PASSWORD);

		assertTrue(postedForm.contains("grant_type=password&username=scott&password=tiger"), postedForm);
		assertTrue(postedForm.contains("client_id=00000000-0000-0000-0000-000000000000"), postedForm);
	}

	@Test
	void anErrorAnswerAndAMissingTenantAreReported() throws Exception
	{
		status = 400;
		answer = "{\"error\":\"invalid_client\",\"error_description\":\"AADSTS7000215: Invalid client secret.\"}";

		OracleException e = assertThrows(OracleException.class, () -> new EntraIdTokenClient().fetchToken(url(),
				"https://db.example", "app-id", "wrong", null, EntraIdAuthType.ENTRA_ID_SERVICE_PRINCIPAL));
		assertEquals(1094, e.getErrorNumber());
		assertTrue(e.getMessage().contains("Invalid client secret."), e.getMessage());

		e = assertThrows(OracleException.class, () -> new EntraIdTokenClient().fetchToken(null,
				"https://db.example", "app-id", "s3cret", null, EntraIdAuthType.ENTRA_ID_SERVICE_PRINCIPAL));
		assertEquals(1095, e.getErrorNumber());
	}
}
