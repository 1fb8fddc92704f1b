/*
 * Runs a line-oriented SQL shell over a SqlSession, reading from standard input or from a script
 * file given as the first argument. Each line is matched by unique prefix against the CommandType
 * names. A line that matches none is parsed as a KEY=VALUE setting, a KEY? prompt, or a SQL
 * statement that may run over several lines until a ';'. Settings, merged with option strings
 * loaded from an XML file named by SCHEMAMAP, form the connection string used by CONNECT. Messages
 * go to stdout and errors to stderr, each flushing the other stream first, and every error pauses
 * for one second.
 */
package macromedia.jdbc.oracle.portal.impl.isql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.config.ThreadPause;
import macromedia.jdbc.oracle.portal.impl.props.ConnectionStringParser;
import macromedia.jdbc.oracle.portal.impl.props.ParseFailure;
import macromedia.jdbc.oracle.portal.impl.show.DelimitedResultPrinter;
import macromedia.jdbc.oracle.portal.impl.show.GridResultPrinter;
import macromedia.jdbc.oracle.portal.impl.show.ShowFormatter;
import macromedia.jdbc.oracle.portal.impl.util.StreamUtil;
import macromedia.jdbc.oracle.portal.impl.util.ValueUtils;
import macromedia.jdbc.oracle.portal.impl.util.StringSplitter;
import macromedia.jdbc.oracle.portal.impl.util.XmlFactories;

public class InteractiveSql {

  /**
   * Both names are set once from the driver: the full name begins every built connection string
   * and is passed to connect, and the root name, lower-cased, replaces '&' in help text.
   */
  final String driverRootName;
  final String driverFullName;
  static final String APP_NAME = "ISQL";
  static final String PROMPT = APP_NAME + "> ";
  static final String CONTINUATION_PROMPT = "More" + StringSplitter.repeat(APP_NAME.length() - 3, '>') + ' ';
  static final String MESSAGE_PREFIX = APP_NAME + ": ";
  /**
   * A '|' followed by MESSAGE_PREFIX.length() - 1 repeats of a blank; it is printed in place of
   * the prefix on follow-on lines so they sit under the first line's text.
   */
  static final String ERROR_INDENT = '|' + StringSplitter.repeat(MESSAGE_PREFIX.length() - 1, ' ');

  /**
   * parseEntry upper-cases the keys, so a repeated key replaces its earlier value; USER and
   * PASSWORD are removed once they are handed to the session.
   */
  private Map<String, ConfigValue> settings;
  /**
   * Only loadConfigFile replaces these strings, and collectProperties parses them afresh on each
   * call.
   */
  private String configOptions = "";
  private String sessionOptions = "";

  public InteractiveSql(BaseDriver driver)
  {
    driverRootName = driver.getDriverRootName();
    driverFullName = driver.getDriverFullName();
    settings = new LinkedHashMap<>();
  }

  /**
   * Read only when CONNECT runs, so a MAXROWS change affects later connections only.
   */
  private int maxRows = 100;

  /**
   * This is not the static entry point. A script that cannot be opened ends the run before the
   * banner. With a script, input no longer equals System.in, which turns on echo in readLine2 and
   * closes the stream after the loop.
   */
  public void main(String[] args) {
    if (args.length > 0) {
      File file = new File(args[0]);
      try {
        input = new FileInputStream(file);
      }
      catch (FileNotFoundException e) {
        printError("Input script \"" + file + "\" could not be read because: " + e.getMessage(), true);
        return;
      }

    }
    LocalDate date = LocalDate.now();

    printMessage("Acme Interactive SQL (JDBC)", true);
    printMessage("Copyright (c) 2020 - " + date.getYear() + " Acme Tools Inc. and/or its subsidiaries or affiliates. All Rights Reserved.", false);
    try (SqlSession sqlSession = new SqlSession(this)) {
      runCommandLoop(sqlSession);
      if (input != System.in)
        input.close();
    }
    catch (IOException ioe) {
      ioe.printStackTrace(stderr);
    }
    catch (SQLException sqle) {
      sqle.printStackTrace(stderr);
    }
  }

