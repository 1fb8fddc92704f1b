/*
 * Answers a goodbye request with an HTML page: handle ignores its parameters and returns an OK
 * response whose body is the bye.html resource loaded through the driver.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.IOException;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;

public class GoodbyeHandler {
    private final BaseDriver driver;
    private final Caller caller;

    GoodbyeHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public HttpResponse handle(Map<String, String> params) throws IOException {
        // Only the driver field is read, to locate the page resource; the caller is stored but
        // unused here.
        return new HttpResponse()
                .setStatus(HttpResponse.STATUS_OK)
                .setMimeType(MIME.HTML)
                .loadResource(driver, "bye.html");
    }
}
