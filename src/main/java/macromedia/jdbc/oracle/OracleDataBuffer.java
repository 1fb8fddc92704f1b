package macromedia.jdbc.oracle;

/**
 * Bytes of a value to be sent, handed to Net8PacketWriter.writeBuffer, which copies them into
 * its packets piece by piece.
 */
public class OracleDataBuffer {
    private static String footprint = "$Revision$";

    private final byte[] bytes;

    public OracleDataBuffer(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Copies n bytes from srcIndex into dst at dstPos.
     */
    public void copyTo(int srcIndex, byte[] dst, int dstPos, int n) {
        System.arraycopy(bytes, srcIndex, dst, dstPos, n);
    }
}