  enum CommandType {
    AUTOCOMMIT("$ - Set AUTOCOMMIT ON|OFF"),
    COMMIT("$ - Commit transation"),
    CONNECT("$ - Connect"),
    DISCONNECT("$ - Disconnect"),
    EXIT("$ - Quit"),
    HELP("$ - This text"),
    MAXROWS("$ [count] - Set maximum rows for query; default is 100"),
    SHOW_SCHEMAS("$ [schemaname] - Show a list of schemas"),
    SHOW_TABLES("$ [[schemaname.]tablename] - Show a list of tables"),
    SHOW_COLUMNS("$ [tablename] | [schemaname.tablename[.columnname]] - Show a summary of columns"),
    SHOW_URL("$ - Show the current connection string url"),
    SHOW_PROPERTIES("$ - Show the current set of <KEY>=<VALUE> pairs"),
    QUIT("$ - Quit"),
    ROLLBACK("$ - Roll back transaction"),
    SPECIAL_CASE(""),
    KEY("<$>[?[*]|=<VALUE>] - Sets <VALUE> on <KEY>; <KEY>? for prompt; <KEY>?* for secret prompt;"),
    SQL("End SQL Statements with a semi-colon ';'"),
    COMMENT("Comment lines start with a hash '#'");

    private final String helpText;

    CommandType(String helpText) {
      this.helpText = helpText;
    }
  }

  void runCommandLoop(SqlSession sqlSession) {
    // Each pass reads one line; end of input ends the loop and blank lines are skipped.
    while (true) {
      String input = readLine2(PROMPT);
      if (null == input)
        return;
      input = input.trim();
      if (input.isEmpty())
        continue;
      String[] keywords = StringSplitter.split(input, ' ');
      // options is the second word; the SHOW commands take their argument from the third word
      // instead.
      String options = keywords.length > 1 ? keywords[1] : null;
      String verb = keywords[0];

      // A first word that is a prefix of SHOW or SET is joined to the second word, so "show tab"
      // becomes the verb "show_tab", which parseCommand upper-cases and matches to SHOW_TABLES.
      if (keywords.length > 1 && ("SHOW".startsWith(keywords[0].toUpperCase()) || "SET".startsWith(keywords[0].toUpperCase())))
        verb += '_' + keywords[1];

      CommandType commandType = parseCommand(verb);
      switch (commandType) {
        case AUTOCOMMIT:
          sqlSession.setAutocommit(options);
          break;
        case COMMENT:
          break;
        case COMMIT:
          sqlSession.commit();
          break;
        case CONNECT:
          sqlSession.resetConnection();
          // With no argument, the connection string is built from the current settings with
          // placeholders resolved; an argument is used as given.
          sqlSession.connect(driverFullName, options == null ? buildConnectionString(true) : options, maxRows);
          break;
        case DISCONNECT:
          sqlSession.disconnect();
          break;
        case EXIT:
        case QUIT:
          printMessage("Goodbye", true);
          System.exit(0);
          break;
        case HELP:
          printMessage("Commands available:", true);
          for (CommandType ct : CommandType.values()) {
            String ch = ct.helpText.replace("$", ct.name().replace('_', ' '));
            ch = ch.replace("&", driverRootName.toLowerCase());
            printMessage(ch, false);
          }
          break;
        case MAXROWS:
          try {
            // No argument resets the limit to 100 and negatives clamp to 0 ("MAXROWS -5" gives 0);
            // text that is not a number leaves maxRows unchanged.
            maxRows = options == null ? 100 : Math.max(0, Integer.parseInt(options));
          }
          catch (NumberFormatException nfe) {
            printError("Invalid row count '" + options + '\'', true);
            break;
          }
          printMessage("Maximum rows " + maxRows, true);
          break;
        case ROLLBACK:
          sqlSession.rollback();
          break;
        case SHOW_SCHEMAS:
          sqlSession.showSchemas(keywords.length > 2 ? keywords[2] : null);
          break;
        case SHOW_TABLES:
          if (keywords.length > 2) {
            // A single dotted part goes in the first argument with null second; "s.t" passes "s"
            // and "t", and any parts after the second are dropped.
            String [] temp = StringSplitter.split(keywords[2], '.');
            if (temp.length == 1)
              sqlSession.showTables(temp[0], null);
            else
              sqlSession.showTables(temp[0], temp[1]);
          }
          else
            sqlSession.showTables(null, null);
          break;
        case SHOW_COLUMNS:
          if (keywords.length > 2) {
            String [] temp = StringSplitter.split(keywords[2], '.');
            // A single part is passed as the second argument; two parts fill the first two, and
            // three or more fill all three and drop the rest.
            if (temp.length == 1)
              sqlSession.showColumns(null, temp[0], null);
            else if (temp.length == 2)
              sqlSession.showColumns(temp[0], temp[1], null);
            else
              sqlSession.showColumns(temp[0], temp[1], temp[2]);
          }
          else
            sqlSession.showColumns(null, null, null);
          break;
        case SHOW_PROPERTIES:
          // Built without resolving, so masked values print as <masked> and unmasked placeholders
          // as their raw ${...} text.
          printMessage(collectProperties(false).toString(), false);
          break;
        case SHOW_URL:
          printMessage(buildConnectionString(false), false);
          break;
        case SPECIAL_CASE:
          // The whole trimmed line is passed on, so the setting and SQL parsing see the first word
          // too.
          executeInput(input, sqlSession);
          break;
        default:
          printError("Command not implemented", true);
          break;
      }
    }
  }

