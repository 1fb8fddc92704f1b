/*
 * Part of the Oracle database server stand-in (see OracleServerStub): the byte codec of the TTC
 * messages inside Net8 data packets, as the driver's Net8PacketWriter writes them and its
 * Net8Reader reads them. In reads a whole request (the payloads of its data packets joined);
 * Out builds a reply that the stand-in then cuts into data packets.
 */
package macromedia.stubs.oracle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

final class Ttc
{
    private Ttc()
    {
    }

    /** Reads the request the client wrote. */
    static final class In
    {
        private final byte[] buf;
        private int pos;

        In(byte[] buf)
        {
            this.buf = buf;
        }

        boolean more()
        {
            return pos < buf.length;
        }

        int u8()
        {
            return buf[pos++] & 0xFF;
        }

        /** The compact number form: a length byte, then that many bytes big-endian (0x8n = negative). */
        long num()
        {
            int n = u8();
            boolean negative = (n & 0x80) != 0;
            n &= 0x7F;
            long v = 0;
            for (int i = 0; i < n; i++)
                v = (v << 8) | u8();
            return negative ? -v : v;
        }

        int inum()
        {
            return (int) num();
        }

        int be16()
        {
            return (u8() << 8) | u8();
        }

        int le16()
        {
            return u8() | (u8() << 8);
        }

        byte[] raw(int n)
        {
            byte[] b = new byte[n];
            System.arraycopy(buf, pos, b, 0, n);
            pos += n;
            return b;
        }

        void skip(int n)
        {
            pos += n;
        }

        /**
         * A value as writeRawBytes, writeChars, writeStream and the bind writers send it: 0x00
         * (null/empty), a length byte up to 252 and the bytes, or 0xFE, chunks, 0. Returns null
         * for a null indicator. chunkNum: chunk lengths are compact numbers (32K mode).
         */
        byte[] lb(boolean chunkNum)
        {
            int b = u8();
            if (b == 0x00 || b == 0xFD || b == 0xFF)
                return null;
            if (b != 0xFE)
                return raw(b);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while (true)
            {
                int len = chunkNum ? inum() : u8();
                if (len == 0)
                    break;
                out.write(buf, pos, len);
                pos += len;
            }
            return out.toByteArray();
        }

        /** Bytes up to a NUL, which is consumed. */
        byte[] cstr()
        {
            int start = pos;
            while (buf[pos] != 0)
                pos++;
            byte[] b = new byte[pos - start];
            System.arraycopy(buf, start, b, 0, b.length);
            pos++;
            return b;
        }
    }

    /** Builds a reply in the forms the driver's Net8Reader reads. */
    static final class Out
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out b(int v)
        {
            bytes.write(v);
            return this;
        }

        /** UB2/UB4/SB2/SB4/SB8: length byte (0x80 added for negatives) and magnitude big-endian. */
        Out num(long v)
        {
            if (v == 0)
                return b(0);
            boolean negative = v < 0;
            long m = negative ? -v : v;
            int n = 0;
            for (long t = m; t != 0; t >>>= 8)
                n++;
            b(negative ? 0x80 | n : n);
            for (int i = n - 1; i >= 0; i--)
                b((int) (m >>> (8 * i)));
            return this;
        }

        Out be16(int v)
        {
            return b(v >> 8).b(v);
        }

        Out le16(int v)
        {
            return b(v).b(v >> 8);
        }

        Out raw(byte[] data)
        {
            bytes.write(data, 0, data.length);
            return this;
        }

        Out zeros(int n)
        {
            for (int i = 0; i < n; i++)
                b(0);
            return this;
        }

        /** LB/CHK as readChunkedBytes/readChunkedArray read it; null or empty is the single byte 0. */
        Out lb(byte[] data)
        {
            if (data == null || data.length == 0)
                return b(0);
            if (data.length <= 252)
                return b(data.length).raw(data);
            b(0xFE);
            for (int off = 0; off < data.length; off += 252)
            {
                int len = Math.min(252, data.length - off);
                b(len);
                bytes.write(data, off, len);
            }
            return b(0);
        }

        /** LEN+LB: UB4 length, then the value unless it is empty (readLengthBytes). */
        Out lenLb(byte[] data)
        {
            if (data == null || data.length == 0)
                return b(0);
            return num(data.length).lb(data);
        }

        Out text(String s, Charset cs)
        {
            return lb(s == null ? null : s.getBytes(cs));
        }

        byte[] toBytes()
        {
            return bytes.toByteArray();
        }
    }
}
