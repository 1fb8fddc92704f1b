/*
 * Rewrites JDBC escape constructs into Oracle SQL text. Optimizer hints are spliced into the
 * caller's StringBuilder in place, while procedure calls, date literals and function calls come
 * back as new strings built from the parsed escape objects. Several choices depend on the
 * connection's serverVersion2, where values from 900000000 up get the TO_TIMESTAMP forms. The time
 * literal form follows the connection's time conversion mode. Warnings raised during translation
 * go to the connection's errorHandler, captured in the constructor.
 */
package macromedia.jdbc.oracle;

import java.util.Locale;

import macromedia.jdbc.oracle.base.FunctionCall;
import macromedia.jdbc.oracle.base.DateLiteral;
import macromedia.jdbc.oracle.base.PlatformInfo;
import macromedia.jdbc.oracle.base.ProcedureCall;
import macromedia.jdbc.oracle.base.SqlToken;
import macromedia.jdbc.oracle.base.Tokenizer;

/**
 * This is the OracleEscapeTranslator class.
 * It translates optimizer hints, outer joins, procedure calls,
 * date literals and function call escapes into Oracle syntax.
 */

public class OracleEscapeTranslator extends PlatformInfo
{

    private static String  footprint = "$Revision$";

    public OracleEscapeTranslator(OracleImplConnection conn)
    {
        // The connection is kept so serverVersion2 and the time conversion mode are read at
        // translation time.
        implConnection = conn;
        // Warnings of the translation (10404) go to the connection's warnings.
        warnings = conn.errorHandler;
    }


    /*************************************************************************
     * Optimizer Hints
     */ 

    /**
     * This method returns an integer representing the precedence of the
     * specified optimizer hint.
     *
     * @param hintId  The ID of the optimizer hint.
     * @return        The precedence of the optimizer hint.
     */
    @Override
    public int getHintPrecedence(int hintId)
    {
        // Only 8208 depends on the server: serverVersion2 in [800000000, 900000000) gives 2,
        // anything else 1. Id 8212 always gives 1, and every other id, listed or not, gives 2.
        int level;
        switch (hintId)
        {
        case 8193:
        case 8194:
        case 8196:
            level = 2;
            break;

        case 8200:
            level = 2;
            break;

        case 8208:
            // Oracle 8.x servers
            if (implConnection.serverVersion2 >= 800000000L && implConnection.serverVersion2 < 900000000L) 
            {
                level = 2;
            }
            else
            {
                level = 1;
            }
            break;

        case 8209:
            level = 2;
            break;

        case 8210:
            level = 2;
            break;

        case 8212:
            level = 1;
            break;

        default:
            level = 2;
            break;
        }

        return level;
    }


    /**
     *  This method adds special notations to the SQL statement, as 
     *  necessary, to activate the indicated optimizer hint.
     *
     * @param sb     String buffer containing the SQL statement.
     * @param hintId ID of the optimizer hint.
     */
    @Override
    public void applyHint(StringBuilder sb, int hintId)
    {
        // Hint 1037 leaves the statement unchanged.
        if (hintId == 1037)
            return;

        // pos is the running sum of token lengths and serves as the offset into sb. It lines up
        // only while the token values together reproduce the statement text.
        int pos = 0;
        Tokenizer tkn = new Tokenizer();
        // The tokenizer works on a snapshot of sb, so pos must be moved by hand after each
        // insertion to stay aligned with the growing buffer.
        tkn.tokenize(sb.toString(), '\'', '\"');

        for (;;)
        {
            // Scanning stops at the end of the statement or at the first token starting with ')',
            // so nothing after a closing parenthesis is touched.
            SqlToken sqlToken = tkn.nextToken();
            // type 6 marks the end of the statement
            if (sqlToken.type == 6
                || sqlToken.value.charAt(0) == ')')
                break;
            pos += sqlToken.value.length();
            if (sqlToken.value.charAt(0) == '=' 
                && hintId == 1036 )
            {
                // For 1036, " (+) " goes in front of each '=' (pos - 1 is where a one-character
                // '=' token starts), and pos skips the five inserted characters. Tokens "a", "=",
                // "b" thus give "a (+) =b".
                sb.insert(pos - 1, " (+) ");
                pos += 5;
            }
        }

        // For 1035 the marker goes where scanning stopped: before the first ')' or at the end, so
        // "x" becomes "x (+)".
        if (hintId == 1035)
            sb.insert(pos, " (+)");
    }