  /**
   * For the same key, later sources override earlier ones in this order: configOptions, then
   * sessionOptions, then settings. A string that fails to parse is reported with its offset and
   * skipped, and the other sources still apply. Values that ValueUtils reports as needing quotes
   * are replaced in place by their quoted form.
   */
  private Properties collectProperties(boolean resolvePlaceholders) {
    Properties p = new Properties();
    try {
      p.putAll(ConnectionStringParser.parse(configOptions));
    }
    catch (ParseFailure pf) {
      printError(String.format("Error parsing portion of connection string \"%s\" at offset %d", configOptions, pf.getOffset()), true);
    }
    try {
      p.putAll(ConnectionStringParser.parse(sessionOptions));
    }
    catch (ParseFailure pf) {
      printError(String.format("Error parsing portion of connection string \"%s\" at offset %d", sessionOptions, pf.getOffset()), true);
    }
    for (Map.Entry<String, ConfigValue> e : settings.entrySet()) {
      // Resolving yields the real value for a connection; otherwise toString is used, which hides
      // masked values.
      p.put(e.getKey(), resolvePlaceholders ? e.getValue().getValue() : e.getValue().toString());
    }
    for (Map.Entry<Object, Object> e : p.entrySet()) {
      String s = e.getValue().toString();
      if (ValueUtils.needsQuoting(s))
        p.put(e.getKey(), ValueUtils.quoteSingle(s));
    }
    return p;
  }

  /**
   * Appends key=value; for each property straight after driverFullName and drops the last ';'. For
   * example, properties A=1 and B=2 give the driver name followed by "A=1;B=2", in the table's
   * iteration order.
   */
  private String buildConnectionString(boolean resolvePlaceholders) {
    Properties p = collectProperties(resolvePlaceholders);
    StringBuilder connectionString = new StringBuilder();
    connectionString.append(driverFullName);
    for (Map.Entry<Object, Object> e : p.entrySet()) {
      connectionString.append(e.getKey());
      connectionString.append('=');
      connectionString.append(e.getValue().toString());
      connectionString.append(';');
    }
    // When there are no properties, this tests the last character of driverFullName instead.
    if (connectionString.charAt(connectionString.length() - 1) == ';')
      connectionString.setLength(connectionString.length() - 1);
    return connectionString.toString();
  }

