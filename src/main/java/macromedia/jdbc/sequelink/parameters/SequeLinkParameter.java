package macromedia.jdbc.sequelink.parameters;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.jdbc.slbase.BaseExceptions;
import macromedia.jdbc.slbase.BaseParameter;
import macromedia.sequelink.ctxt.stmt.StatementContext;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.sequelink.variables.Variable;
import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

/**
 * A bind parameter of one SQL type. Subclasses set the wire type and size in setBindInfo, turn
 * the bound value into their type in convertDataIn, and write and read that type.
 */
public abstract class SequeLinkParameter
    implements Variable
{

    /**
     * len is the wire size until setBindInfo sets it; rsrvcType is the JDBC type.
     */
    public SequeLinkParameter(StatementContext stmtCtxt, int position, int sqlType, int len, int scale, BaseExceptions exceptions)
        throws SQLException
    {
        this.stmtCtxt = stmtCtxt;
        this.position = position;
        this.rsrvcType = sqlType;
        this.sqlnkSize = len;
        this.scale = scale;
        this.exceptions = exceptions;
        // Strings of this parameter go in the connection's character set.
        ut = stmtCtxt.getSsp().getDefaultTransliterator();
        setBindInfo();
    }

    /**
     * Position, both type enums, size and scale.
     */
    public void writeDefinitionOn(SspOutputStream ostrm)
        throws IOException, UtilException
    {
        ostrm.writeSSPInt32(position);
        ostrm.writeSSPEnum(sqlnkType);
        ostrm.writeSSPEnum(rsrvcType);
        ostrm.writeSSPInt32(sqlnkSize);
        ostrm.writeSSPInt32(scale);
    }

    /**
     * An indicator, -1 for NULL and 0 for a value, then the value. bufferSize matters to long
     * values only.
     */
    public void writeObjectOn(SspOutputStream ostrm, int bufferSize)
        throws IOException, UtilException
    {
        if(bdIn == null || bdIn.isNull())
        {
            ostrm.writeSSPIndicator(-1);
            return;
        }
        ostrm.writeSSPIndicator(0);
        writeToStream(ostrm);
    }

    public void readObjectAndIndicatorFrom(SspInputStream istrm)
        throws IOException, UtilException
    {
        if(istrm.readSSPIndicator() == -1)
            bdOut.setNull();
        else
            readFromStream(istrm);
    }

    public void setDataOut(BaseParameter bdOut)
        throws SQLException
    {
        this.bdOut = bdOut;
    }

    /**
     * The bound value is converted to this parameter's type at once, so a bad value fails here.
     */
    public void setDataIn(BaseParameter bdIn)
        throws SQLException
    {
        this.bdIn = bdIn;
        if(!bdIn.isNull())
            convertDataIn();
    }

    protected abstract void setBindInfo();

    protected abstract void convertDataIn()
        throws SQLException;

    protected abstract void writeToStream(SspOutputStream ostrm)
        throws IOException, UtilException;

    protected abstract void readFromStream(SspInputStream istrm)
        throws IOException, UtilException;

    protected StatementContext stmtCtxt;
    protected int position;
    protected int sqlnkType;
    protected int rsrvcType;
    protected int sqlnkSize;
    protected int scale;
    protected int baseDataType;
    protected BaseParameter bdIn;
    protected BaseParameter bdOut;
    protected BaseExceptions exceptions;
    protected UtilTransliterator ut;
}
