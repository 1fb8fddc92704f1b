package macromedia.jdbc.oracle.util.annotation;

import java.lang.annotation.Documented;

/**
 * Marks code that has passed a security review: the reviewer, the date and the finding reviewed.
 */
@Documented
public @interface SecurityReview
{
	String reviewer();

	String reviewDate();

	String finding();
}
