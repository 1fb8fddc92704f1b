/*
 * Appends strings through the inherited list. When a value equals the previous non-null entry, the
 * earlier String instance is stored instead, so runs of equal strings share one object.
 */
package macromedia.jdbc.sequelink.utilities;

public class RepeatedStringArray extends ObjectArray
{

    public RepeatedStringArray()
    {
    }

    public void add(String value)
    {
        if(pos == 0)
        {
            super.add(value);
            return;
        }
        if(value == null)
        {
            super.add(value);
            return;
        }
        String last = (String)array[pos - 1];
        if(last == null)
        {
            super.add(value);
            return;
        }
        // For example, adding "x" and then a second, distinct "x" stores the first reference
        // twice.
        if(last.equals(value))
            value = last;
        super.add(value);
    }
}
