/*
 * Parses a TNS connect descriptor string into one top-level entry and later gathers connection
 * addresses from it. parse hands the text to TnsParameter, whose name picks the entry type:
 * DESCRIPTION_LIST becomes a DescriptionList, DESCRIPTION becomes a Description, and any other
 * name leaves the list empty. collectAddresses walks the stored entries and appends their
 * descriptors to the caller's list.
 */
package macromedia.jdbc.oracle.tns;

import java.sql.SQLException;
import java.util.ArrayList;

import macromedia.jdbc.oracle.base.BaseExceptions;

public class TnsDescriptorList
{
	private static String footprint = "$Revision$";


	public static TnsDescriptorList parse(String inputString)
	{
		TnsParameter descriptorListParam = new TnsParameter(inputString);
		return new TnsDescriptorList(descriptorListParam);
	}


	TnsDescriptorList(TnsParameter descriptorListParam)
	{
		if (descriptorListParam.matchesName("DESCRIPTION_LIST"))
		{
			DescriptionList list = new DescriptionList(descriptorListParam);
			descriptions.add(list);
		}

		else if (descriptorListParam.matchesName("DESCRIPTION"))
		{
			Description description = new Description(descriptorListParam);
			descriptions.add(description);
		}
	}


	public void collectAddresses
		(
		final int				streamId,
		final ArrayList			addresses,
		final String			connectId,
		final BaseExceptions	exceptions
		)
		throws SQLException
	{
		for (int i=0; i < descriptions.size(); ++i)
		{
			Object obj = descriptions.get(i);
			if (obj instanceof DescriptionList)
			{
				DescriptionList list = (DescriptionList)obj;
				if (list.isInvalid())
				{
					throw exceptions.createWithState(10497,"08001");
				}

				list.addDescriptors(streamId, addresses, "");
			}

			else
			{
				Description description = (Description)obj;
				description.addDescriptors(streamId, addresses, "");
			}
		}
		// The check looks at the whole list, so entries the caller passed in also count. With
		// nothing gathered and nothing passed in, it fails with code 10423 naming connectId.
		if (addresses.isEmpty())
		{
			throw exceptions.createWithMessage (10423, new String []
				{ connectId }, "08001");
		}
	}


	private ArrayList		descriptions		= new ArrayList();

}
