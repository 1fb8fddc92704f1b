/*
 * Binds a variable-length character parameter. The input is coerced to a String and sent as one
 * SSP string, and received strings go to bdOut. In both directions the text is encoded with this
 * parameter's own transliterator ut, not whichever one the stream currently holds.
 */
package macromedia.jdbc.sequelink.parameters;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

// Referenced classes of package macromedia.jdbc.sequelink.parameters:
//            SequeLinkParameter

public class SequeLinkVarcharParameter extends SequeLinkParameter
{

    public SequeLinkVarcharParameter(StatementContext stmtCtxt, int position, int len, BaseExceptions exceptions)
        throws SQLException
    {
        super(stmtCtxt, position, 12, 0, len, exceptions);
        baseDataType = 10;
    }

    protected void setBindInfo()
    {
        sqlnkType = 4;
        sqlnkSize = 0;
    }

    protected void convertDataIn()
        throws SQLException
    {
        String s = bdIn.getString(4096, exceptions);
        bdIn.setString(s);
    }

    protected void writeToStream(SspOutputStream ostrm)
        throws IOException, UtilException
    {
        // The stream's transliterator is swapped for ut for this one string only and restored in
        // finally, even if the write throws. When the stream already holds ut, compared by
        // reference, the swap is skipped.
        UtilTransliterator oldTrans = ostrm.getTransliterator();
        if(oldTrans == ut)
            ostrm.writeSSPString(bdIn.getStringNoConvert());
        else
            try
            {
                ostrm.setTransliterator(ut);
                ostrm.writeSSPString(bdIn.getStringNoConvert());
            }
            finally
            {
                ostrm.setTransliterator(oldTrans);
            }
    }

    protected void readFromStream(SspInputStream istrm)
        throws IOException, UtilException
    {
        // Uses the same swap and restore as writeToStream, so the string is decoded with ut and
        // later reads on the stream keep their earlier transliterator.
        UtilTransliterator oldTrans = istrm.getTransliterator();
        if(oldTrans == ut)
        {
            bdOut.setString(istrm.readSSPString());
        } else
        {
            try
            {
                istrm.setTransliterator(ut);
                bdOut.setString(istrm.readSSPString());
            }
            finally
            {
                istrm.setTransliterator(oldTrans);
            }
        }
    }
}
