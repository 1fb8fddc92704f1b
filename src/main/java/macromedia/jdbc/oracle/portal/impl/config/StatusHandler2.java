/*
 * Answers a status request with a fixed JSON body reporting success and status OK; parameters,
 * driver and caller are not consulted, so the reply never depends on any connection.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

public class StatusHandler2 {
    private final BaseDriver driver;
    private final Caller caller;

    StatusHandler2(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public HttpResponse handle(Map<String, String> params) {
        return new HttpResponse()
                .setStatus(HttpResponse.STATUS_OK)
                .setMimeType(MIME.JSON)
                .setText("{\"success\":true}");
    }
}
