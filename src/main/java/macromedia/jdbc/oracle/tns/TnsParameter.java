/*
 * Splits one NAME=value clause of a TNS descriptor into a name and a list of values, and offers
 * case-insensitive tests on them. Nested clauses are kept as raw strings, so each value can be
 * passed to a new TnsParameter for the next level down.
 */
package macromedia.jdbc.oracle.tns;

import java.util.ArrayList;

public class TnsParameter
{
	private static String footprint = "$Revision$";


	TnsParameter(String inputString)
	{
		// The input must contain '='. With none, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		final int equalsIndex = inputString.indexOf('=');

		name = inputString.substring(0, equalsIndex).trim();

		final String value = inputString.substring(equalsIndex + 1).trim();

		if (value.equals("") || value.charAt(0) != '(')
		{
			values.add(value);
		}

		else
		{

			// Each depth-1 parenthesized group becomes one value, and text at depth 0 between
			// groups is dropped. For (B=1)(C=(D=2)), the ')' at index 4 closes depth 1 and stores
			// B=1. The inner pair only moves depth between 1 and 2, so the second value is
			// C=(D=2).
			int depth = 0;
			int valueStart = 0;

			for (int index = 0; index < value.length(); index += 1)
			{
				switch (value.charAt(index))
				{
				case '(':
					++depth;
					if (depth == 1)
					{
						valueStart = index + 1;
					}
					break;

				case ')':
					--depth;
					if (depth == 0)
					{
						final String newValue = value.substring
							(valueStart, index).trim();
						values.add(newValue);
					}
					break;
				} 
			} 
		} 
	} 


	public boolean matchesName(final String matchString)
	{
		return (name.equalsIgnoreCase(matchString));
	}


	public String getName()
	{
		return (name);
	}


	public void setName(String theName)
	{
		name = theName;
	}


	
	public ArrayList getValues()
	{
		return (values);
	}


	public String getValue()
	{
		final String value = (String)values.get(0);
		return (value);
	}


	public boolean isTrue()
	{
		final String value = (String)values.get(0);
		return (value.equalsIgnoreCase("ON") ||
			value.equalsIgnoreCase("YES") ||
			value.equalsIgnoreCase("TRUE"));
	}


	public boolean matchesValue(final String matchString)
	{
		return (((String)values.get(0)).equalsIgnoreCase(matchString));
	}


	static String stripParentheses(final String inputValue)
	{
		String returnValue = inputValue.trim();
		final int valueLength = returnValue.length();
		if (valueLength > 1 &&
			returnValue.charAt(0) == '(' &&
			returnValue.charAt(valueLength-1) == ')')
		{
			returnValue = returnValue.substring (1, valueLength-1);
		}
		return (returnValue);
	}


	String		name		= null;

	ArrayList	values		= new ArrayList();
}
