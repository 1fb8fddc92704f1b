package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.Response;

public class StatusHandler2 {
    private final BaseDriver driver;
    private final Caller caller;

    StatusHandler2(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    public Response handle(Map<String, String> params) {
        return new Response()
                .status(200)
                .mime(MIME.JSON)
                .body("{\"success\":true}");
    }
}