  /**
   * A missing file is ignored without a message. The text of each ConfigOptions and SessionOptions
   * element replaces the stored string, so the last occurrence wins; after a read error, any
   * values stored before the failure remain.
   */
  private void loadConfigFile(String fileName) {
    if (Files.notExists(Paths.get(fileName)))
       return;
    InputStream inputStream = null;
    XMLStreamReader xmlStreamReader = null;
    XMLInputFactory factory = null;
    try {
      inputStream = StreamUtil.openPossiblyGzipped(fileName);
      factory = XmlFactories.newSecureInputFactory();
      xmlStreamReader = factory.createXMLStreamReader(inputStream, "UTF-8");

      while(xmlStreamReader.hasNext()){
        if (xmlStreamReader.next() == XMLStreamReader.START_ELEMENT){
          switch (xmlStreamReader.getLocalName())
          {
            case "ConfigOptions":
              configOptions = xmlStreamReader.getElementText();
              break;
            case "SessionOptions":
              sessionOptions = xmlStreamReader.getElementText();
              break;
          }
        }
      }
    } catch (XMLStreamException | IOException e){
      printError("An error occured attempting to read from " + fileName + '.' +
          " The specific error was {" +  e.getMessage() + '}', true);
    }
    finally{
      StreamUtil.closeQuietly(inputStream);
    }
  }

  /**
   * main replaces input with a script stream, and readLine2 compares it with System.in to decide
   * whether to echo.
   */
  InputStream input = System.in;
  PrintStream stdout = System.out;
  PrintStream stderr = System.err;

  /**
   * Flushing stderr first keeps earlier error text ahead of this message when both streams share a
   * terminal. When no prefix is asked for, ERROR_INDENT is printed in its place.
   */
  void printMessage(String text, boolean addPrefix) {
    stderr.flush();
    stdout.print(addPrefix ? MESSAGE_PREFIX : ERROR_INDENT);
    stdout.println(text);
    stdout.flush();
  }

  PrintStream getStdout() {
    return stdout;
  }

  /**
   * Works like printMessage but writes to stderr, then pauses for one second after every error.
   */
  void printError(String text, boolean addPrefix) {
    stdout.flush();
    stderr.print(addPrefix ? MESSAGE_PREFIX : ERROR_INDENT);
    stderr.println(text);
    stderr.flush();
    ThreadPause.sleepUninterruptibly(1000L);
  }

  /**
   * Platform line separators in the stack trace are turned into '\n' so the split below breaks it
   * into lines on any OS; the first line gets MESSAGE_PREFIX and each later line gets
   * ERROR_INDENT.
   */
  void printException(Exception e, boolean printStackTrace) {
    getStdout().flush();
    String exceptionToString;
    if (printStackTrace) {
      try (StringWriter buffer = new StringWriter()) {
        e.printStackTrace(new PrintWriter(buffer, true));
        exceptionToString = buffer.toString().replace(System.getProperty("line.separator"), "\n");
      } catch (IOException ignore) {
        exceptionToString = e.getMessage();
      }
    } else {
      exceptionToString = e.getMessage();
    }
    String[] exceptionLines = StringSplitter.split(exceptionToString, '\n');
    stderr.println(MESSAGE_PREFIX + exceptionLines[0]);
    for (int i = 1; i < exceptionLines.length; ++i)
      stderr.println(ERROR_INDENT + exceptionLines[i]);
    stderr.flush();
    ThreadPause.sleepUninterruptibly(1000L);
  }

  void printDelimited(ResultSet resultSet) throws SQLException {
    DelimitedResultPrinter.showDelimited(getStdout(), resultSet, false,'|');
  }

  void printGrid(ResultSet resultSet) throws SQLException {
    GridResultPrinter.showGrid(getStdout(), resultSet, false);
  }

  /**
   * Joins further lines with one blank until the text ends in ';', then drops that ';' and trims:
   * "SELECT 1" followed by "FROM t;" gives "SELECT 1 FROM t". At end of input the text is returned
   * as it stands, with no ';' removed.
   */
  String readStatement(String buffer) {
    String input;
    while (!buffer.endsWith(";")) {
      input = readLine2(CONTINUATION_PROMPT);
      if (null == input)
        return buffer;
      buffer += ' ' + input.trim();
    }
    return buffer.substring(0, buffer.length() - 1).trim();
  }

