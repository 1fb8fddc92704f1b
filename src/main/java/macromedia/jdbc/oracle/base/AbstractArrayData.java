package macromedia.jdbc.oracle.base;

/**
 * Represents an array of variable types
 * 
 */
public abstract class AbstractArrayData extends BaseData
{

	/**
	 * Return the elements of this array
	 */
	public abstract Object [] getValues();

	/**
	 * Get the number of elements of the array
	 * 
	 * @return int the number of elements
	 */
	public abstract int getCount();

	/**
	 * Get the capacity of the array
	 */
	public abstract int getCapacity();

	/**
	 * Clean up this array
	 */
	public abstract void free();

}
