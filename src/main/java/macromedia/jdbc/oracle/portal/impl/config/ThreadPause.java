package macromedia.jdbc.oracle.portal.impl.config;

import com.ddtek.portal.api.Caller;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;

import macromedia.jdbc.oracle.base.BaseDriver;
import org.json.JSONObject;

/**
 * Local HTTP server for the Portal UI.
 *
 * <p>Accepts requests on localhost and hands each one to a {@link RequestHandler}.
 */
public class ThreadPause extends Thread {
  private int timeoutSeconds = 120;

  /** Cap of the deadline extension, one hour. */
  static final int MAX_TIMEOUT = 3600;

  /** Driver making the connection. */
  final BaseDriver driver;

  /** Root name of the driver. */
  final String driverRootName;

  /** Caller of the driver. */
  final Caller caller;

  public ThreadPause(BaseDriver driver, Caller caller) {
    this.driver = driver;
    this.caller = caller;
    this.driverRootName = driver.getDriverRootName();
  }

  /** Counted down when the accept loop ends. */
  final CountDownLatch startedLatch = new CountDownLatch(1);

  /**
   * Indicator that the server has been halted. It is possible to externally halt the server by
   * setting this flag. Also, a /quit instruction received from the Portal will shut down the server.
   */
  volatile boolean stopped = false;

  /** Local address of the server. */
  InetAddress localAddress = null;

  /** Server socket */
  ServerSocket serverSocket = null;

  // =========================== Threads
  /** Time (milliseconds since 1970) when the HTTP server will automatically shut down. */
  long deadline;

  // ================= data set by parseParams
  /** Flags passed to parseParams. */
  int requestFlags;

  /** Token passed to parseParams. */
  String token;

  /** Key/value parameters parsed by parseParams. */
  JSONObject portalParams = new JSONObject();

  /** Limits for random port generation. */
  private static final int MIN_PORT = 49152;
  /** Limits for random port generation. */
  private static final int MAX_PORT = 61000;

  // ============================ Code to start the human portal and server requests

  /**
   * Start an HTTP server on localhost.
   *
   * @param port used by the socket, or 0 for a random port
   * @param timeout length of time the socket remains open, in seconds, or 0 to use the previously
   *     assigned timeout, which defaults to 120 seconds.
   * @param path resource path of home page to be opened by browser. If null, the path is determined
   *     by {@link #resolveLaunchPath(BaseDriver, Caller, String)}.
   * @return port used by the socket
   */
  public int startServer(int port, int timeout, String path) {
    timeoutSeconds = timeout > 0 ? timeout : timeoutSeconds;
    // resolve the local host address
    try {
      localAddress = InetAddress.getByName(null);
    } catch (UnknownHostException e) {
      e.printStackTrace(System.err);
    }

    // Get the server socket
    while (serverSocket == null) {
      try {
        serverSocket = new ServerSocket(port == 0 ? randomPort() : port, 0, localAddress);
        serverSocket.setSoTimeout(getTimeoutSeconds() * 1000);
      } catch (Exception e) {
        if (port != 0) {
          throw new IllegalStateException("Cannot open server socket on port " + port, e);
        }
        // try again with another random port
      }
    }

    // enable OAuth handling for the UI on this port
    driver.enableOAuthForUI(serverSocket.getLocalPort());
    extendDeadline(getTimeoutSeconds());
    start();

    // Launch the Portal page
    openBrowser(
        resolveLaunchPath(driver, caller, path),
        caller == Caller.ODBC && System.getProperty("os.name").startsWith("Windows"));
    // return the port number we just used
    return serverSocket.getLocalPort();
  }

  /**
   * Provide a random port number in the dynamic port range.
   *
   * @return random number between MIN_PORT and MAX_PORT, inclusive
   */
  private static int randomPort() {
    final ByteBuffer ret = ByteBuffer.wrap(new byte[8]);
    ret.putLong(System.currentTimeMillis());
    SecureRandom r = new SecureRandom(ret.array());
    return MIN_PORT + r.nextInt(MAX_PORT - MIN_PORT + 1);
  }