    /*************************************************************************
     * Procedure Call Escape Syntax
     */ 

    /**
     * This method returns the procedure call statement for this 
     * DBMS, with (?) for any parameters.
     *
     * @param procedureCall           procedure call object this
     *                                procedure call escape represents
     * @return                        String buffer containing the DBMS-specific
     *                                procedure call statement.
     */

    @Override
    public String 
        translateProcedureCall(ProcedureCall     procedureCall) 
    {
        // The result is an anonymous PL/SQL block: name p with parameter list "?, ?" gives "BEGIN
        // p (?, ?) ; END;". Call type 8210 assigns the call's result to a leading bind marker,
        // giving "BEGIN  ? := p (?, ?) ; END;".
        String str = new String("BEGIN ");

        if (procedureCall.getCallType() == 8210)
        {
            str += " ? := ";
        }
     
        str += procedureCall.getProcedureName() + " (" + procedureCall.getParameterList() + ") ; END;";

        return str;
    }

    /*************************************************************************
     * Data Conversion Escapes
     */
    @Override
    public String 
        translateDateLiteral(DateLiteral dateLiteral) 
    {
           String  outputString = null;
           // Type 8194 gets a date-only mask and 8193 a time. Every other literal type is handled
           // as a timestamp.
           switch( dateLiteral.getLiteralType() ) 
           {
                case 8194 : 
                    outputString = "to_date('" + dateLiteral.getDateString() + "','YYYY-MM-DD')";
        
                    break;  
    
                // For Oracle - Separate between timestamp and time
                case 8193 :
                {
                    // Each branch returns directly, so this case never falls into the timestamp
                    // default. Modes 0 and 2 attach the time to today's date from sysdate, mode 1
                    // to 1970-01-01, and any other mode yields null.
                    switch(implConnection.connection.getTimeConversionMode())
                    {
                        case 0:
                        case 2:
                            outputString = "to_date(to_char(sysdate,'YYYY-MM-DD') || ' ' || '" + dateLiteral.getTime() + "','YYYY-MM-DD HH24:MI:SS')";
                            return outputString;
    
                        case 1:
                            outputString = "to_date('1970-01-01 ' || '" + dateLiteral.getTime() + "','YYYY-MM-DD HH24:MI:SS')";
                            return outputString;

                        default:
                            return outputString;
                    }
                }
                default:
                {
    
                    String tsString = dateLiteral.getFractionString();
    
                    if ( tsString != null && tsString.length() > 0 )
                    {
                        // Only servers from 900000000 up keep fractional seconds through
                        // to_timestamp. Older servers raise warning 10404 and fall back to
                        // to_date.
                        if(implConnection.serverVersion2 >= 900000000L)
                        {
                            outputString = "to_timestamp('" + dateLiteral.getTimestampString() + "','YYYY-MM-DD HH24:MI:SS.FF')";
                        }
                        else
                        {
                            warnings.addWarning(10404);
                            String s = dateLiteral.getTimestampString();
                            // Everything from the last '.' on is dropped, so "...:05.123" becomes
                            // "...:05" to match the seconds-only mask.
                            outputString = "to_date('" + s.substring(0,s.lastIndexOf("."))   + "','YYYY-MM-DD HH24:MI:SS')";
                        }
                    }
                    else
                    {
                    // Without a fraction, the plain to_date form is used on every server version.
                    outputString = "to_date('" + dateLiteral.getTimestampString()  + "','YYYY-MM-DD HH24:MI:SS')";
                    }
                }
            }
           
            return outputString ;
    }


    /*************************************************************************
     * Function Call Escapes
     */ 


