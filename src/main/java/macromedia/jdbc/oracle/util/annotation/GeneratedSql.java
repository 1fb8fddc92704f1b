package macromedia.jdbc.oracle.util.annotation;

import java.lang.annotation.Documented;

/**
 * Marks code that generates SQL text. Only the date is required; the other elements record who
 * wrote, changed or reviewed it and the reference it was filed under.
 */
@Documented
public @interface GeneratedSql
{
	String date();

	String author() default "";

	String reviewer() default "";

	String createdBy() default "";

	String modifiedBy() default "";

	String tag() default "";

	String ref() default "";

	String category() default "";
}