  /**
   * Run the HTTP server until the deadline is reached.
   *
   * <p>Setting {@link #stopped} = true by an external class/driver will stop the server.
   */
  @Override
  public void run() {
    Thread.currentThread().setName(driverRootName + ' ' + (caller == Caller.ODBC ? "ODBC" : "JDBC") + " Portal");
    while ((!stopped) && secondsRemaining() > 0) {
      try {
        Socket socket = serverSocket.accept();
        RequestHandler handler = new RequestHandler(this, socket);
        handler.start();
      } catch (IOException ioe) {
        break; // caused by timeout or a closed socket
      }
    }
    startedLatch.countDown(); // releases any thread blocked in awaitStarted()
  }

  public void awaitStarted() {
    try {
      startedLatch.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Open the human portal in a browser, unless skipped. */
  private void openBrowser(String path, boolean onlyForOde) {

    if (!onlyForOde) {
      try {
        URI url = new URI(String.format("http://%s:%d/%s",
                localAddress.getHostAddress(), serverSocket.getLocalPort(), path));
        Desktop.getDesktop().browse(url);
      } catch (UnsupportedOperationException desktopTooOld) {
        stopped = true; // no desktop, can't use portal so don't timeout, kill now
      } catch (IOException error) {
        error.printStackTrace(System.err);
      } catch (URISyntaxException error) {
        error.printStackTrace(System.err);
      }
    }
  }

  /**
   * Number of seconds before the server is halted.
   *
   * @return Number of seconds left before the server times out.
   */
  private synchronized int secondsRemaining() {
    return (int) ((deadline - System.currentTimeMillis()) / 1000L);
  }

  /**
   * Extend the deadline to at least the given number of seconds from now, unless it is already
   * MAX_TIMEOUT seconds or more away.
   *
   * @param seconds length of timeout value
   */
  synchronized void extendDeadline(int seconds) {
    if (secondsRemaining() >= MAX_TIMEOUT) return;
    deadline = Math.max(deadline, System.currentTimeMillis() + seconds * 1000L);
  }

  /**
   * Set the server timeout value to new time.
   *
   * @param seconds new timeout value
   * @param sleepTimes number of times to re-try changing the timeout.
   */
  synchronized boolean setSocketTimeout(int seconds, int sleepTimes) {
    boolean ret = false;
    while (sleepTimes >= 0) {
      try {
        if (seconds * 1000 != serverSocket.getSoTimeout()) {
          serverSocket.setSoTimeout(seconds * 1000);
        }
        ret = true;
      } catch (Exception e2) {
        // wait 100 msec before retrying
        sleepUninterruptibly(100L);
      }
      if (ret) break;
      sleepTimes--;
    }
    return ret;
  }

  /**
   * Get the timeout seconds of the server.
   *
   * @return timeout value in seconds
   */
  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  /** Replacement for Thread.sleep() that keeps sleeping after an interrupt until the time has passed. */
  public static void sleepUninterruptibly(long milliseconds) {
    long deadline = System.currentTimeMillis() + milliseconds;
    long remaining = milliseconds;
    while (remaining > 0) {
      try {
        Thread.sleep(remaining);
        remaining = 0;
      } catch (InterruptedException cancelled) {
        Thread.currentThread().interrupt();
        remaining = deadline - System.currentTimeMillis();
      }
    }
  }
   /** Store the flags and token, and parse NUL-separated key/value pairs into portalParams. */
   public void parseParams(int flags, char[] token, char[] query) {
    requestFlags = flags;
    this.token = new String(token);
    StringBuilder key = new StringBuilder();
    String attrib = null;
    for (char c : query)
      if (c == 0) {
        if (attrib == null) {
          attrib = key.toString();
        } else {
          portalParams.put(attrib, key.toString());
          attrib = null;
        }
        key.setLength(0);
      } else {
        key.append(c);
      }
  }

  /**
   * Resolves relative URI for UI.
   *
   * <p>If the path is null, {@link BaseDriver#getUILaunchPath()} is used; if that is null too, the
   * default UI, odbc.html or jdbc.html depending on the caller, is used.
   *
   * @param driver a driver instance
   * @param caller the caller is either JDBC or ODBC (JDBC is default)
   * @param path the requested UI path
   * @return effective path as a string
   */
  public static String resolveLaunchPath(BaseDriver driver, Caller caller, String path) {
    if (path == null) path = driver.getUILaunchPath();
    if (path == null) return (caller == Caller.ODBC) ? "odbc.html" : "jdbc.html";
    return path;
  }
}
