/*
 * Growable list of doubles appended in order. Storage starts at 256 slots and doubles when full.
 * reset rewinds the position only.
 */
package macromedia.jdbc.sequelink.utilities;

public class DoubleArray
{

    public DoubleArray()
    {
        array = new double[256];
    }

    public void reset()
    {
        pos = 0;
    }

    public void add(double value)
    {
        int newLen = pos + 1;
        // Growth happens on the add that would exceed capacity: the 257th add copies 256 values
        // into a new 512-slot array.
        if(array.length < newLen)
        {
            double newArray[] = new double[array.length * 2];
            System.arraycopy(array, 0, newArray, 0, array.length);
            array = newArray;
        }
        array[pos++] = value;
    }

    public double get(int idx)
    {
        return array[idx];
    }

    private static final int DIM = 256;
    private int pos;
    private double array[];
}
