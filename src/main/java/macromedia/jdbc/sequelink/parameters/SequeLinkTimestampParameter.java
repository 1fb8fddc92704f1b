/*
 * Binds a SQL timestamp parameter. convertDataIn coerces the input to a BaseTimestamp.
 * writeToStream sends the year as Int16, then month, day, hour, minute and second as Int8 each,
 * then nanoseconds as a full Int32. readFromStream reads the same fields in the same order into
 * bdOut.
 */
package macromedia.jdbc.sequelink.parameters;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.jdbc.slbase.BaseTimestamp;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

// Referenced classes of package macromedia.jdbc.sequelink.parameters:
//            SequeLinkParameter

public class SequeLinkTimestampParameter extends SequeLinkParameter
{

    public SequeLinkTimestampParameter(StatementContext stmtCtxt, int position, int len, BaseExceptions exceptions)
        throws SQLException
    {
        super(stmtCtxt, position, 93, 0, len, exceptions);
        baseDataType = 13;
    }

    protected void setBindInfo()
    {
        sqlnkType = 10;
        sqlnkSize = 11;
    }

    protected void convertDataIn()
        throws SQLException
    {
        BaseTimestamp t = bdIn.getTimestamp(exceptions);
        bdIn.setTimestamp(t);
    }

    protected void writeToStream(SspOutputStream ostrm)
        throws IOException, UtilException
    {
        BaseTimestamp t = bdIn.getTimestampNoConvert();
        ostrm.writeSSPInt16(t.getYear());
        // getMonth is zero-based, so one is added for the wire: March gives 2 and is sent as 3.
        ostrm.writeSSPInt8(t.getMonth() + 1);
        ostrm.writeSSPInt8(t.getDate());
        ostrm.writeSSPInt8(t.getHours());
        ostrm.writeSSPInt8(t.getMinutes());
        ostrm.writeSSPInt8(t.getSeconds());
        ostrm.writeSSPFullInt32(t.getNanos());
    }

    protected void readFromStream(SspInputStream istrm)
        throws IOException, UtilException
    {
        // Arguments are evaluated left to right, matching the write order. One is taken off the
        // month again, so a received 3 becomes 2. The last constructor argument is passed as null.
        bdOut.setTimestamp(new BaseTimestamp(istrm.readSSPInt16(), istrm.readSSPInt8() - 1, istrm.readSSPInt8(), istrm.readSSPInt8(), istrm.readSSPInt8(), istrm.readSSPInt8(), istrm.readSSPFullInt32(), null));
    }
}