    /**
     * This method translates a function call.
     *
     * @param fc  The FunctionCall object that represents
     *             the function call.
     * @return     String buffer containing the DBMS-specific function.
     */
    @Override
    public String 
        translateFunctionCall(FunctionCall fc)
    {
        String retVal;
        // Each function id maps to an Oracle expression built either from getParameters(), the
        // whole argument list, or from single arguments via getParameter(n), numbered from 1.
        switch (fc.getFunctionId())
        {

        case 0:
        case 2:
        case 13:
        case 27:
        case 29:
        case 39:
        case 41:
        case 48:
        case 55:
        case 56:
        case 58:
        case 59:
        case 60:
        case 62:
        case 64:
            // Functions with same or similar names don't need further
            // translation.  Use this routine for cases where all parameters
            // should simply be concatenated together, separated by commas.
            retVal = fc.getFunctionName().toLowerCase(Locale.ENGLISH) + "(" + fc.getParameters() +
                ")";
            break;
        
        case 7:
        {
            retVal = "ceil(" + fc.getParameters() + ")";
        }
        break;

        case 8:
        {
            retVal = "chr(" + fc.getParameters() + ")";
        }
        break;

        case 11:
        {
            // The first two arguments are joined with Oracle's || operator; further arguments are
            // not used.
            retVal = fc.getParameter(1) + " || " + fc.getParameter(2);
        }
        break;

        case 12:
        {
            // Parameter 2 names the target type and picks the conversion. Names are compared
            // case-sensitively, and any name not matched below becomes TO_NUMBER.
            String newString = fc.getParameter(2).toString();
            
            if ((newString.equals("DATE")) || (newString.equals("TIMESTAMP")))
            {
                // Servers from 900000000 up parse a full timestamp with fractional seconds; older
                // ones parse a date only.
                if(implConnection.serverVersion2 >= 900000000L)
                {
                    retVal = "TO_TIMESTAMP(" + fc.getParameter(1)
                    + ",'YYYY-MM-DD HH24:MI:SS.FF')";
                }
                else
                {
                    retVal = "TO_DATE(" + fc.getParameter(1)
                    + ",'YYYY-MM-DD')";
                }
            }
            else if ((newString.equals("CHAR")) || (newString.equals("VARCHAR")))
            {
                retVal = "TO_CHAR(" + fc.getParameter(1) + ")";
            }
            else if ((newString.equals("BINARY")) || (newString.equals("VARBINARY")) ||
	                 (newString.equals("LONGVARBINARY")) || (newString.equals("TIME")) ||
                     (newString.equals("WCHAR")) || (newString.equals("WVARCHAR")) ||
					 (newString.equals("WLONGVARCHAR")) || (newString.equals("LONGVARCHAR")) ||
                     (newString.equals("LONGVARCHAR")))
            {
                // These types keep the generic convert form, with the type name lower-cased.
                retVal = "convert(" +fc.getParameter(1) + "," + newString.toLowerCase(Locale.ENGLISH) + ")";
            }
            else
            {
                retVal = "TO_NUMBER(" + fc.getParameter(1) + ")";
            }
        }
        break;

        case 14:
        {
            // Built as the reciprocal of tan, since the expression is 1/tan(x).
            retVal = "(1/tan(" + fc.getParameters() + "))";
        }
        break;

        case 15:
        case 16:
        {
            // trunc with 'J' cuts sysdate back to the start of the current day.
            retVal = "trunc(sysdate,'J')";
        }
        break;

        case 18:
        case 44:
        {
            retVal = "sysdate";
        }
        break;

        case 21:
        {
            retVal = "to_char(" + fc.getParameters() + ",'fmDay')";
        }
        break;

        case 22:
        {
            // The date part is extracted with to_char and a format mask, then turned back into a
            // number with to_number. The other to_number(to_char(...)) cases follow the same
            // pattern with other masks.
            retVal = "to_number(to_char(" + fc.getParameters() + ",'DD'))";
        }
        break;

        case 23:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'D'))";
        }
        break;

        case 24:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'DDD'))";
        }
        break;

        case 30:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'HH24'))";
        }
        break;

        case 31:
        {
            retVal = "nvl(" + fc.getParameters() + ")";
        }
        break;

        case 32:
        {
            // The expression keeps the text before position p2, inserts p4, then resumes after p3
            // characters. For example, 'abcdef', 2, 3, 'X' gives 'a' || 'X' || 'ef' = 'aXef'.
            retVal = "substr(" + fc.getParameter(1) + ",1,(" + fc.getParameter(2) + ")-1)"
                + " || " + fc.getParameter(4) + " || substr(" + fc.getParameter(1) + ", ("
                + fc.getParameter(2) + ")+(" + fc.getParameter(3) + "))";
        }
        break;

        case 33:
        {
            retVal = "lower(" + fc.getParameters() + ")";
        }
        break;

        case 34:
        {
            retVal = "substr(" + fc.getParameter(1) + ",1," + fc.getParameter(2) + ")";
        }
        break;

        case 35:
        {
            retVal = "length(rtrim(" + fc.getParameters() + "))";
        }
        break;

        case 36:
        {
            String tmpstr;
            // The start position defaults to "1" when fewer than three arguments are given.
            if (fc.getParameterCount() < 3)
            {
                tmpstr = "1";
            }
            else
            {
                tmpstr = fc.getParameter(3).toString();
            }
            
            // The first two arguments swap places here, so (p1, p2, start) becomes instr(p2, p1,
            // start).
            retVal = "instr(" + fc.getParameter(2) + "," + fc.getParameter(1) + ","
                + tmpstr + ")";
        }
        break;

        case 37:
        {
            retVal = "ln(" + fc.getParameters() + ")";
        }
        break;

        case 38:
        {
            // Oracle's log takes the base first, so log(10, x) is the base-10 logarithm.
            retVal = "log(10," + fc.getParameters() + ")";
        }
        break;

        case 40:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'MI'))";
        }
        break;

        case 42:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'MM'))";
        }
        break;

        case 43:
        {
            retVal = "to_char(" + fc.getParameters() + ",'fmMonth')";
        }
        break;

        case 46:
        {
            // A numeric literal is emitted instead of a function call.
            retVal = "3.14159265358979";
        }
        break;

        case 49:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'Q'))";
        }
        break;

        case 52:
        {
            // The text is padded with itself to p2 times its right-trimmed length, so 'ab' and 3
            // give rpad('ab',(3*2),'ab') = 'ababab'.
            retVal = "rpad(" + fc.getParameter(1) + ",(" + fc.getParameter(2) + "*length(rtrim("
                + fc.getParameter(1) + ")))," + fc.getParameter(1) + ")";
        }
        break;

        case 53:
        {
            retVal = "replace(" + fc.getParameters() + ")";
        }
        break;

        case 54:
        {
            // A negative start makes substr count from the end, so 'abcdef' and 2 keep 'ef'.
            retVal = "substr(" + fc.getParameter(1) + ", -(" + fc.getParameter(2) + "))";
        }
        break;

        case 57:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'SS'))";
        }
        break;

        case 61:
        {
            // A single space is padded out to the given length, so 3 yields three spaces.
            retVal = "rpad(' '," + fc.getParameters() + ")";
        }
        break;

        case 63:
        {
            retVal = "substr(" + fc.getParameters() + ")";
        }
        break;

        case 67:
        {
            retVal = "trunc(" + fc.getParameters() + ")";
        }
        break;

        case 68:
        {
            retVal = "upper(" + fc.getParameters() + ")";
        }
        break;

        case 69:
        {
            // Oracle's user returns the session's user name; no arguments are used.
            retVal = "user";
        }
        break;

        case 70:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'WW'))";
        }
        break;

        case 71:
        {
            retVal = "to_number(to_char(" + fc.getParameters() + ",'SYYYY'))";
        }
        break;

        // Ids without their own case fall back to the generic translation.
        default:
        {
            // Fall back to the generic translation of the function.
            retVal = fc.getDefaultTranslation();
        }
        break;

        }

        return retVal;
    }


    /*************************************************************************
     * Private Data
     */
    private OracleImplConnection implConnection = null;
}
