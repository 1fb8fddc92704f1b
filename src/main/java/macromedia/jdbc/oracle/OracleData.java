package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.oracle.net8.NetDataSource;
import macromedia.jdbc.oracle.net8.Net8Reader;
import macromedia.jdbc.oracle.net8.ExtendedReader;
import macromedia.jdbc.oracle.util.OracleException;

/**
 * Value holder read from the Net8 wire. The constants are the holder type codes passed to the base
 * data classes.
 */
public interface OracleData {
    String footprint = "$Revision$";
    /**
     * The holder type code for a null value.
     */
    int NULL = 151;
    int CODE_152 = 152;
    int CODE_153 = 153;
    int CODE_154 = 154;
    int CODE_155 = 155;
    int DATE = 156;
    int CODE_157 = 157;
    int CODE_158 = 158;
    int CODE_159 = 159;
    int BINARY_FLOAT = 160;
    int BINARY_DOUBLE = 161;
    int CODE_162 = 162;
    int CODE_163 = 163;
    int CODE_164 = 164;
    int CODE_165 = 165;
    int CODE_166 = 166;
    int CODE_167 = 167;
    int CODE_168 = 168;
    int CODE_169 = 169;
    int CODE_170 = 170;
    int CODE_171 = 171;
    int CODE_172 = 172;
    
    void setAccessor(OracleAccessor accessor);
    
    void readFrom(Net8Reader reader) throws OracleException, SQLException;
    
    void readChunked(ExtendedReader reader) throws OracleException, SQLException;
    
    void readFromRow(Net8Reader reader) throws OracleException, SQLException;
    
    void readBuffer(NetDataSource buffer, int length) throws OracleException, SQLException;
    
    void reset();
}
