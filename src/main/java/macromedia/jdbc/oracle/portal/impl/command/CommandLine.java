/*
 * Turns a driver class into a command-line tool. The constructor instantiates the driver once. run
 * then matches the first argument, a word with a dash, double-dash or slash prefix, and sends it
 * to a handler that prints to standard output or calls into the driver. If the driver could not be
 * created, run does nothing. A missing or unknown command prints the driver version instead. The
 * static writeJson and addErrorInfo helpers send results and error details either to a host:port
 * socket or to a print stream.
 */
package macromedia.jdbc.oracle.portal.impl.command;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.logging.OneLineFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.base.BaseLicense;
import org.json.JSONArray;
import org.json.JSONObject;
import macromedia.jdbc.oracle.portal.impl.config.ThreadPause;
import macromedia.jdbc.oracle.portal.impl.isql.InteractiveSql;

/**
 * Interfaces for running driver commands from the command line.
 */
public class CommandLine {
  /**
   * Null when the constructor could not instantiate the class; run checks this before any command
   * is handled.
   */
  private final BaseDriver driver;

  public CommandLine(Class<? extends BaseDriver> cls) {
    BaseDriver dvr = null;
    try {
      // Any exception from reflective instantiation is printed and swallowed, leaving the driver
      // null.
      dvr = cls.newInstance();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    driver = dvr;
  }

  public void run(String[] args) {
    if (driver == null) {
      return;
    }

    if (args.length == 0) {
      // No command name: just print the driver name and version.
      BaseDriver.printVersion(driver);
      return;
    }

    // The argument is lower-cased before matching, so -ISQL and /isql both select isql; the word
    // must start with a letter, so a bare dash or -1 falls through to the version output.
    Matcher matcher = Pattern.compile("^(?:-|--|/)([a-z].*)$").matcher(args[0].toLowerCase());
    if (matcher.matches()) {
      switch (matcher.group(1)) {
        case "config":
          startWebServer(args, "jdbc.html");
          return;
        case "design":
          // Unlike the fixed config page, the design page path comes from the driver's UI launch
          // path as resolved by ThreadPause.
          startWebServer(args, ThreadPause.resolveLaunchPath(driver, Caller.JDBC, driver.getUILaunchPath()));
          return;
        case "isql":
          runIsql(args);
          return;
        case "rec2zip":
          runRecToZip(args);
          return;
        case "logprops":
          printLogProperties();
          return;
        case "server":
          driver.commandServer(copyArgsFrom(args, 1));
          return;
        case "version":
          BaseDriver.printVersion(driver);
          printThirdParty();
          return;
        case "classpath":
          BaseDriver.printVersion(driver);
          printClasspath();
          return;
        case "model":
          runModel(args);
          return;
        case "options":
          // ODBC is chosen only when a second argument exists and Caller.isODBC accepts it; in
          // every other case options are listed for JDBC.
          driver.commandOptions(args.length > 1 && Caller.isODBC(args[1]) ? Caller.ODBC : Caller.JDBC, System.out);
          return;
        case "perf":
          runPerf(args);
          return;
        case "types":
          runTypes(args);
          return;
      }
    }
    // Unknown command. Fall back on printing name and version.
    BaseDriver.printVersion(driver);
  }

  private void startWebServer(String[] args, String path) {
    BaseDriver.printVersion(driver);
    // A missing or non-numeric --port or --timeout arrives here as 0.
    int port = parseIntArg("port", args);
    int timeout = parseIntArg("timeout", args);
    // The served URL carries the driver class name as a query parameter, e.g. jdbc.html?driver=
    // followed by the class name.
    String url = path + "?driver=" + driver.getClass().getName();
    new ThreadPause(driver, Caller.JDBC).startServer(port, timeout, url);
  }

  private void runIsql(String[] args) {
    BaseDriver.printVersion(driver);
    InteractiveSql isql = new InteractiveSql(driver);
    isql.main(copyArgsFrom(args, 1));
  }

  private void runModel(String[] args) {
    // Needs the command word plus three arguments; a fifth is optional and passed as null when
    // absent, and with fewer than four arguments nothing happens.
    if (args.length >= 4) {
      driver.commandDitaModel(args[1], args[2], args[3], args.length == 4 ? null : args[4]);
    }
  }

  private void runPerf(String[] args) {
    try {
      // The performance tool is loaded reflectively, so when the class is absent the exception is
      // only printed to standard error.
      Class<?> cls = Class.forName("macromedia.phoenix.perf.PxPerformance");
      Method main = cls.getMethod("main", String[].class);
      // The cast to Object passes the array as the single argument to main instead of spreading it
      // as varargs.
      main.invoke(null, (Object) copyArgsFrom(args, 1));
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  private void runRecToZip(String[] args) {
    // Without a second argument nothing happens; the third argument is optional and becomes null.
    if (args.length >= 2) {
      driver.commandRecToZip(args[1], args.length > 2 ? args[2] : null, System.out);
    }
  }

  private void printLogProperties() {
    // The path is built from this class's package with slashes and no leading slash, as the class
    // loader's getResourceAsStream expects.
    String resource = getClass().getPackage().getName().replace('.', '/') + "/logprops.txt";
    try (BufferedReader reader = openResourceReader(resource)) {
      String line = reader.readLine();
      while (line != null) {
        // Lines carrying the cloud marker are kept, with the marker removed, only when
        // isPhoenixDriver is true; otherwise they are dropped, as is a tagged line that is empty
        // once the marker is removed.
        if (line.contains("[[CLOUD]]")) {
          line = driver.isPhoenixDriver() ? line.replace("[[CLOUD]]", "") : "";
          if (line.isEmpty()) {
            line = reader.readLine();
            continue;
          }
        }
        // Driver and formatter placeholders become fully qualified class names before the line is
        // printed.
        line = line.replace("[[DRIVER]]", driver.getClass().getName());
        line = line.replace("[[FORMATTER]]", OneLineFormatter.class.getName());
        System.out.println(line);
        line = reader.readLine();
      }
    } catch (IOException ex) {}

    // Check whether the Apache HTTP library is present.
    // If it is, provide default settings for its logging.
    try {
      // Class.forName throws when the library is absent, so the extra lines print only when it is
      // on the class path.
      String pkg = Class.forName("org.apache.http.HttpEntity").getPackage().getName();
      System.out.println();
      System.out.println(pkg + ".level = CONFIG");
      System.out.println(pkg + ".wire.level = FINE");
    } catch (ClassNotFoundException ignored) {}
  }

  private BufferedReader openResourceReader(String resource) {
    InputStream stream = getClass().getClassLoader().getResourceAsStream(resource);
    InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
    return new BufferedReader(reader);
  }

  private void runTypes(String[] args) {
    // License and data source entries are added to this same object before it is written.
    JSONObject json = (JSONObject) driver.commandTypeMetadata();
    addLicenseInfo(json);
    addDataSourceInfo(json);
    // An optional second argument is a host:port target; without it the JSON is pretty-printed to
    // standard output.
    writeJson(json, args.length > 1 ? args[1] : null, System.out);
  }

  private void addLicenseInfo(JSONObject json) {
    String cls = driver.getClass().getName();
    // Drops the last six characters of the driver class name and appends License, so a name ending
    // XDriver maps to XLicense.
    cls = cls.substring(0, cls.length() - 6) + "License";
    try {
      // Any failure to find, construct or query the license class is recorded under an error key
      // in the JSON instead of being thrown.
      BaseLicense lic = (BaseLicense) Class.forName(cls).getConstructor().newInstance();
      json.put("$cpu", lic.doCPUCheck());
      json.put("$term", lic.doLicenseTermCheck());
    } catch (Exception ex) {
      addErrorInfo(ex, json);
    }
  }

  private void addDataSourceInfo(JSONObject json) {
    String cls = driver.getClass().getName();
    // Uses the same six-character trim and also swaps the first .jdbc. segment for .jdbcx., so
    // a.jdbc.b.XDriver becomes a.jdbcx.b.XDataSource.
    cls = cls.substring(0, cls.length() - 6).replace(".jdbc.", ".jdbcx.") + "DataSource";
    try {
      // lookup returns null for a class that is not serializable, and then no $datasource entry is
      // written.
      ObjectStreamClass osc = ObjectStreamClass.lookup(Class.forName(cls));
      if (osc != null) {
        json.put("$datasource", osc.getSerialVersionUID());
      }
    } catch (Exception ex) {
      addErrorInfo(ex, json);
    }
  }

  private void printThirdParty() {
    String[] titles = driver.getThirdPartyComponents(Caller.JDBC);
    for (String title : titles) {
      System.out.println("  " + title);
    }
    System.out.flush();
  }

  private void printClasspath() {
    ClassLoader loader = driver.getClass().getClassLoader();
    // Only file URLs are checked on disk, so entries with any other protocol are always marked
    // with a minus.
    if (loader instanceof URLClassLoader) {
      System.out.println("Classpath from the ClassLoader for \""
              + driver.getClass().getName() + "\":");
      for (URL url : ((URLClassLoader) loader).getURLs()) {
        boolean exists = false;
        String protocol = url.getProtocol();
        if ("file".equals(protocol)) {
          exists = new File(url.getPath()).exists();
        }
        // A plus marks an entry that exists on disk; a minus marks one that does not exist or was
        // not checked.
        System.out.print(exists ? "+ " : "- ");
        System.out.println(url.toExternalForm());
      }
    } else {
      // Used when the driver's loader does not expose its URLs; the property is split on the
      // platform path separator.
      String path = System.getProperty("java.class.path");
      String separator = System.getProperty("path.separator");
      if (path != null && !path.isEmpty()) {
        System.out.println("Classpath from \"java.class.path\" system property:");
        String[] entries = path.split(separator);
        for (String entry : entries) {
          boolean exists = new File(entry).exists();
          System.out.print(exists ? "+ " : "- ");
          System.out.println(entry);
        }
      } else {
        System.out.println("Unable to determine classpath.");
      }
    }
  }

  private static String[] copyArgsFrom(String[] args, int offset) {
    // Callers pass offset 1 only after the command word has matched, so args has at least one
    // element and the copy can be empty.
    String[] copy = new String[args.length - offset];
    System.arraycopy(args, offset, copy, 0, args.length - offset);
    return copy;
  }

  private static int parseIntArg(String name, String[] args) {
    // The loop stops one short of the end because the value is the following element; the first
    // matching --name wins.
    for (int i = 0; i < args.length - 1; ++i) {
      if (args[i].equals("--" + name)) {
        int val = 0;
        String str = args[i + 1].trim();
        // Reads leading decimal digits only and stops at the first other character, so "8080x"
        // gives 8080 while "abc" or "-5" gives 0.
        for (int j = 0; j < str.length(); ++j) {
          char c = str.charAt(j);
          if (c < '0' || c > '9') {
            break;
          }
          val = 10 * val + c - '0';
        }
        return val;
      }
    }
    return 0;
  }

  /**
   * Formats a JSON response for a command and outputs it to a specified target.
   *
   * @param json Response to return.
   * @param target Target for the response -- a `host:port` spec or null
   *        for the default print stream.
   * @param defaultPrintStream PrintStream that receives the response when no target
   *                           is given, and the error and response when sending fails.
   */
  public static void writeJson(JSONObject json, String target, PrintStream defaultPrintStream) {
    if (target != null) {
      try {
        // The host is everything before the first colon and the port everything after it, e.g.
        // "localhost:9000".
        int split = target.indexOf(':');
        InetAddress host = InetAddress.getByName(target.substring(0, split));
        int port = Integer.parseInt(target.substring(split + 1));
        try (Socket socket = new Socket(host, port);
             PrintStream print = new PrintStream(socket.getOutputStream())) {
          print.write(json.toString().getBytes(StandardCharsets.UTF_8));
          print.flush();
          // Waits one second with the socket still open, before try-with-resources closes it.
          ThreadPause.sleepUninterruptibly(1000L);
        }
        return;
      } catch (IOException ex) {
        // On an I/O failure the stack trace goes to the default stream, and the JSON is then
        // printed there as well.
        ex.printStackTrace(defaultPrintStream);
      }
    }
    // Printed locally with four-space indentation, while the socket path sends the compact form.
    defaultPrintStream.print(json.toString(4));
  }

  /**
   * Adds a limited amount of error information to a JSON object.
   *
   * @param ex Exception causing the error response.
   * @param json JSON object to receive the error response.
   */
  public static void addErrorInfo(Throwable ex, JSONObject json) {
    // The full trace still goes to standard error; the JSON keeps each exception's message, its
    // SQL error code and state when present, and its stack frames.
    ex.printStackTrace(System.err);
    JSONObject error = new JSONObject();
    json.put("error", error);
    // Each cause in the chain is nested one level deeper, so an exception with one cause yields
    // error and error.nested, each with its own message and stack.
    while (ex != null) {
      error.put("message", ex.getMessage());
      if (ex instanceof SQLException) {
        error.put("code", ((SQLException) ex).getErrorCode());
        error.put("state", ((SQLException) ex).getSQLState());
      }
      JSONArray stack = new JSONArray();
      error.put("stack", stack);
      for (StackTraceElement elem : ex.getStackTrace()) {
        stack.put(elem.toString());
      }
      ex = ex.getCause();
      if (ex != null) {
        JSONObject nested = new JSONObject();
        error.put("nested", nested);
        error = nested;
      }
    }
  }
}
