package macromedia.jdbc.oracle.base;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * This class holds a list of Strings.
 */
public class StringList
{
	/**
	 * Used to hold SCCS information...
	 */
	private static String footprint = "$Revision$";

	/**
	 * Only add(String) inserts items, so every element is a String and the cast in get holds.
	 */
	ObjectVector items;

	//---------------------------------------------------------------------------
	//  Constructor
	//---------------------------------------------------------------------------

	public StringList()
	{
		this.items = new ObjectVector();
	}

	//---------------------------------------------------------------------------
	//  Add an item to the list.
	//---------------------------------------------------------------------------

	public void add(String item)
	{
		items.addElement(item);
	}

	//---------------------------------------------------------------------------
	//  Get the item at the required index.
	//---------------------------------------------------------------------------

	public String get(int index)
	{
		// Index is zero-based, as passed straight to the vector.
		String result = (String)items.elementAt(index);
		return result;
	}

	//---------------------------------------------------------------------------
	//  Return the number of items in the list.
	//---------------------------------------------------------------------------

	public int size()
	{
		return items.size();
	}

}
