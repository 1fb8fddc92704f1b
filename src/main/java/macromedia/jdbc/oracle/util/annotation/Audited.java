package macromedia.jdbc.oracle.util.annotation;

import java.lang.annotation.Documented;

/**
 * Marks code that has been audited: who audited it, when, and the finding it was checked for.
 */
@Documented
public @interface Audited
{
	String auditor();

	String date();

	String finding();
}
