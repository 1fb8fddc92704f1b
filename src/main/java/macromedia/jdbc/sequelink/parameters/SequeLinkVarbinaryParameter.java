/*
 * Binds a variable-length binary parameter. convertDataIn turns the bound input into a byte array
 * and stores it back. writeToStream sends that array as one SSP binary value, and readFromStream
 * puts a received binary value into bdOut.
 */
package macromedia.jdbc.sequelink.parameters;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

// Referenced classes of package macromedia.jdbc.sequelink.parameters:
//            SequeLinkParameter

public class SequeLinkVarbinaryParameter extends SequeLinkParameter
{

    public SequeLinkVarbinaryParameter(StatementContext stmtCtxt, int position, int len, BaseExceptions exceptions)
        throws SQLException
    {
        super(stmtCtxt, position, -3, 0, len, exceptions);
        baseDataType = 2;
    }

    protected void setBindInfo()
    {
        sqlnkType = 5;
        sqlnkSize = 0;
    }

    protected void convertDataIn()
        throws SQLException
    {
        // Conversion problems are reported through exceptions. Storing the result back lets
        // writeToStream use getBytesNoConvert without converting again.
        byte b[] = bdIn.getBytes(4096, exceptions);
        bdIn.setBytes(b);
    }

    protected void writeToStream(SspOutputStream ostrm)
        throws IOException, UtilException
    {
        ostrm.writeSSPBinaryType(bdIn.getBytesNoConvert());
    }

    protected void readFromStream(SspInputStream istrm)
        throws IOException, UtilException
    {
        bdOut.setBytes(istrm.readSSPBinaryType());
    }
}
