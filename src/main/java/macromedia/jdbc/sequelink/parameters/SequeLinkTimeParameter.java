/*
 * Binds a SQL time parameter. convertDataIn coerces the bound input to a Time. The value crosses
 * the wire as three SSP Int8 fields, hours, minutes and seconds, and readFromStream rebuilds the
 * output Time from them in that same order.
 */
package macromedia.jdbc.sequelink.parameters;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Time;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

// Referenced classes of package macromedia.jdbc.sequelink.parameters:
//            SequeLinkParameter

public class SequeLinkTimeParameter extends SequeLinkParameter
{

    public SequeLinkTimeParameter(StatementContext stmtCtxt, int position, int len, BaseExceptions exceptions)
        throws SQLException
    {
        super(stmtCtxt, position, 92, 0, len, exceptions);
        baseDataType = 12;
    }

    protected void setBindInfo()
    {
        sqlnkType = 8;
        sqlnkSize = 3;
    }

    /**
     * Storing the converted Time back into bdIn lets writeToStream read it with getTimeNoConvert;
     * conversion problems are reported through exceptions.
     */
    protected void convertDataIn()
        throws SQLException
    {
        Time t = bdIn.getTime(exceptions);
        bdIn.setTime(t);
    }

    protected void writeToStream(SspOutputStream ostrm)
        throws IOException, UtilException
    {
        Time t = bdIn.getTimeNoConvert();
        ostrm.writeSSPInt8(t.getHours());
        ostrm.writeSSPInt8(t.getMinutes());
        ostrm.writeSSPInt8(t.getSeconds());
    }

    protected void readFromStream(SspInputStream istrm)
        throws IOException, UtilException
    {
        // Java evaluates the three reads left to right, so they fill the hour, minute and second
        // arguments in write order. No date part is sent or read.
        bdOut.setTime(new Time(istrm.readSSPInt8(), istrm.readSSPInt8(), istrm.readSSPInt8()));
    }
}