  /**
   * Reads one byte at a time into a char until '\r', '\n' or end of input. A '\n' that arrives
   * while the buffer is empty is skipped, so blank lines and the '\n' of a "\r\n" left by the
   * previous call are passed over. It returns null only at end of input with nothing read, and a
   * read IOException counts as end of input. Script input is echoed so the output shows what ran.
   */
  String readLine2(String prompt) {
    getStdout().print(prompt);
    getStdout().flush();
    StringBuilder buffer = new StringBuilder();
    boolean echo = input != System.in;
    int c;
    while (true) {
      try {
        c = input.read();
      }
      catch (IOException ioe) {
        c = -1;
      }
      if (echo && c != -1)
        stdout.print((char) c);
      if (c == '\n' && buffer.length() == 0)
        continue;
      if (c == -1 && buffer.length() == 0)
        return null;
      if (c == '\r' || c == '\n' || c == -1)
        return buffer.toString();
      buffer.append((char)c);
    }
  }

  private final static String[] BUTTONS = new String[] { "OK" };
  /**
   * Uses the console when one exists, else a modal dialog with a single OK button; the field text
   * is returned however the dialog is closed.
   */
  static String promptText(String prompt) {
    if (System.console() != null)
      return System.console().readLine(prompt);
    JLabel label = new JLabel(prompt);
    JTextField fld = new JTextField(10);
    JPanel panel = new JPanel();
    panel.add(label);
    panel.add(fld);
    JOptionPane.showOptionDialog(null, panel, "Input", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, BUTTONS, BUTTONS[0]);
    return fld.getText();
  }

  /**
   * Works like promptText, but reads without echo and returns the characters as a char[].
   */
  static char[] promptSecret(String prompt) {
    if (System.console() != null)
      return System.console().readPassword(prompt);
    JLabel label = new JLabel(prompt);
    JPasswordField fld = new JPasswordField(10);
    JPanel panel = new JPanel();
    panel.add(label);
    panel.add(fld);
    JOptionPane.showOptionDialog(null, panel, "Secret Input", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, BUTTONS, BUTTONS[0]);
    return fld.getPassword();
  }

  /**
   * Only the part before the first space is matched, upper-cased. "?" means HELP and a leading '#'
   * means a comment. Every other name except SQL and COMMENT is tried as a prefix: no match gives
   * SPECIAL_CASE, one match gives that command, and several print the choices and return COMMENT
   * so nothing runs. For example, "CO" matches COMMIT and CONNECT and prints "Did you mean COMMIT
   * or CONNECT?".
   */
  CommandType parseCommand(String verb) {
    CommandType result = null;
    int at = verb.indexOf(' ');
    verb = (-1 == at) ? verb : verb.substring(0, at);
    verb = verb.toUpperCase();
    if (verb.equals("?"))
      return CommandType.HELP;
    if (verb.startsWith("#"))
      return CommandType.COMMENT;
    int altCount = 0;
    StringBuilder alternatives = new StringBuilder();
    for (CommandType ct : CommandType.values()) {
      if (ct == CommandType.SQL || ct == CommandType.COMMENT)
        continue;
      if (ct.name().startsWith(verb)) {
        result = ct;
        if (altCount > 0)
          alternatives.append('|');
        alternatives.append(ct.name());
        ++altCount;
      }
    }
    if (altCount == 0)
      return CommandType.SPECIAL_CASE;
    if (altCount > 1) {
      String a = alternatives.toString();
      if (altCount == 2) {
        a = a.replace("|", " or ");
      } else {
        // With three or more choices, the last '|' becomes ", or " and every other '|' becomes ",
        // ".
        int p = a.lastIndexOf((int) '|');
        a = a.substring(0, p) + ", or " + a.substring(p + 1);
        a = a.replace("|", ", ");
      }
      a = a.replace('_', ' ');
      printError("Ambiguous command. Did you mean " + a + '?', true);
      printError("Type HELP for command list", false);
      return CommandType.COMMENT;
    }
    return result;
  }

