package macromedia.jdbc.oracle.base;

/**
 * Holds the dotted parts of a name, dots included as separate entries, so "s.t" is three parts and
 * "c.s.t" is five.
 */
public final class QualifiedName {

    private static String footprint = "$Revision$";

	// This vector contains the parts of the qualified name,
	// including the dots.

	macromedia.jdbc.oracle.util.ObjectVector parts;

	// Keep count of the number of dots

	private int dotCount;

	// The string representation of the qualified name

	String fullName;

	public QualifiedName() {
		// Initialize

		parts = new macromedia.jdbc.oracle.util.ObjectVector();
		dotCount = 0;
		fullName = "";
	}

	void addPart(String part) {

		if (part.equalsIgnoreCase(".")) {
			dotCount++;
		}

		parts.add(part);
	}

	void setFullName(String name) {
		fullName = name;
	}

	public String getFullName() {
		return fullName;
	}

	public String getCatalog() {
		// Four or more parts are taken to include a catalog at index 0.
		if (parts.size() >= 4)
			return (String) parts.elementAt(0);
		return "";
	}

	public String getSchema() {
		int partCount = parts.size();

		// Five parts: catalog.schema.obj
		// Three parts: schema.obj

		if (partCount == 5)
			return (String) parts.elementAt(2);
		else if (partCount == 3)
			return (String) parts.elementAt(0);
		return "";
	}

	/**
	 * The last part is the object name; the case is changed only when identifierCase is 1.
	 */
	public String getIdentifier(BaseConnection conn) {
		// The object name is the last part

		String result = (String) parts.elementAt(parts.size() - 1);

		// Adjust the case of the identifier when the connection asks for it

		if (conn.identifierCase == 1) {
			result = normalizeCase(result, conn);
			if (result == null)
				return null;
		}
		return result;
	}

	static String normalizeCase(String s, BaseConnection conn) {
		if (s == null)
			return s;

		// Quotes are stripped only when the string is longer than two characters, so an empty
		// quoted name "" is left as it is.
		boolean enclosedInQuotes = s.length() > 2 &&
								s.charAt(0) == '"' && s.charAt(s.length()-1) == '"';
		// if the string is enclosed in quotes then strip them and apply the case used for quoted identifiers,
		// otherwise apply the case used for unquoted identifiers
		boolean[] isCaseSensitive = conn.getIdentifierCaseFlags();
		if (enclosedInQuotes) {
			s = s.substring(1,s.length()-1);
			if (isCaseSensitive[1])   // quoted identifiers use lowercase
				s = s.toLowerCase();
			else if (isCaseSensitive[3]) // quoted identifiers use uppercase
				s = s.toUpperCase();
		} else {
			if (isCaseSensitive[0])     // unquoted identifiers use lowercase
				s = s.toLowerCase();
			else if (isCaseSensitive[2]) // unquoted identifiers use uppercase
				s = s.toUpperCase();
		}  
		return s;
	}

	String joinParts() {
		int partCount = parts.size();
		// The part count is only the initial buffer capacity; the buffer grows as needed.
		StringBuilder toReturn = new StringBuilder(parts.size());
		for (int i = 0; i < partCount; ++i)
			toReturn.append((String) parts.elementAt(i));
		return toReturn.toString();
	}
}
