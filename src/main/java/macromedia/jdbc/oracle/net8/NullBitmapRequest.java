/*
 * Reads a bitmap of one bit per column from a type 7 message into a buffer sized by
 * allocateBitmap, which must be called before either read method.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public class NullBitmapRequest extends NetMessage {
    
    private static String footprint = "$Revision$";
    private byte[] bitmap;
    
    public NullBitmapRequest() {
        messageType = 7;
    }
    
    public void allocateBitmap(int count) {
        // Rounds up to whole bytes: 10 columns need 2 bytes, and 16 need exactly 2.
        int bytes = (count / 8) + ((count % 8) == 0 ? 0 : 1);
        if (bitmap == null || bitmap.length != bytes) {
            bitmap = new byte[bytes];
        }
    }

    @Override
    public void write(Net8PacketWriter writer) throws OracleException, SQLException {
    }
    
    @Override
    public void read(Net8Reader reader) throws OracleException, 
        SQLException {
        // The leading SB2 is discarded; the bitmap length comes from allocateBitmap.
        reader.readSB2();
        reader.readFully(bitmap, 0, bitmap.length); 
    }
    
    @Override
    public void readExtended(ExtendedReader reader) throws OracleException, 
        SQLException {
        reader.skipSB2();
        reader.readFully(bitmap, 0, bitmap.length);
    }
    
    public byte[] getBitmap() {
        return bitmap; 
    }
}
