package macromedia.jdbc.oracle.tns;

import java.util.ArrayList;

/**
 * Parses, stores, and writes out DESCRIPTION information.
 */
public class Description
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** The value for FAILOVER.  Defaults to true. */
    private boolean failover = true;

    /** The value for LOAD_BALANCE. */
    private boolean loadBalance = false;

    /** The value for SOURCE_ROUTE.  Defaults to false. */
    private boolean sourceRoute = false;

    /** The value for SDU.  Defaults to 16K (16*1024) bytes. */
    private int sdu = 16*1024;

    /** The collection of addresses that are valid to use when forming the connect descriptor. */
    private ArrayList addresses = new ArrayList();

    /** The connect data used with this description, or null if not set. */
    private ConnectData connectData;

    /** The type of service requested for this description. */
    private String typeOfService;

    /**
     * Constructs DESCRIPTION information from a TnsParameter.
     *
     * @param p The parameter containing DESCRIPTION data.
     */
    Description (TnsParameter p)
    {
        // Get all the values.
        ArrayList al = p.getValues();
        int len = al.size();

        // Parse out each value
        for (int i=0;i<len;i++) {
	        // ADDRESS and ADDRESS_LIST entries share one list in file order, so elements are
	        // either Address or AddressList.
	        TnsParameter x = new TnsParameter((String)al.get(i));

	    	// Go through each parameter we could have
	    	if (x.matchesName("ADDRESS"))
	    	{
                // The ADDRESS has the form
		        // (ADDRESS=...)
		        Address a = new Address(x);
		        addresses.add(a);
	    	}
	        else if (x.matchesName("CONNECT_DATA"))
	        {
                // The CONNECT_DATA has the form
		        // (CONNECT_DATA=...)
                connectData = new ConnectData(x);
	        }
	        else if (x.matchesName("ADDRESS_LIST"))
	        {
                // The ADDRESS_LIST has the form
		        // (ADDRESS_LIST=...)
		        AddressList a = new AddressList(x);
		        addresses.add(a);
	    	}
	    	else if (x.matchesName("FAILOVER"))
	    	{
                // The FAILOVER has the form
		        // (FAILOVER=(ON | OFF))
                failover = x.isTrue();
	    	}
	    	else if (x.matchesName("LOAD_BALANCE"))
	    	{
                // The LOAD_BALANCE has the form
		        // (LOAD_BALANCE=(ON | OFF))
                loadBalance = x.isTrue();
	    	}
	    	else if (x.matchesName("SOURCE_ROUTE"))
	    	{
                // The SOURCE_ROUTE has the form
                // (SOURCE_ROUTE=(ON | OFF))
                sourceRoute = x.isTrue();
	    	}
            else if (x.matchesName("SDU") )
            {
                // The SDU has the form
                // (SDU=#size#)
                // Check valid bounds before setting.
                try
                {
                    // A non-numeric SDU is caught and ignored, keeping 16384.
                    int tmp = Integer.parseInt(x.getValue());
                    // Values outside 512 to 2097152 bytes are ignored rather than clamped. For
                    // example, 256 leaves the SDU at 16384.
                    if (tmp >= 512 && tmp <= 2097152)
                        sdu = tmp;
                }
                catch (Exception e)
                {
                    // Ignore and leave default value.
                }
            }
            else if (x.matchesName("TYPE_OF_SERVICE"))
            {
                // The TYPE_OF_SERVICE has the form
                // (TYPE_OF_SERVICE=transactions)
                typeOfService = x.getValue();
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
     * @return the connect data
     */
    public ConnectData getConnectData ()
    {
        return connectData;
    }

    /**
     * @return the SDU to use for this description.
     */
    public int getSDU ()
    {
        return sdu;
    }

    /**
     * @return the type of service to use for this description.
     */
    public String getTypeOfService ()
    {
        return typeOfService;
    }

    /**
     * Finds the first TCP address used in this description,
     * or null if one does not exist.  This does not find addresses
     * using IPC or NMP.
     *
     * @return the first TCP address, or null if no TCP address was found.
     */
    public Address getFirstTcpAddress ()
    {
        // The search is depth-first in list order, with the same rules as
        // AddressList.getFirstTcpAddress.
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
     * Expands this description into the given ArrayList of ConnectDescriptor objects.  It must be given a
     * connect index, starting at zero, for each connection request.  The index is used to control load-balancing
     * between address elements/groups whereby x mod lists_size entry is chosen as the starting point.  This list
     * of connect descriptors must be attempted in the order given.
     *
     * @param  index   the current connection attempt number (starting at zero), used for data source load balancing.
     * @param  results the output list of connect descriptors.  New descriptors are appended to it.
     * @param  prefix  the prefix to include with each connect descriptor.
     */
    void addDescriptors (int index, ArrayList results, String prefix)
    {
	    // Put in the initial description label
        StringBuilder header = new StringBuilder (prefix);
        // The header never closes DESCRIPTION. ConnectDescriptor.toConnectString adds that
        // parenthesis after the connect data and CID.
        header.append("(DESCRIPTION=");

	    // Put out the failover and load_balance, if needed.
	    if (!failover)
            header.append("(FAILOVER=off)");

	    if (loadBalance)
            header.append ("(LOAD_BALANCE=on)");

	    int len = addresses.size();

        // With source routing, the first entry is the hop actually connected to and the rest are
        // chained after it. The addresses list must not be empty.
        if (sourceRoute) {
	    
            header.append("(SOURCE_ROUTE=YES)");

	        // origSize shows whether expanding the first entry appended descriptors of its own.
	        int origSize = results.size();
	
	        // Write out the first entry of ADDRESS information.
	        Object x = addresses.get(0);
	        // first stays null if a nested first list holds no TCP or TCPS address.
	        Address first = null;
	        StringBuilder firstSuffix = new StringBuilder();

            if (x instanceof Address) {
                // Single address entry
                Address a = (Address)x;
                header.append(a);
                first = a;
            } else {
                // Address_list entry
                AddressList a = (AddressList)x;
                first = a.getFirstTcpAddress();
                // A source-routed nested list is written whole. Otherwise it is expanded into its
                // own descriptors using this header.
                if (a.getSourceRoute())
                    header.append(a);
                else 
                    a.addDescriptors(index, connectData, sdu, results, header.toString());
            }

    	    // Entries after the first are concatenated in order into one suffix.
    	    for (int j=1;j<len;j++) {
    	        firstSuffix.append(addresses.get(j));
    	    }
    	    
            // If the first address added multiple entries, append 
            // the remaining addresses to them all
            if (origSize == results.size()) {
                // The first entry produced no descriptors, so a single descriptor carries the
                // header plus every remaining entry.
                header.append(firstSuffix);
                results.add(new ConnectDescriptor(first,connectData,sdu,header.toString()));
            } else {
                // Each descriptor from the expanded first list gets the same suffix after its
                // closed ADDRESS_LIST.
                for (int j=origSize;j<results.size();j++) {
                    ConnectDescriptor cd = (ConnectDescriptor)results.get(j);
                    cd.appendPrefix(firstSuffix.toString());
                }
            }

            return;
        }

	    // We basically just cycle through all the address instances and
	    // write them using the header above
        int n = 0;
        int indexAdjustment = 0;

        if (loadBalance) {
            // For example, with 4 entries and index 6, the start is 6 % 4 = 2, giving the order 2,
            // 3, 0, 1. The same index is passed down so nested lists rotate too.
            n = index % len;
        }

        do {
            Object x = addresses.get(n);
	        // When failover is off, the loop stops after the first entry that appended anything. A
	        // nested list may append several descriptors or none.
	        int origSize = results.size();
        
            // Address list or single address
            if (x instanceof AddressList)
            {
                AddressList a = (AddressList)x;
                a.addDescriptors(index,connectData,sdu,results,header.toString());
            }
            else {
                Address a = (Address)x;
                if (a.getProtocol() == Address.PROTOCOL_TCP || a.getProtocol() == Address.PROTOCOL_TCPS) {
                    // No ")" follows the address here, because this header opened no ADDRESS_LIST.
                    results.add(new ConnectDescriptor(a,connectData,sdu,header.toString() + a));
                }
            }

	    // Check whether failover was added before stopping.
	    if (!failover && origSize != results.size())
	        break;

            n++;
            if (n == len)
                n = 0;

            indexAdjustment++;
        } while (indexAdjustment < len);
    }
}
