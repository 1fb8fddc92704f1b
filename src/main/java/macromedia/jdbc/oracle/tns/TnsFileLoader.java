package macromedia.jdbc.oracle.tns;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;

import macromedia.jdbc.oracle.base.BaseExceptions;

/**
 * Handles direct file operations for the TNS file format.
 */
public class TnsFileLoader
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** The underlying reader used for the actual tnsnames file.  Set to null when not opened. */
    private BufferedReader reader = null;

    /** The underlying input stream used for the actual tnsnames file.  Set to null when not opened. */
    private FileInputStream inputStream = null;

    /**
     * Main entry point.  Loads the given tnsnames file and finds the entry with the given TNS name.
     * If the entry exists, it is parsed and returned, and if it does not exist a SQLException is thrown.  In
     * all cases the file remains closed at the end of this operation.
     *
     */
    public static TnsDescriptorList load (final String key, final String fileName, final BaseExceptions exceptions) throws SQLException
    {
        try
        {
            // The file read runs inside doPrivileged, so under a security manager this code's own
            // permissions apply to opening the file.
            return (TnsDescriptorList)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                @Override
                public Object run () throws SQLException {
                    // A new loader per call means no reader state is shared between lookups.
                    TnsFileLoader t = new TnsFileLoader();
                    
                    try
                    {  
                        t.open (fileName,exceptions);
                        String s = t.readValue(fileName,key,exceptions);
                        return TnsDescriptorList.parse(s);
                    }
                    finally
                    {
                        // The file is closed whether the lookup succeeds, finds no entry, or fails
                        // to read.
                        t.close ();
                    }                              
                }
            });
        }
        catch (PrivilegedActionException e)
        {
            // run declares only SQLException as a checked exception, so the wrapped exception is
            // always one.
            throw (SQLException)e.getException();
        }
    }

    /**
     * Opens the given tnsnames file.
     *
     * @param fileName the path to the tnsnames file to open.
     * @exception SQLException Thrown if the file loading has an error.
     */
    private void open (String fileName, BaseExceptions exceptions) throws SQLException
    {
	    try
        {
            inputStream = new FileInputStream (fileName);
            // With no charset given, the platform default encoding is used.
            reader = new BufferedReader (new InputStreamReader (inputStream));
	    }
        catch (Exception e)
        {
            // Any failure to open maps to error 10421 naming the file, and the cause is not
            // attached.
            throw exceptions.createWithMessage(10421, new String[] { fileName }, "08001");
        }
    }

    /**
     * Closes the given tnsnames file.
     */
    private void close ()
    {
        // Close errors are ignored. Fields are set to null, so a second close does nothing.
        try
        {
            if (reader != null)
        	{
                reader.close ();
        	    reader = null;
	        }

            if (inputStream != null)
        	{
                inputStream.close ();
        	    inputStream = null;
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Reads in the file's entry with the given TNS name.  Because of line continuation characters
     * this must scan the file till the matching TNS name is found.  It is expected that
     * <code>open()</code> was already called to open the tnsnames file.
     *
     * @param key The TNS name to read an entry for.
     * @return a String containing the entry with the given TNS name.
     * @exception SQLException Thrown if no entry is found or the file cannot be read.
     */
    private String readValue (String fileName, String key, BaseExceptions exceptions) throws SQLException
    {
        boolean finished = false;
        StringBuilder sb = new StringBuilder();

        try
        {
	        // Scan all the lines of the file.
            do
            {
                // Read in the next line, and exit if we reach the end of file.
                String s = reader.readLine ();
                // Reaching end of file without a matching entry raises error 10422 naming the key.
                if (s == null) {
                    // Completed, throw an exception.
                    throw exceptions.createWithMessage(10422, new String[] { key }, "08001");
                }

                // Ignore empty lines, comments and continuation lines
                if (s.length() == 0 || s.charAt(0) == '#' || s.charAt(0) == '(' || s.charAt(0) == ')' || Character.isWhitespace(s.charAt(0)))
                    continue;

                // Make sure we don't include comments anywhere in the file.
                int index = s.indexOf('#');
                // Text after any '#' is dropped, including a '#' inside a value.
                if (index != -1)
                    s = s.substring(0,index);

	            // See if we have a match to this entry
                index = s.indexOf('=');
                // The key is compared case-insensitively with the trimmed text before the first
                // '='. Entries must start in column 0, because lines beginning with whitespace or
                // a parenthesis were skipped above.
                if (index != -1 && key.equalsIgnoreCase(s.substring(0,index).trim()))
	            {
	                // Yes, we have a match.  We need to append the remaining
		            // portion of the line to our string
            		sb.append(s.substring(index+1));

        		    // Now keep on reading in all the additional lines that begin
        	    	// with spaces or a (, and append them.  Empty lines and
        	    	// comment lines are skipped.
                    boolean complete = false;
                    // Continuation lines are those beginning with whitespace, '(' or ')'. Empty
                    // and '#' lines are skipped, and the first other line or end of file ends the
                    // entry.
                    do {
                        s = reader.readLine ();
                        if (s == null) {
                            complete = true;
                        } else if (s.length() != 0 && s.charAt(0) != '#') {
                            // Make sure we don't include comments anywhere in the file.
                            index = s.indexOf('#');
                            if (index != -1)
                                s = s.substring(0,index);

                            // This line cannot be empty, because its first character is not '#'
                            // and stripping only removes text from '#' on.
                            if (Character.isWhitespace(s.charAt(0)) || s.charAt(0) == '(' || s.charAt(0)==')')
                                sb.append(s);
                            else
                                complete = true;
                        }
                    } while (!complete);

                    // Finish and break out of the loop since we've already constructed
                    // the final entry.
		            finished = true;
            	}
            } while (!finished);
        }
        catch (IOException e)
        {
    		throw exceptions.createWithMessage (10420, new String[] { fileName }, "08001");
        }

        // Lines are joined with no separator, keeping the leading whitespace of continuation
        // lines. The result then goes through stripParentheses before parsing.
        return TnsParameter.stripParentheses(sb.toString());
    }
}
