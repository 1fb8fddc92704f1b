package macromedia.sequelink.util;

import java.util.Stack;

/**
 * Pool of the 32K buffers that long-data streams fill and empty; a returned buffer is handed out
 * again before a new one is made.
 */
public class BufferManager {
    private static final int BUFFER_SIZE = 32768;

    private static final Stack pool = new Stack();

    public static byte[] GetBuffer() {
        synchronized (pool) {
            if (!pool.isEmpty()) {
                return (byte[]) pool.pop();
            }
        }
        return new byte[BUFFER_SIZE];
    }

    public static void ReturnBuffer(byte[] buffer) {
        pool.push(buffer);
    }
}
