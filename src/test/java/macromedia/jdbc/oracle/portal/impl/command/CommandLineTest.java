/*
 * Runs OracleDriver.main in process with each command-line switch and checks what it printed,
 * capturing System.out and System.err through run. Commands that need a database get only the
 * not-licensed message or "Not connected", so the tests assert those messages along with the
 * output that still follows them. The tests change process-wide state, namely the standard streams
 * and java.class.path, and put it back in finally blocks so later tests see the originals.
 */
package macromedia.jdbc.oracle.portal.impl.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import macromedia.jdbc.oracle.OracleDriver;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The driver's command line, each command as OracleDriver.main runs it (-version is in
 * OracleDriverTest).
 */
class CommandLineTest {

  static {
    // no browser is opened from a test
    System.setProperty("java.awt.headless", "true");
  }

  /** Runs the command line and gives what it printed to System.out and System.err. */
  private static String[] run(String... args) {
    // The original streams are kept so the finally block can restore them even when main throws.
    // The print streams flush automatically, so all output has reached the byte buffers before
    // they are read.
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(outBytes, true));
    System.setErr(new PrintStream(errBytes, true));
    try {
      OracleDriver.main(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    // The buffers are turned into text with the platform's default charset.
    return new String[] {outBytes.toString(), errBytes.toString()};
  }

  @Test
  void noCommandPrintsTheVersionAndClasspathMarksEntries() {
    // With no arguments, only the version line is printed.
    assertEquals("[JDBC][Oracle Driver]Driver version: 6.0.0", run()[0].trim());

    String path = System.getProperty("java.class.path");
    String missing = new File("no-such-dir", "no-such.jar").getPath();
    // A path that does not exist is appended so the listing must show both kinds of entry:
    // existing entries prefixed with "+ " and absent ones with "- ". The first entry of the real
    // class path is taken to exist.
    System.setProperty("java.class.path", path + File.pathSeparator + missing);
    String text;
    try {
      text = run("/CLASSPATH")[0];
    } finally {
      System.setProperty("java.class.path", path);
    }
    assertTrue(text.startsWith("[JDBC][Oracle Driver]Driver version: 6.0.0"), text);
    assertTrue(text.contains("Classpath from \"java.class.path\" system property:"), text);
    assertTrue(text.contains("+ " + path.split(File.pathSeparator)[0] + System.lineSeparator()), text);
    assertTrue(text.contains("- " + missing), text);
  }

  @Test
  void optionsListsDefaultsChoicesAndDescriptions() {
    String text = run("-options")[0];
    // Each option line gives its name and default, the allowed values in parentheses when there is
    // a fixed set, and a description after " - ".
    assertTrue(text.contains("portNumber=1521 - Database Server Port Number"), text);
    assertTrue(text.contains("encryptionMethod=NoEncryption (NoEncryption|SSL) - "), text);
  }

  @Test
  void logpropsFillsInTheDriversNamesAndDropsCloudLines() {
    String text = run("--logprops")[0];
    assertTrue(text.startsWith("# java.util.logging settings for macromedia.jdbc.oracle.OracleDriver"), text);
    assertTrue(text.contains("java.util.logging.ConsoleHandler.formatter = com.ddtek.portal.logging.OneLineFormatter"), text);
    // No "[[" placeholder may be left unfilled, and no line naming the cloud packages may remain.
    assertFalse(text.contains("[["), text);
    assertFalse(text.contains("datadirect.cloud.common"), text);
  }

  @Test
  void typesGivesTheMetadataAndRecordsTheMissingLicenceClass() {
    String[] printed = run("-types");
    // -types prints JSON metadata on stdout even though loading OracleLicense fails. That failure
    // is recorded under "error" in the JSON and also reported on stderr, and no $cpu or $term key
    // may appear.
    JSONObject json = new JSONObject(printed[0]);
    assertEquals("macromedia.jdbc.oracle.OracleDriver", json.getString("driver"));
    assertTrue(json.getJSONArray("options").length() > 50);
    assertTrue(json.has("error"), printed[0]);
    assertFalse(json.has("$cpu") || json.has("$term"), printed[0]);
    assertTrue(printed[1].contains("ClassNotFoundException: macromedia.jdbc.oracle.OracleLicense"), printed[1]);
  }

  @Test
  void isqlReportsTheRefusedConnectAndGoesOn(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("script.sql");
    // The script sets HOST and USER, tries a connect that is refused as not licensed, and runs a
    // query while not connected. It then sets the row limit and asks for properties and help, so
    // every later line must still run after those errors.
    Files.write(script, String.join("\n",
        "HOST=localhost",
        "USER=scott",
        "CONNECT //127.0.0.1:1521;ServiceName=ORCL",
        "SELECT 1 FROM DUAL;",
        "MAXROWS 5",
        "SHOW PROPERTIES",
        "HELP").getBytes(StandardCharsets.UTF_8));
    String[] printed = run("-isql", script.toString());
    assertTrue(printed[1].contains("ISQL: [JDBC][Oracle Driver]This connection is not licensed."), printed[1]);
    assertTrue(printed[1].contains("ISQL: Not connected"), printed[1]);
    assertTrue(printed[0].contains("ISQL: Maximum rows 5"), printed[0]);
    // the user goes to the session, not to the settings
    assertTrue(printed[0].contains("|     {HOST=localhost}"), printed[0]);
    assertTrue(printed[0].contains("ISQL: Commands available:"), printed[0]);
  }

  @Test
  void isqlRunsAStatementWithAnEqualsSignAndOutlivesABadRowCount(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("script.sql");
    // MAXROWS with a non-number must not end the script. An UPDATE whose text contains "=" must be
    // run as a statement, failing only for lack of a connection, and must not be taken as a
    // setting, so SHOW PROPERTIES does not list it.
    Files.write(script, String.join("\n",
        "MAXROWS many",
        "UPDATE t SET a = 1;",
        "SHOW PROPERTIES").getBytes(StandardCharsets.UTF_8));
    String[] printed = run("-isql", script.toString());
    assertTrue(printed[1].contains("ISQL: Not connected"), printed[1]);
    assertFalse(printed[0].contains("SET A"), printed[0]);
  }

  @Test
  void configListensOnTheGivenLoopbackPort() throws Exception {
    int port;
    // A free loopback port is found by binding port 0 and closing that socket again before the
    // driver is told to use the port.
    try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    String printed = run("-config", "--port", Integer.toString(port), "--timeout", "2")[0];
    assertTrue(printed.startsWith("[JDBC][Oracle Driver]Driver version"), printed);
    // The server holds the port (with no desktop to show the page in it halts at once; the
    // page's paths are in ThreadPauseTest).
    final int taken = port;
    // The bind must fail because the configuration server started by -config still holds the port
    // after main returns.
    assertThrows(BindException.class, () -> new ServerSocket(taken, 0, InetAddress.getLoopbackAddress()).close());
  }

  @Test
  void commandsWithoutBehaviourSaySoAndPerfFallsBack() {
    // -server and -model report on stderr but -rec2zip reports on stdout, and -perf prints a
    // ClassNotFoundException naming PxPerformance on stderr.
    assertEquals("OracleDriver: no server command", run("-server")[1].trim());
    assertEquals("OracleDriver: no rec2zip command", run("-rec2zip", "in.rec")[0].trim());
    assertEquals("OracleDriver: no model command", run("-model", "a", "b", "c")[1].trim());
    assertTrue(run("-perf")[1].startsWith("java.lang.ClassNotFoundException: macromedia.phoenix.perf.PxPerformance"));
  }
}
