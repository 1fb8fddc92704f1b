package macromedia.jdbcspy.oracle;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * The log of the spy: one line for each JDBC call made through the spy's objects and one for
 * its outcome. The option "log" (from the SpyAttributes of the URL or the connect properties)
 * names where it goes: System.out (the default), System.err, or a file, written as (file)path
 * or as the bare path, to which the lines are added.
 */
public class SpyLoggerForDriver
{
   private static String footprint = "$Revision$";

   private PrintWriter out = new PrintWriter(System.out, true);

   /** The number given to the last object of each kind, so that the log tells them apart. */
   private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

   public SpyLoggerForDriver()
   {
   }

   /**
    * Takes the spy options; an option name is matched ignoring case.
    */
   public void setOptions(Properties options) throws IOException
   {
      String log = null;
      for (Enumeration e = options.propertyNames(); e.hasMoreElements(); )
      {
         String name = (String) e.nextElement();
         if (name.equalsIgnoreCase("log"))
            log = options.getProperty(name);
      }
      if (log == null || log.equalsIgnoreCase("System.out"))
         return;
      if (log.equalsIgnoreCase("System.err"))
         out = new PrintWriter(System.err, true);
      else
         out = new PrintWriter(new FileWriter(log.regionMatches(true, 0, "(file)", 0, 6) ? log.substring(6) : log, true), true);
   }

   /** A name for a new object of the given kind, such as "Statement[2]". */
   synchronized String nextName(String kind)
   {
      Integer last = counts.get(kind);
      int n = last == null ? 1 : last.intValue() + 1;
      counts.put(kind, Integer.valueOf(n));
      return kind + "[" + n + "]";
   }

   synchronized void log(String line)
   {
      out.println("spy>> " + line);
   }
}
