/*
 * Carries statement bind values out to the server and reads row or out-bind values back in, in one
 * of two modes. In column mode (the column constructor or setColumns), read and readExtended fill
 * each column's data in order, skip columns marked in nullBitmap, and pass non-null LOB values to
 * the result set. In parameter mode, write emits the parameters with oversized ones moved to the
 * end, and read loads values back only for LOB-flagged parameters. For oversized parameters to be
 * deferred, markOversizedParameters must run before write.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleDataAbstractLOB;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleImplResultset;
import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.jdbc.oracle.OracleInternalParameterSet;
import macromedia.jdbc.oracle.base.ColumnDescriptor;
import macromedia.jdbc.oracle.util.OracleException;

public class BindingRequest extends NetMessage {
    private static String footprint = "$Revision$";
    private ColumnDescriptor[] columns;
    private int columnCount;
    private OracleInternalParameterSet parameters;
    /**
     * When true, read loads a single element for each LOB-flagged parameter and may expect
     * separator bytes around ones over 4000 bytes; when false, the element count comes from the
     * stream.
     */
    public boolean inlineLobs = true;
    
    private OracleImplConnection connection = null;
    public byte[] nullBitmap = null;    
    
    /**
     * Changes both the large-LOB test in read and how a type 102 header is consumed.
     */
    private boolean sendLobsDirect;

    /**
     * One flag per parameter position; write consults it only for flagged parameters and only when
     * it is not null.
     */
    private boolean[] oversized;
    
    // result set that is told about LOB columns as they are read
    private OracleImplResultset resultSet;
    
    public void setSendLobsDirect(boolean _sendLobsDirect) {
	sendLobsDirect = _sendLobsDirect;
    }
    
    public BindingRequest(OracleImplConnection conn) {
	connection = conn;
    }
    
    /**
     * Clears columns, parameters and sendLobsDirect but keeps connection, resultSet, nullBitmap,
     * oversized and inlineLobs.
     */
    public void init(int _messageType) {
        columns = null;
        columnCount = 0;
        parameters = null;
	messageType = _messageType;
        sendLobsDirect = false;
    }
    
    public BindingRequest(OracleImplConnection conn, boolean sendLobsDirect,
               OracleInternalParameterSet parameters) {
        connection = conn;
        columns = null;
        columnCount = 0;
        this.parameters = parameters;
        messageType = 7;
	this.sendLobsDirect = sendLobsDirect;
    }    

    public BindingRequest(OracleImplConnection conn, ColumnDescriptor[] cols, OracleImplResultset resultSet) {
    	connection = conn;
        columnCount = cols.length;
        columns = cols;
        parameters = null;
        messageType = 7;
        sendLobsDirect = false;
        this.resultSet = resultSet;
    }
    
    /**
     * Clears nullBitmap, so any bitmap has to be set after this call for read to skip columns.
     */
    public void setColumns(ColumnDescriptor[] cols, OracleImplResultset resultSet) {
        columnCount = cols.length;
        columns = cols;
        parameters = null;
        messageType = 7;
        nullBitmap = null;
        this.resultSet = resultSet;
    }
    
    public OracleInternalParameterSet getParameters() {
        return parameters;
    }
    
    public void setParameters(OracleInternalParameterSet parameters) {
        this.parameters = parameters;
    }
    
    /**
     * Must run before write for deferral to happen; while oversized is null every flagged
     * parameter is written in order. A null set gives an empty array. Types 96, 1 and 8 are
     * measured against varcharMaxLength, 23 and 24 against rawMaxLength, and all others against
     * 4000.
     */
    public void markOversizedParameters(OracleInternalParameterSet parameters) {
        int count = (parameters == null) ? 0 : parameters.size();
        // A fresh array each call, sized to this set; write indexes it by positions in the
        // parameters field, so both should be the same set. Example: a type 2 parameter with
        // bufferLength 4001 is marked.
        oversized = new boolean[count];
        for (int i = 0; i < count; i++) {
            OracleInternalParameter param = parameters.parameters[i];
            int type = param.dataType;
            if (type == 96 || type == 1 ||
                     type == 8) {
                oversized[i] = param.bufferLength > connection.varcharMaxLength;
            } else
		if (type == 23 || type == 24) {
                
		    oversized[i] = param.bufferLength > connection.rawMaxLength;
		} else {
                oversized[i] = param.bufferLength > 4000;
            }
        }
    }

    @Override
    public void write(Net8PacketWriter writer) throws OracleException, SQLException {
        if (parameters != null) {
            boolean trailingParams = false;
            int count = parameters.size();
                
            // Example: A flagged and small, B flagged and oversized, C unflagged give A's value,
            // then a zero byte for C, then B from the second pass.
            for (int i = 0; i < count; ++i) {
                OracleInternalParameter param = parameters.parameters[i]; 
                // Parameters without flag 0x20 (other than type 109) send a
                // single zero byte; oversized ones are written after all others.
                if ((param.flags & 0x20) == 0x0 &&
                    param.dataType != 109) {
                    writer.writeByte((byte)0x00);
                } else if (    ( (oversized != null) && oversized[i])) {
                    trailingParams = true;
                } else {
                    param.writeTo(writer);
                }
            }
            
            if (trailingParams) {
                // Repeats the first pass's flag test so that it writes exactly the parameters
                // deferred there, in index order.
                for (int i = 0; i != count; ++i) {
                    OracleInternalParameter param = parameters.parameters[i];
                    if (((param.flags & 
                        0x20) != 0x0 || param.dataType == 109) &&
                        oversized[i]) {
                        param.writeTo(writer);
                    }
                }
            }
        }
    }

    /**
     * Returns true for a column that read must skip. Example: index 10 tests mask 4 of
     * nullBitmap[1], and a clear bit returns true.
     */
    private boolean isColumnSent(int index) {
        if (nullBitmap == null) {
            // without a bitmap every column is read
            return false;
        } else {
            // a clear bit marks a column that is not read
            return (1 << (index % 8) & nullBitmap[index / 8]) == 0;
        }
    }
    
     
    @Override
    public void read(Net8Reader reader) throws OracleException, SQLException {
        
        // When columns is set, parameters are ignored here even if present.
        if (columns != null) {
	    OracleColumn col;
            for (int i = 0; i < columnCount; i++) {
                if (!isColumnSent(i)) {
                    col = (OracleColumn)columns[i];
                    col.oracleData.readFrom(reader);
                    if (resultSet != null && col.isLob) {
                        // LOB columns are passed on to the result set so
                        // their data can be read later.
                        OracleDataAbstractLOB lob =
                            (OracleDataAbstractLOB)col.data;

                        // Null LOB values are never registered with the result set.
                        if (!lob.isNull()) {
                            resultSet.registerLob(lob.getBytes(), lob.getLength(),
                                                lob);
                        }
                    }
                }
            }
        } else if (parameters != null && parameters.size() > 0) {

            // writeDefaultPrecision stays true only until the first LOB-flagged parameter is
            // loaded; lob_trailer records whether the previous one was a large inline LOB.
            boolean writeDefaultPrecision = true;
            boolean lob_trailer = false;
            for (int i = 0; i < parameters.size(); i++) {
                OracleInternalParameter param = parameters.parameters[i];
                // Parameters without the LOB flag consume nothing from the reply.
                if (param.hasLobFlag()) {
                    if (lob_trailer) {
                        reader.readByte();
                    }

                    // Every large inline LOB except the first LOB parameter has one byte consumed
                    // before it: by the check above when the previous LOB was also large, or by
                    // the check below when it was not.
                    if (inlineLobs && param.bufferLength > 4000 &&
                      (sendLobsDirect || 
			(connection.serverVersion2 < 1000000000))) {
                        if (writeDefaultPrecision == false &&
                            lob_trailer == false) {
                            reader.readByte();
                        }
                        lob_trailer = true;
                    } else {
                        lob_trailer = false;
                    }
    
                    // type 102 is followed by a column description
                    if (param.dataType == 102) {
			// Otherwise a byte and a UB4 come first, then a full column description that is stored
			// on the parameter.
			if ( sendLobsDirect) {
                            reader.skipByte();
                        } else {
                            reader.readByte();
                            reader.readUB4();
                        
                            ColumnDescribeMessage cp = 
                                new ColumnDescribeMessage((short) 0, connection);
                            cp.readBody(reader);
                            param.columns = cp.getColumns();
                        }
                    }
                    // element count; a single element for inline LOBs
		    int sz;
		    if ( inlineLobs) {
			sz = 1;
		    }
		    else {
			sz = reader.readUB4();
		    }
                    param.loadElements(sz, reader, connection);
                    writeDefaultPrecision = false;
                }
            }
        }
    }
    
    @Override
    public void readExtended(ExtendedReader reader) throws OracleException, SQLException {
        // read the values of the columns present
        OracleColumn col;
        // Has no null check on columns; outside column mode columnCount is zero, so the loop does
        // not run.
        for (int i = 0; i < columnCount; i++) {
            col = (OracleColumn)columns[i];
            if (!isColumnSent(i)) {
            
                col.oracleData.readChunked(reader);
                if (resultSet != null && col.isLob) {
                    // LOB columns are passed on to the result set so
                    // their data can be read later.
                
                    OracleDataAbstractLOB lob = (OracleDataAbstractLOB)col.data;
                    int lidsize = lob.getChunkLength();
                    // Here registration depends on a nonzero chunk length rather than on isNull.
                    if (lidsize != 0)
                        resultSet.registerLob(lob.getChunk(), lidsize, lob);
                }
            }
        }
    }
}
