/*
 * Runs a ThreadPause configuration server on a loopback socket the test binds itself, and asks its
 * HTTP paths through ask as the browser page would. The servers get a socket timeout and a
 * deadline through extendDeadline so that their threads can end without a quit request. Further
 * tests cover the deadline alone, a port that is already bound, and stopping MemoryMonitorThread.
 */
package macromedia.jdbc.oracle.portal.impl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ddtek.portal.api.Caller;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

import macromedia.jdbc.oracle.OracleDriver;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration server's paths, asked as the page asks them, on loopback.
 */
class ThreadPauseTest {

  /**
   * Base URL carrying the server's port, set once the socket is bound; ask puts it in front of
   * every path.
   */
  private String base;

  /** Sends one request (a POST when a body is given) and gives the status and the text. */
  private String[] ask(String path, String body) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
    conn.setConnectTimeout(10000);
    conn.setReadTimeout(10000);
    // A non-null body, even an empty one, turns the request into a POST.
    if (body != null) {
      conn.setDoOutput(true);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = conn.getResponseCode();
    // Statuses of 400 and above are read from the error stream, which can be null, in which case
    // the text is empty. Gzip-encoded answers are unpacked before decoding.
    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
    if (in != null && "gzip".equals(conn.getContentEncoding()))
      in = new GZIPInputStream(in);
    String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    return new String[] {Integer.toString(status), text};
  }

  @Test
  void pathsAnswerAndQuitStopsTheServer(@TempDir Path dir) throws Exception {
    ThreadPause server = new ThreadPause(new OracleDriver(), Caller.JDBC);
    // startServer also opens the page in the desktop's browser and, with no desktop, halts the
    // server at once; so the test binds the socket as startServer does and runs the server.
    server.serverSocket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
    // With this setting, each accept on the socket gives up after three seconds instead of
    // blocking indefinitely.
    server.serverSocket.setSoTimeout(3000);
    server.extendDeadline(3);
    server.start();
    base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ':' + server.serverSocket.getLocalPort();

    String[] page = ask("/jdbc.html?driver=macromedia.jdbc.oracle.OracleDriver", null);
    assertTrue(page[1].contains("<title>JDBC driver configuration</title>"), page[1]);
    // /options is opened without ask so that its response header can be checked.
    HttpURLConnection options = (HttpURLConnection) new URL(base + "/options").openConnection();
    assertEquals(200, options.getResponseCode());
    assertEquals("macromedia", options.getHeaderField("X-Branded-Name"));

    JSONObject info = new JSONObject(ask("/info", null)[1]);
    assertEquals("Oracle", info.getString("Name"));
    assertTrue(info.getString("Version").startsWith("6.0.0."), info.toString());
    assertTrue(ask("/help/jdbc.html", null)[1].contains("<h2>Driver configuration</h2>"));
    assertEquals("404", ask("/help/nosuch.html", null)[0]);

    String url = URLEncoder.encode("jdbc:macromedia:oracle://127.0.0.1:1521;ServiceName=ORCL", StandardCharsets.UTF_8);
    // An empty sql value makes the server answer with its default query, SELECT * FROM all_tables,
    // alongside the connect error.
    JSONObject test = new JSONObject(ask("/query", "dv=" + url + "&sql=")[1]);
    assertEquals("[JDBC][Oracle Driver]This connection is not licensed.", test.getString("error"));
    assertEquals("SELECT * FROM all_tables", test.getString("sql"));
    JSONObject tables = new JSONObject(ask("/metadata", "url=" + url + "&operation=TABLES")[1]);
    assertTrue(tables.getString("error").endsWith("This connection is not licensed."), tables.toString());

    // POSTs to /save and /changeTimeout answer with JSON, and /readFile returns the named file's
    // text. An unknown POST path gets 400, while the unknown help page above got 404.
    assertEquals("{}", ask("/save", "")[1].trim());
    assertEquals("{\"success\":true}", ask("/changeTimeout", "safari=false")[1]);
    Path file = Files.write(dir.resolve("options.txt"), "User=scott".getBytes(StandardCharsets.UTF_8));
    assertEquals("User=scott", ask("/readFile", "file=" + URLEncoder.encode(file.toString(), StandardCharsets.UTF_8))[1]);
    assertEquals("400", ask("/nosuch", "")[0]);

    // /quit answers 200 with a goodbye page and leaves the server marked stopped; the test bound
    // the socket, so the test also closes it.
    String[] bye = ask("/quit", "");
    assertEquals("200", bye[0]);
    assertTrue(bye[1].contains("Goodbye"), bye[1]);
    assertTrue(server.stopped);
    server.serverSocket.close();
  }

  @Test
  void serverEndsByItselfAfterItsTimeout() throws Exception {
    ThreadPause server = new ThreadPause(new OracleDriver(), Caller.JDBC);
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      server.serverSocket = socket;
      socket.setSoTimeout(2000);
      // With a two-second accept timeout and a two-second deadline, awaitStarted must return
      // within five seconds even though no request ever arrives.
      server.extendDeadline(2);
      server.start();
      assertTimeoutPreemptively(Duration.ofSeconds(5), server::awaitStarted);
    }
  }

  @Test
  void aPortInUseIsReportedInsteadOfRetriedForever() throws Exception {
    try (ServerSocket taken = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      ThreadPause server = new ThreadPause(new OracleDriver(), Caller.JDBC);
      // Asking startServer for a port that is already bound must end in IllegalStateException
      // within five seconds rather than retrying.
      assertThrows(IllegalStateException.class, () -> assertTimeoutPreemptively(Duration.ofSeconds(5),
          () -> server.startServer(taken.getLocalPort(), 1, null)));
    }
  }

  @Test
  void memoryMonitorHasEndedWhenItsPeakIsTaken() {
    MemoryMonitorThread monitor = new MemoryMonitorThread();
    // stopAndGetPeak must return within ten seconds, and by then the monitor thread must have
    // ended.
    assertTrue(monitor.startMonitor());
    assertTimeoutPreemptively(Duration.ofSeconds(10), monitor::stopAndGetPeak);
    assertFalse(monitor.isAlive());
  }
}
