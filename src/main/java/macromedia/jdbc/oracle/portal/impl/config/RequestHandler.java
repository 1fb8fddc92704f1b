package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.ConstantsAPI;
import com.ddtek.portal.api.LoggerAPI;
import com.ddtek.portal.api.MIME;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import macromedia.jdbcx.oracle.base.BaseDataSource;
import macromedia.jdbc.oracle.portal.impl.util.HttpResponse;
import macromedia.jdbc.oracle.portal.impl.util.LogMessageBuilder;

/**
 * Code to receive and answer HTTP requests for the Portal server.
 *
 * <p>This thread services a single HTTP request and then closes the socket.
 */
class RequestHandler extends Thread implements ConstantsAPI {
  private final ThreadPause server;
  private final Socket socket;
  private final LoggerAPI logBuilder;
  private final String driverName;

  /** Prefix for logger names. */
  public static final String LOG_PREFIX = "datadirect.cloud.drivercommunication.";

  RequestHandler(ThreadPause server, Socket socket) {
    this.server = server;
    this.socket = socket;

    driverName = server.driver.getClass().getSimpleName();
    // this logger is available for all Portal requests
    Logger logger = Logger.getLogger(LOG_PREFIX + driverName);
    this.logBuilder = new LogMessageBuilder(logger);
  }

  /**
   * Process a single HTTP request
   */
  @Override
  public void run() {
    this.server.extendDeadline(this.server.getTimeoutSeconds());
    // read the first line of the request -- must wait until it arrives
    String line = "";
    try {
      socket.setSoTimeout(this.server.getTimeoutSeconds() * 1000);
      InputStream in = socket.getInputStream();
      ByteArrayOutputStream buff = new ByteArrayOutputStream();
      int c = 0;
      while (c >= 0) {
        c = in.read();
        switch (c) {
          case -1:
          case '\r':
            // ignore end of stream and CR
            continue;
          case '\n':
            // end of line
            c = -2;
            continue;
          default:
            buff.write((byte) c);
        }
      }

      line = buff.toString("UTF-8");

      Level level = line.startsWith("POST /ping") ? Level.FINEST : Level.CONFIG;
      if (logBuilder.isLoggable(level))
        logBuilder.startLogMessage(line).log(level, this.getClass().toString() + ".run");

      if (line.startsWith("POST")) {
        byte body[] = readPostBody(in);
        handlePost(line.split(" ")[1], body);
        socket.shutdownOutput();
      } else if (line.startsWith("GET")) {
        handleGet(line.split(" ")[1]);
        socket.shutdownOutput();
      } else if (!line.isEmpty()) {
        new HttpResponse().setStatus(HttpResponse.STATUS_BAD_REQUEST).writeTo(socket.getOutputStream());
        socket.shutdownOutput();
      }
    } catch (Exception e) {
      try {
        if (logBuilder.isSevereLoggable())
          logBuilder.log(
              Level.SEVERE,
              buildLogMessage(" HANDLER ERROR ", line, " ERROR: "),
              e);

        new HttpResponse()
            .setStatus(HttpResponse.STATUS_SERVER_ERROR)
            .setMimeType(MIME.TEXT)
            .setText(e.getMessage())
            .writeTo(socket.getOutputStream());
        socket.shutdownOutput();
      } catch (Exception e2) {
        try {
          if (logBuilder.isSevereLoggable()){
            logBuilder.log(
              Level.SEVERE,
              buildLogMessage(" HANDLER EXCEPTION HANDLER ERROR ", line, " ERROR: "),
              e2);
          }
        } catch (Exception e3) {
          // Have no choice, not loggable.
        }
        // Have no choice now.
      }
    }

    // short wait before closing the socket
    ThreadPause.sleepUninterruptibly(1000L);
    try {
      socket.close();
    } catch (IOException e) {
      // ignore
    }
  }

  /** general handler for HTTP GET method requests. */
  private void handleGet(String path) throws IOException {
    HttpResponse resp = (HttpResponse) server.driver.executeGetForUI(path);
    if (path.startsWith("/options")) {
      resp =
          new JsonResponseHandler(server.driver, server.caller).toResponse(server.portalParams);
      resp.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
      resp.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");
    }
    if (resp == null) {
      resp = new HttpResponse().setStatus(HttpResponse.STATUS_NOT_FOUND);
      resp.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
      resp.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");
    }
    // Write the data
    resp.writeTo(socket.getOutputStream());
  }

