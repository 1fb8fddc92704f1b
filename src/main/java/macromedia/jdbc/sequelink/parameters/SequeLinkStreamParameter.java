/*
 * Base for SequeLink parameters whose values travel as long data: isLong reports true, and the
 * per-value read, write and definition hooks throw InternalError naming the concrete class and
 * method. Concrete subclasses supply writeLongData and xfer. This class writes the header for a
 * chunked send, reports nullness and length from the bound input bdIn, and copies a counted number
 * of bytes between streams through the statement's transfer buffer. Batching and output binding
 * are refused with SQL exceptions from the message catalog.
 */
package macromedia.jdbc.sequelink.parameters;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.jdbc.slbase.BaseParameter;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.DiagnosticList;
import macromedia.sequelink.ssp.Message;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.sequelink.variables.StreamVariable;
import macromedia.slutil.UtilException;

// Referenced classes of package macromedia.jdbc.sequelink.parameters:
//            SequeLinkParameter

public abstract class SequeLinkStreamParameter extends SequeLinkParameter
    implements StreamVariable
{

    public SequeLinkStreamParameter(StatementContext stmtCtxt, int position, int sqlType, int len, int scale, BaseExceptions exceptions)
        throws SQLException
    {
        super(stmtCtxt, position, sqlType, len, scale, exceptions);
    }

    public boolean isLong()
    {
        return true;
    }

    public void writeDefinitionOn(SspOutputStream ostrm)
        throws IOException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" writeDefinitionOn").toString());
    }

    public void readObjectAndIndicatorFrom(SspInputStream istrm)
        throws IOException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" readObjectAndIndicatorFrom").toString());
    }

    public StatementContext getContext()
    {
        return stmtCtxt;
    }

    /**
     * No bound input counts as SQL NULL, so callers need not check bdIn for null first.
     */
    public boolean isNull()
    {
        if(bdIn == null)
            return true;
        else
            return bdIn.isNull();
    }

    public void writeObjectOn(SspOutputStream ostrm, int bufferSize)
        throws IOException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" writeObjectOn").toString());
    }

    public int readLongData(SspInputStream istrm, byte buffer[], int bufferSize, int offset)
        throws IOException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" readLongData").toString());
    }

    /**
     * Writes only the descriptor for a chunked send: the parameter position, the two type enums,
     * the chunk size and a string. The offset and carray arguments are ignored.
     */
    public void writePartialObjectOn(SspOutputStream ostrm, int bufferSize, int offset, byte carray[])
        throws IOException, UtilException
    {
        ostrm.writeSSPInt32(position);
        ostrm.writeSSPEnum(sqlnkType);
        ostrm.writeSSPEnum(rsrvcType);
        ostrm.writeSSPInt32(bufferSize);
        ostrm.writeSSPString("");
    }

    public abstract void writeLongData(SspOutputStream ostrm, byte buffer[], int offset, int count)
        throws IOException;

    /**
     * Returns 0 both when nothing is bound and when the bound value is NULL, so a zero cannot tell
     * an empty value from a missing one. Otherwise it returns the totalLength field, which this
     * class never assigns.
     */
    public int getTotalLength()
    {
        if(bdIn == null)
            return 0;
        if(bdIn.isNull())
            return 0;
        else
            return totalLength;
    }

    public void setBatch()
        throws SQLException
    {
        // Batch execution is rejected for stream parameters with a catalog SQLException rather
        // than an InternalError.
        throw Message.Gen.getSqlException(7426);
    }

    public void setDataOut(BaseParameter bdOut)
        throws SQLException
    {
        throw Message.Gen.getSqlException(7473);
    }

    public void setDataIn(BaseParameter bdIn)
        throws SQLException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" setDataIn").toString());
    }

    public abstract void xfer(DiagnosticList diaglist)
        throws SQLException;

    protected void writeToStream(SspOutputStream ostrm)
        throws IOException, UtilException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" writeToStream").toString());
    }

    protected void convertDataIn()
        throws SQLException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" convertDataIn").toString());
    }

    protected void readFromStream(SspInputStream istrm)
        throws IOException, UtilException
    {
        throw new InternalError((new StringBuffer()).append(getClass().getName()).append(" readFromStream").toString());
    }

    /**
     * Copies exactly count bytes from istrm to ostrm, each request capped at the statement's
     * transfer-buffer size. With a 4096-byte buffer and count 10000, the requests are 4096, 4096,
     * then 1808, and a short read only lowers what is still owed. A count of 0 or less copies
     * nothing.
     */
    protected void writeStream(InputStream istrm, OutputStream ostrm, int count)
        throws IOException
    {
        byte buffer[] = stmtCtxt.getXferBuffer();
        int nbytes = Math.min(count, buffer.length);
        while(nbytes > 0) 
        {
            nbytes = istrm.read(buffer, 0, nbytes);
            // Input that ends before count bytes have arrived raises an error instead of producing
            // a short copy.
            if(nbytes == -1)
                throw new EOFException();
            ostrm.write(buffer, 0, nbytes);
            count -= nbytes;
            nbytes = Math.min(count, buffer.length);
        }
    }

    /**
     * Length reported by getTotalLength when a non-null value is bound.
     */
    protected int totalLength;
}
