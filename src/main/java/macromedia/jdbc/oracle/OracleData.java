/*
 * Contract for holders that read one column value from the Net8 stream. setAccessor decides how
 * the trailer after each value is read. The read methods fill the value from the stream, from a
 * row, as a separate chunk, or from a buffer whose length is already known.
 */
package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;

public interface OracleData {
    String footprint = "$Revision$";
    /**
     * Kind codes for the holders, passed as the type to their constructors; CLOB also marks
     * character LOBs.
     */
    int NULL = 151;
    int VNU_AS_DECIMAL = 152;
    int VNU_AS_DOUBLE = 153;
    int VNU_AS_DOUBLE_JAVA_DOUBLE_TO_STRING = 154;
    int CHARACTER = 155;
    int DATE = 156;
    int TIMESTAMP = 157;
    int TIMESTAMP_WITH_TIME_ZONE = 158;
    int TIMESTAMP_WITH_LOCAL_TIME_ZONE = 159;
    int BINARY_FLOAT = 160;
    int BINARY_DOUBLE = 161;
    int RAW = 162;
    int LONG = 163;
    int LONG_RAW = 164;
    int INTERVAL_YEAR_TO_MONTH = 165;
    int INTERVAL_DAY_TO_SECOND = 166;
    int ROW_ID = 167;
    int UROW_ID = 168;
    int BLOB = 169;
    int BFILE = 170;
    int CLOB = 171;
    int NAMED_TYPE = 172;
    
    void setAccessor(OracleAccessor accessor);
    
    void readFrom(Net8Reader reader) throws OracleException, SQLException;
    
    void readChunked(ExtendedReader reader) throws OracleException, SQLException;
    
    void readFromRow(Net8Reader reader) throws OracleException, SQLException;
    
    void readBuffer(NetDataSource buffer, int length) throws OracleException, SQLException;
    
    void reset();
}
