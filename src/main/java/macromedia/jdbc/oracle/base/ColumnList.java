package macromedia.jdbc.oracle.base;

/**
 *	Used to return metadata information for columns of result sets
 */

public class ColumnList {

	//	Used to log changes to this java file.
	private static String footprint =
		"$Revision$";

	macromedia.jdbc.oracle.util.ObjectVector list = new macromedia.jdbc.oracle.util.ObjectVector();

	public void addColumn(ColumnDescriptor2 c) {
		// Columns keep their insertion order, and ColumnMetaDataResultSet returns them as rows in
		// that order.
		list.addElement(c);
	}

	public ColumnDescriptor2 getColumn(int index) {
		// The index is 0-based.
		return (ColumnDescriptor2)list.elementAt(index);
	}

	public int getColumnCount() {
		return list.size();
	}

}
