/*
 * Growable list of booleans appended in order. Storage starts at 256 slots and doubles when full.
 * reset only rewinds the write position, so old values stay until overwritten.
 */
package macromedia.jdbc.sequelink.utilities;

public class BooleanArray
{

    public BooleanArray()
    {
        array = new boolean[256];
    }

    public void reset()
    {
        pos = 0;
    }

    public void add(boolean value)
    {
        int newLen = pos + 1;
        if(array.length < newLen)
        {
            boolean newArray[] = new boolean[array.length * 2];
            System.arraycopy(array, 0, newArray, 0, array.length);
            array = newArray;
        }
        array[pos++] = value;
    }

    /**
     * Only the array bounds are checked, not the number added, so an index past the last add
     * returns a stale or default value.
     */
    public boolean get(int idx)
    {
        return array[idx];
    }

    private static final int DIM = 256;
    private int pos;
    private boolean array[];
}