  /**
   * parseEntry has already stored any setting. A null result means the line is SQL, an empty
   * string means a rejected entry that is dropped, and any other value is the upper-cased key to
   * apply.
   */
  private void executeInput(String statement, SqlSession sqlSession) {
    String key = parseEntry(statement);
    CommandType cmdType = CommandType.COMMENT;
    if (key == null)
      cmdType = CommandType.SQL;
    else if (!key.isEmpty())
      cmdType = CommandType.KEY;
    switch (cmdType) {
      case KEY:
        applySetting(key, sqlSession);
        break;
      case SQL:
        statement = readStatement(statement);
        // Timing starts after the statement is fully read, so typing time is not counted; the
        // elapsed time is printed only when executeSql returns true.
        long startTime = System.currentTimeMillis();
        boolean hasResults = sqlSession.executeSql(statement, true);
        if (hasResults) {
          long durationMillis = System.currentTimeMillis() - startTime;
          printMessage("Elapsed time = " + ShowFormatter.duration(durationMillis), true);
        }
        break;
      default:
        break;
    }
  }

  /**
   * key arrives upper-cased, matching the stored map key. USER and PASSWORD go to the session and
   * are removed, so they never appear in SHOW PROPERTIES or a built connection string. SCHEMAMAP
   * loads its unquoted value as an XML file and stays stored, and other keys simply stay in
   * settings.
   */
  private void applySetting(String key, SqlSession sqlSession) {
    switch (key.toUpperCase()) {
      case "USER":
        sqlSession.setUser(settings.get(key).getValue());
        settings.remove(key);
        break;
      case "PASSWORD":
        sqlSession.setPassword(settings.get(key).getValue());
        settings.remove(key);
        break;
      case "SCHEMAMAP":
        loadConfigFile(ValueUtils.unquote(settings.get(key).getValue()));
        break;
      default:
        break;
    }
  }

  /**
   * Splits at the first '=', so "host=a=b" stores HOST with the value "a=b". A line ending in "?"
   * or "?*" prompts for the key's value, the second form as a secret. It returns null for SQL,
   * which includes a line with no '=' and no trailing '?' and a line with nothing after '='. It
   * returns "" when a '?' ends a line that already has an '=' value.
   */
  private String parseEntry(String text) {
    StringBuilder sb = new StringBuilder();
    String key = null;
    boolean isPrompt = false;
    boolean isSecret = false;
    for (int i = 0; i < text.length(); ++i) {
      Character c = text.charAt(i);
      switch (c) {
        case '=':
          if (key == null) {
            // A key is a single word; text with blanks before the first '=' is SQL.
            if (sb.toString().trim().matches(".*\\s.*"))
              return null;
            key = sb.toString();
            sb.setLength(0);
          }
          else
            sb.append(c);
          break;
        case '?':
          // For "PW?*", the '?' sits at length - 2 with '*' last, so i moves to the '*' and the
          // test below treats the '?' as final.
          if (i == text.length() - 2 && text.charAt(text.length() - 1) == '*') {
            i++;
            isSecret = true;
          }
          if (i == text.length() - 1) {
            if (key == null) {
              key = sb.toString();
              isPrompt = true;
            }
            else {
              printError("Ignorning malformed entry '" + text + '\'', true);
              return "";
            }
          }
          else
            sb.append(c);
          break;
        default:
          sb.append(c);
          break;
      }
    }

    if (null == key)
      return null;
    ConfigValue value = null;
    if (isPrompt) {
      String prompt = String.format("Enter a value for %s: ", key.toUpperCase());
      value = isSecret ? ConfigValue.promptSecret(prompt) : ConfigValue.prompt(prompt);
    }
    else if (sb.length() > 0)
      value = new ConfigValue(sb.toString());
    else
      return null;

    // Stored upper-cased, replacing any earlier value under the same key.
    settings.put(key.toUpperCase(), value);
    return key.toUpperCase();
  }
}
