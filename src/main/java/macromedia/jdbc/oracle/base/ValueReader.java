/*
 * Source of primitive values, byte and char runs, streams and locators that data objects pull from
 * in readFrom. Each readFrom must call these in the same order its writeTo wrote them, e.g.
 * length, bytes, then scale.
 */
package macromedia.jdbc.oracle.base;

import java.sql.SQLException;

public interface ValueReader
{
	public boolean readBoolean() throws SQLException;
	public byte readByte() throws SQLException;
	public char readChar() throws SQLException;
	public double readDouble() throws SQLException;
	public float readFloat() throws SQLException;
	/**
	 * The callers shown pass a target array that already holds offset plus length entries.
	 */
	public void readBytes(byte[] target, int offset, int length) throws SQLException;
	public int readInt() throws SQLException;
	public long readLong() throws SQLException;
	public short readShort() throws SQLException;
	public String readString() throws SQLException;
	public void readChars(char[] target, int offset, int length) throws SQLException;
	java.io.InputStream readAsciiStream() throws SQLException;
    java.io.Reader readCharacterStream() throws SQLException;
	ClobBase readLobLocator() throws SQLException;
	BlobBase readRefLocator() throws SQLException;
}
