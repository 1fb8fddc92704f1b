/*
 * Wraps a real in-memory H2 connection in the JDBC spy and checks that the spy passes calls
 * through and logs each one. A SpyLoggerForDriver is given a Log file option and handed to
 * wrapConnection. Statements and result sets obtained through the wrapper are spies too. After the
 * connection closes, the log file is read back to find one line per call, each with its outcome.
 */
package macromedia.jdbcspy.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The spy that the driver puts around a connection when SpyAttributes are given, here around an
 * in-memory H2 connection.
 */
class SpyClassUtilityTest
{
   @TempDir
   Path dir;

   @Test
   void callsThroughTheSpyAreLoggedWithTheirOutcome() throws Exception
   {
      Path log = dir.resolve("spy.log");
      Properties options = new Properties();
      options.setProperty("Log", log.toString());
      SpyLoggerForDriver spy = new SpyLoggerForDriver();
      spy.setOptions(options);

      // Closing the wrapped connection in try-with-resources is what writes the "close OK" line
      // checked below.
      try (Connection conn = SpyClassUtility.wrapConnection(DriverManager.getConnection("jdbc:h2:mem:"), spy))
      {
         Statement st = conn.createStatement();
         ResultSet rs = st.executeQuery("SELECT 7");
         assertTrue(rs.next());
         assertEquals(7, rs.getInt(1));
         // the objects handed out lead back to the spies, not to the real objects
         assertSame(st, rs.getStatement());
         assertSame(conn, st.getConnection());
         assertTrue(rs instanceof SpyResultSet);
         // realResultSet exposes the wrapped H2 object, which shows the spy delegates to the real
         // result set.
         assertTrue(((SpyResultSet) rs).realResultSet.getClass().getName().startsWith("org.h2"));
         // The misspelled SQL makes H2 throw, so the log gets a "threw" line for the same
         // Statement[1].
         assertThrows(SQLException.class, () -> st.executeQuery("SELEC 1"));
      }

      String text = Files.readString(log);
      // The single statement and result set are logged as Statement[1] and ResultSet[1], so
      // numbering starts at 1 for each type.
      assertTrue(text.contains("spy>> Statement[1].executeQuery(SELECT 7)"), text);
      assertTrue(text.contains("spy>> ResultSet[1].getInt returned 7"), text);
      assertTrue(text.contains("spy>> Statement[1].executeQuery threw org.h2"), text);
      assertTrue(text.contains("spy>> Connection[1].close OK"), text);
   }
}
