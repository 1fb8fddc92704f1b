/*
 * Runs EntraIdTokenClient.fetchToken against an EntraIdTokenService, started anew for each test
 * with one tenant and two credential pairs. The service records the last form posted and the token
 * it issued. Each test compares the returned token and chosen form fields for the
 * service-principal and password grants. It also checks the OracleException numbers for rejected
 * credentials and for a null authority URL.
 */
package macromedia.jdbc.oracle.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import macromedia.jdbc.oracle.util.EntraIdTokenClient.EntraIdAuthType;
import macromedia.stubs.EntraIdTokenService;

/**
 * The token client against the stand-in token endpoint on loopback (the authority URL setting
 * points at it): the form it posts, the token it reads, the error it reports.
 */
class EntraIdTokenClientTest
{
	private EntraIdTokenService service;

	@BeforeEach
	void start() throws Exception
	{
		// The app-id pair serves the client-credentials tests and the other pair the password
		// grant.
		service = new EntraIdTokenService("tenant-1");
		service.addCredentials("app-id", "s3cret");
		service.addCredentials("scott", "tiger");
	}

	@AfterEach
	void stop()
	{
		// @AfterEach runs even after a failed test, so the service is always stopped.
		service.stop();
	}

	@Test
	void clientCredentialsGrantReturnsTheAccessToken() throws Exception
	{
		// The resource is passed bare, and the posted scope appends "/.default" to it.
		String token = new EntraIdTokenClient().fetchToken(service.url(), "https://db.example", "app-id", "s3cret",
				null, EntraIdAuthType.ENTRA_ID_SERVICE_PRINCIPAL);

		assertEquals(service.lastToken(), token);
		Map<String, String> form = service.lastForm();
		assertEquals("https://db.example/.default", form.get("scope"));
		assertEquals("client_credentials", form.get("grant_type"));
	}

	@Test
	void passwordGrantSendsTheUserWithTheDefaultClientId() throws Exception
	{
		String token = new EntraIdTokenClient().fetchToken(service.url(), "https://db.example", "scott", "tiger",
				null, EntraIdAuthType.ENTRA_ID_PASSWORD);

		assertEquals(service.lastToken(), token);
		// The password grant posts the fixed client_id shown here, not the user name.
		assertEquals("00000000-0000-0000-0000-000000000000", service.lastForm().get("client_id"));
		assertEquals("password", service.lastForm().get("grant_type"));
	}

	@Test
	void anErrorAnswerAndAMissingTenantAreReported() throws Exception
	{
		// With a wrong secret the service answers with an error. The client raises 1094 and keeps
		// the service's description in its message.
		OracleException e = assertThrows(OracleException.class, () -> new EntraIdTokenClient().fetchToken(
				service.url(), "https://db.example", "app-id", "wrong", null, EntraIdAuthType.ENTRA_ID_SERVICE_PRINCIPAL));
		assertEquals(1094, e.getErrorNumber());
		assertTrue(e.getMessage().contains("Invalid client or user credentials."), e.getMessage());

		// A null authority URL fails with a different number, 1095.
		e = assertThrows(OracleException.class, () -> new EntraIdTokenClient().fetchToken(null,
				"https://db.example", "app-id", "s3cret", null, EntraIdAuthType.ENTRA_ID_SERVICE_PRINCIPAL));
		assertEquals(1095, e.getErrorNumber());
	}
}
