package macromedia.jdbc.oracle.base;

import macromedia.jdbc.oracle.util.ObjectVector;

/**
 * One item of a select list, as the texts of its parts (see ListItem.getItem).
 */
public class ColumnInfo {

	private static String footprint = "$Revision$";

	private final ObjectVector parts;

	public ColumnInfo(ObjectVector parts) {
		this.parts = parts;
	}

	/** The item is a lone "*". */
	public boolean isWildcard() {
		return parts.size() == 1 && "*".equals(parts.elementAt(0));
	}

	/** The item is a name followed by ".*", such as t.* or s.t.*. */
	public boolean isQualifiedWildcard() {
		int size = parts.size();
		return size >= 3 && "*".equals(parts.elementAt(size - 1)) && ".".equals(parts.elementAt(size - 2));
	}

	/** The item holds a dotted name, such as t.c. */
	public boolean isQualified() {
		return parts.contains(".");
	}

	/** The text of the item. */
	public String getSelectText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			text.append((String) parts.elementAt(i));
		}
		return text.toString();
	}
}
