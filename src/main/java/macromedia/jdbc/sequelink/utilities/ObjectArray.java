package macromedia.jdbc.sequelink.utilities;

/**
 * Growable Object list. It starts at 256 slots and doubles when full.
 */
public class ObjectArray
{

    public ObjectArray()
    {
        array = new Object[256];
    }

    public void add(Object value)
    {
        int newLen = pos + 1;
        if(array.length < newLen)
        {
            Object newArray[] = new Object[array.length * 2];
            System.arraycopy(array, 0, newArray, 0, array.length);
            array = newArray;
        }
        array[pos++] = value;
    }

    protected int pos;
    protected Object array[];
}
