package macromedia.jdbc.oracle.util.annotation;

import java.lang.annotation.Documented;

/**
 * Marks code that runs SQL text it did not build from constants and that was checked for SQL
 * injection: the date, the user who checked it and the issue it was checked under.
 */
@Documented
public @interface SQLInjection
{
	String date();

	String user();

	String issue();
}
