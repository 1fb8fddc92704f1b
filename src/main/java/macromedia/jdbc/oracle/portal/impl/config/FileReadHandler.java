package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.MIME;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;
import macromedia.jdbc.oracle.portal.impl.util.StreamUtil;

/**
 * Reads a local file for the configuration page, such as a file of connection options.
 */
public class FileReadHandler {
  private final BaseDriver driver;
  private final Caller caller;

  FileReadHandler(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
  }

  /**
   * Returns the text of the file named by the "file" parameter, unzipped if it is gzipped: 400
   * without the parameter, 404 if there is no such file.
   */
  public HttpResponse readFile(Map<String, String> params) throws IOException {
    String name = params.get("file");
    if (name == null || name.isEmpty())
      return new HttpResponse().setStatus(HttpResponse.STATUS_BAD_REQUEST).setMimeType(MIME.TEXT).setText("Missing file parameter");
    if (!new File(name).isFile())
      return new HttpResponse().setStatus(HttpResponse.STATUS_NOT_FOUND).setMimeType(MIME.TEXT).setText("File not found: " + name);
    try (InputStream in = StreamUtil.openPossiblyGzipped(name)) {
      return new HttpResponse().setStatus(HttpResponse.STATUS_OK).setMimeType(MIME.TEXT).appendStream(in);
    }
  }
}