  /** general handler for HTTP POST method requests. */
  private void handlePost(String path, byte[] body) throws IOException {
    HttpResponse resp = (HttpResponse) server.driver.executePostForUI(path, body);
    Map<String, String> params = null;
    if (resp == null) {
      // handle some predefined paths, and fall through to unknown page
      params = RequestRouter.parseParams(body);
      if (path.startsWith("/ping")) {
        if ("true".equals(params.get("safari")))
          this.server.extendDeadline(ThreadPause.MAX_TIMEOUT);
        else this.server.extendDeadline(this.server.getTimeoutSeconds());
        resp = new StatusHandler2(server.driver, server.caller).handle(params);
      } else if (path.startsWith("/save")) {
        resp = new JsonConfigHandler(server.driver, server.caller).serveJsonConfig(path);
      } else if (path.startsWith("/changeTimeout")) {
        params.put("timeout", Integer.toString(server.getTimeoutSeconds()));
        resp = new ChangeTimeoutHandler(server.driver, server.caller).changeTimeout(params);
        server.setSocketTimeout(Integer.parseInt(params.get("timeout")), 5);
      } else if (path.startsWith("/readFile")) {
        resp = new FileReadHandler(server.driver, server.caller).readFile(params);
      } else if (path.startsWith("/quit")) {
        resp = new GoodbyeHandler(server.driver, server.caller).handle(params);
        this.server.stopped = true;
      }
    }

    if (resp == null) {
      resp = new HttpResponse().setStatus(HttpResponse.STATUS_BAD_REQUEST);
      resp.setHeader("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
      resp.setHeader("Access-Control-Expose-Headers", "X-Branded-Name");
    }
    // Write the data
    resp.writeTo(socket.getOutputStream());
  }

  /** Create consistent start of a log message. */
  private String buildLogMessage(String nullLead, String line, String logLead) {
    return new StringBuilder(driverName)
        .append(server.caller == Caller.ODBC ? ":odbc" : ":jdbc")
        .append(":portal-ui:")
        .append(server.serverSocket.getLocalPort())
        .append("\r\n")
        .append(" Request: ")
        .append(line)
        .append("\r\n")
        .append(logLead)
        .append(nullLead)
        .toString();
  }
  /**
   * Scan the request header lines for the Content-Length value.
   *
   * @param in Input stream
   * @return the content length, or 0 if the stream ends first
   * @throws IOException if reading fails
   */
  private int readContentLength(InputStream in) throws IOException {
    // handle HTTP header
    StringBuilder h = new StringBuilder();
    String line = "";
    int z;
    for (; ; ) {
      z = in.read();
      if (z == -1) return 0;
      if (z == '\n') {
        line = h.toString().toLowerCase();
        if (line.startsWith("content-length:")) {
          int result = 0;
          for (int i = line.indexOf(':') + 1; i < line.length(); i++) {
            char b = line.charAt(i);
            if (b >= '0' && b <= '9') result = 10 * result + b - '0';
          }
          return result;
        }
        h.setLength(0);
      } else if (z != '\r') h.append((char) z);
    }
  }
  /**
   * Scan input stream for a POST request, post body and extract all data bytes.
   *
   * @param in Input stream
   * @return byte array with HTTP encoded post bytes
   * @throws IOException if reading fails
   */
  private byte[] readPostBody(InputStream in) throws IOException {
    int z;
    // determine size of POST body
    int length = readContentLength(in);
    // ======================== skip to the empty line before the POST body
    int newline = 1;
    while (newline != 2) {
      z = in.read();
      switch (z) {
        case -1:
          throw new EOFException("Unexpected end of request header");
        case '\r':
          break;
        case '\n':
          newline++;
          break;
        default:
          newline = 0;
      }
    }
    // read POST body exactly, growing the buffer only as data arrives
    byte chunk[] = new byte[8192];
    ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(Math.max(length, 0), chunk.length));
    int ofs = 0;
    while (ofs < length) {
      z = in.read(chunk, 0, Math.min(chunk.length, length - ofs));
      if (z < 0) throw new EOFException("Unexpected end of POST body");
      body.write(chunk, 0, z);
      ofs += z;
    }
    return body.toByteArray();
  }
}
