/*
 * Exchanges the initial protocol and server information (message type 1). write sends a fixed
 * header and client identifier, and read parses the server's reply. The reply yields the protocol
 * version, a zero-terminated server string, a session id, flags, authorization records and a block
 * of capability bytes kept in arr. For protocol 6 and later it also yields a salt and an
 * encryption key. Fields are read in wire order, so any change must keep that order.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.util.OracleException;

public class ServerInfoResponse extends NetMessage
{
  private static String footprint = "$Revision$";

  private byte headerBytes[] = {6, 5, 4, 3, 2, 1, 0};
  private byte clientIdentifierBytes[] = {74, 97, 118, 97, 95, 84, 84, 67, 45, 56, 46, 50, 46, 48, 0};

  public int protocolVersion;
  public String serverString;
  public int sessionId;
  public int serverFlags;
  public int authCount;

  public byte[] sessionKey;
  public byte[] authSalt;
  public byte[] encryptionKey;
  public boolean compressionEnabled = false;

  public int sendBufferSize = 4000;
  public int recvBufferSize = 4000;
  public int maxPacketSize = 2000;

  /**
   * The server's capability bytes: [4] verifier data, [7] TTC field version, [15] bit 0 extended
   * strings, [37] bit 0x20 32767-byte strings with UB4 chunk lengths.
   */
  public byte[] arr = new byte[0];
  public boolean maxStringSizeExtended = false;
  public int maxUnicodeVarcharLength = 4000;
  public int maxNonUnicodeVarcharLength = 4000;
  public int maxExternalLength = 4000;

  public ServerInfoResponse() {
    messageType = 1;
  }

  @Override
  public void write(Net8PacketWriter writer) throws OracleException
  {
    writer.writeBytes (headerBytes, 0, headerBytes.length);
    writer.writeBytes (clientIdentifierBytes, 0, clientIdentifierBytes.length);
  }

  @Override
  public void read(Net8Reader reader) throws OracleException, SQLException
  {
    protocolVersion = reader.readByte();

    reader.readByte();
    serverString = readString(reader);    
    // Session id and authorization count are little-endian, unlike the big-endian capability
    // length read below.
    sessionId = reader.readShortLE();   
    serverFlags = reader.readByte();  
    authCount = reader.readShortLE();     
    //Authorization records
    for (int n = 0; n < authCount; n++)   
    {
      // Each authorization record is one byte and a little-endian int, and both are discarded.
      reader.readByte();
      reader.readIntLE();
    }

    // The capability length is a big-endian 16-bit value; for example, bytes 0x01 and 0x2C give
    // 1*256+44 = 300.
    int paddingLength = ((reader.readByte() & 0xff) * 256) + (reader.readByte() & 0xff);
    // The buffer is at least 100 bytes; the capability bytes read into it are kept in arr.
    byte[] paddingBuffer = new byte[Math.max(100, paddingLength)];
 
    reader.readFully(paddingBuffer, 0, paddingLength); 
    arr = java.util.Arrays.copyOf(paddingBuffer, paddingLength);
    // The flag needs at least 38 capability bytes, so a shorter block leaves extended strings off.
    maxStringSizeExtended = arr.length > 37 && (arr[37] & 0x20) != 0;

    if (protocolVersion >= 6) { 
      // need to read other keys
      int numBytes = reader.readByte() & 0xff;
      authSalt = new byte[numBytes];
      reader.readFully(authSalt, 0, numBytes);
      numBytes = reader.readByte() & 0xff;
      encryptionKey = new byte[numBytes];
      reader.readFully(encryptionKey, 0, numBytes);
    }
  }
  private String readString (Net8Reader reader) throws OracleException, SQLException
  {
    StringBuilder buffer = new StringBuilder (40);
    // Each byte becomes one char with a value from 0 to 255. Reading stops at the first zero byte,
    // which is consumed but not appended.
    short chr = (short)(reader.readByte() & 0xff);
    while (chr != 0)
    {
      buffer.append((char) chr);
      chr = (short)(reader.readByte() & 0xff);
    }
    return buffer.toString();
  }

}
