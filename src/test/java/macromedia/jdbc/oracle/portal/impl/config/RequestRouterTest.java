/*
 * Checks that RequestRouter.parseParams decodes a form body: percent escapes as UTF-8 and + as a
 * space, a name without = gets an empty value, and the empty pair between && is dropped. A null
 * body gives an empty map.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestRouterTest {

    @Test
    void formBodyIsDecodedIntoParameters() {
        Map<String, String> params = RequestRouter.parseParams(
                "dv=jdbc%3Ax%3A%2F%2Fh%3BUser%3Du&sql=SELECT+1&safari&&sql2=%C3%A9".getBytes(StandardCharsets.UTF_8));
        assertEquals("jdbc:x://h;User=u", params.get("dv"));
        assertEquals("SELECT 1", params.get("sql"));
        assertEquals("", params.get("safari"));
        assertEquals("\u00e9", params.get("sql2"));
        assertEquals(4, params.size());
        assertTrue(RequestRouter.parseParams(null).isEmpty());
    }
}
