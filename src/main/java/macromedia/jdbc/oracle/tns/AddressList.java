package macromedia.jdbc.oracle.tns;

import java.util.ArrayList;

/**
 * Parses, stores, and writes out ADDRESS_LIST information.
 */
public class AddressList
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** The value for FAILOVER. */
    private boolean failover = true;

    /** The value for LOAD_BALANCE. */
    private boolean loadBalance = false;

    /** The value for SOURCE_ROUTE.  */
    private boolean sourceRoute = false;

    /** The collection of addresses in this list.  This will contain Address elements. */
    private ArrayList addresses = new ArrayList();

    /**
     * Constructs an address list from a parameter.
     *
     * @param p the parameter containing this address.
     */
    AddressList (TnsParameter p)
    {
        // Get all the values.
        ArrayList al = p.getValues();
        int len = al.size();

        // Parse out each value
        for (int i=0;i<len;i++) {
	    // Only ADDRESS entries become list elements. FAILOVER, LOAD_BALANCE and SOURCE_ROUTE set
	    // flags, and other names are ignored.
	    TnsParameter x = new TnsParameter((String)al.get(i));

	    if (x.matchesName("ADDRESS"))
	    {
		// The ADDRESS has the form
		// (ADDRESS=...)
                Address a = new Address(x);
		addresses.add(a);
	    }
	    else if (x.matchesName("FAILOVER"))
	    {
		// The FAILOVER has the form
		// (FAILOVER=[ON | OFF])
                failover = x.isTrue();
	    }
	    else if (x.matchesName("LOAD_BALANCE"))
	    {
		// The LOAD_BALANCE has the form
		// (LOAD_BALANCE=[ON | OFF])
                loadBalance = x.isTrue();
	    }
	    else if (x.matchesName("SOURCE_ROUTE"))
	    {
		// The SOURCE_ROUTE has the form
		// (SOURCE_ROUTE=[ON | OFF])
                sourceRoute = x.isTrue();
	    }
        }
    }

    /**
     * @return whether failover is enabled.
     */
    public boolean getFailover ()
    {
        return failover;
    }

    /**
     * @return whether load-balancing is enabled.
     */
    public boolean getLoadBalance ()
    {
        return loadBalance;
    }

    /**
     * @return the list of addresses.
     */
    public ArrayList getAddresses ()
    {
        return addresses;
    }

    /**
     * @return whether source routing should be used.
     */
    public boolean getSourceRoute ()
    {
        return sourceRoute;
    }

    /**
     * Helper method to find the first TCP address specified in
     * this address list.  If the list contains embedded address
     * lists, then they are checked recursively.
     *
     * @return the first TCP address, or null and none was found.
     */
    Address getFirstTcpAddress ()
    {
        // The search is depth-first in list order, so a nested list is searched fully before any
        // later sibling. The first TCP or TCPS address wins.
        int alen = addresses.size();
        for (int j=0;j<alen;j++) {
            Object x = addresses.get(j);

            if (x instanceof AddressList)
            {
                Address ret = ((AddressList)x).getFirstTcpAddress();
                if (ret != null)
                    return ret;
            }
            else
            {
                Address a = (Address)x;
                if (a.getProtocol() == Address.PROTOCOL_TCP || a.getProtocol() == Address.PROTOCOL_TCPS)
                    return a;
            }
        }

        return null;
    }

    /**
     * Expands this address list into the given ArrayList of ConnectDescriptor objects.  It must be given a
     * connect index, starting at zero, for each connection request.  The index is used to control load-balancing
     * between address elements/groups whereby x mod lists_size entry is chosen as the starting point.  This list
     * of connect descriptors must be attempted in the order given.
     *
     * @param  index   the current connection attempt number (starting at zero), used for data source load balancing.
     * @param  connectData the connect data used for this list.
     * @param  sdu     the SDU to use for this list.
     * @param  results the output list of connect descriptors.  New descriptors are appended to it.
     * @param  prefix  the prefix to include with each connect descriptor.
     */
    void addDescriptors (int index, ConnectData connectData, int sdu, ArrayList results, String prefix)
    {
        // The header is built once and shared by every descriptor this call appends.
        int len = addresses.size();
        StringBuilder header = new StringBuilder (prefix);

        // First write out the header ADDRESS_LIST information
        header.append("(ADDRESS_LIST=");

        // Options are written only when they differ from the defaults, which are failover on and
        // load balancing off.
        if (!failover)
            header.append("(FAILOVER=off)");

        if (loadBalance)
            header.append ("(LOAD_BALANCE=on)");

        // With source routing the whole list becomes one descriptor holding every address in
        // order. The first address is the one connected to, so the list must not be empty or
        // get(0) throws.
        if (sourceRoute)
        {
            // Add the header once for all addresses listed.
            header.append ("(SOURCE_ROUTE=YES)");

	        // Get the first address.
            // Then write out the whole list of ADDRESS information.
	        Address first = (Address)addresses.get(0);
            for (int j=0;j<len;j++)
            {
                header.append(addresses.get(j));
            }

            // Close the address list.
            header.append(")");

            // The single descriptor carries the complete, closed ADDRESS_LIST. No per-address
            // rotation or failover applies.
            results.add(new ConnectDescriptor(first,connectData,sdu,header.toString()));

            return;
        }

        // We basically just cycle through all the address instances and
	    // write them using the header above
        int n = 0;
        // indexAdjustment counts visits, so each address is considered once, starting at n and
        // wrapping to 0.
        int indexAdjustment = 0;

        if (loadBalance) {
            // For example, with 3 addresses and index 4, the start is 4 % 3 = 1, giving the order
            // 1, 2, 0.
            n = index % addresses.size ();
        }

        do
        {
            Object x = addresses.get(n);
	        // origSize lets the loop stop when failover is off, but only after an address that
	        // actually added a descriptor. Non-TCP addresses add nothing, so the next one is
	        // tried.
	        int origSize = results.size();

            Address a = (Address)x;
            if (a.getProtocol() == Address.PROTOCOL_TCP || a.getProtocol() == Address.PROTOCOL_TCPS) {
                // The trailing ")" closes this ADDRESS_LIST. DESCRIPTION is closed later by
                // ConnectDescriptor.toConnectString.
                results.add(new ConnectDescriptor(a,connectData,sdu,header.toString() + a + ")"));
            }

	    // Check whether failover was added before stopping.
	    if (!failover && origSize != results.size())
	        break;

            n++;
            if (n == addresses.size ())
                n = 0;

            indexAdjustment++;

        } while (indexAdjustment < addresses.size ());
    }

    /**
     * Converts this address list to a String that can be used in a TNS connect string.
     */
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();

        sb.append("(ADDRESS_LIST=");

        if (sourceRoute)
            sb.append ("(SOURCE_ROUTE=YES)");

        if (!failover)
            sb.append("(FAILOVER=off)");

        if (loadBalance)
            sb.append ("(LOAD_BALANCE=on)");

        // Write out the ADDRESS information
        int len = (addresses==null)? 0 : addresses.size();
        for (int j=0;j<len;j++)
        {
            // Non-TCP addresses contribute empty strings here.
            sb.append(addresses.get(j).toString());
        }

        sb.append(")");

        return sb.toString();
    }
}
