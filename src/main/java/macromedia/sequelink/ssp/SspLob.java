package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

/**
 * A LOB on the server as the LOB codecs see it: its type, its locator, and how its data is
 * written and read (type 2 data goes through the encoding that getEncoding names).
 */
public interface SspLob {
    public int getLobType();
    public byte[] getLocator();
    public void setLocator(byte[] locator);
    public String getEncoding();
    public void setLobLength(long length);
    public void setMoreToCome(boolean moreToCome);
    public int readLobData(SspInputStream istrm, byte[] buffer, int off, int len)
        throws IOException, SQLException, UtilException;
    public void writeLobData(SspOutputStream ostrm, byte[] buffer, int off, int len)
        throws IOException, UtilException;
}
