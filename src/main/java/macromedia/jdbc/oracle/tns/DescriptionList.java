package macromedia.jdbc.oracle.tns;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Parses, stores, and writes out DESCRIPTION_LIST information.
 */
public class DescriptionList
{
    /** The revision keyword. */
    private static String footprint = "$Revision$";

    /** The value for FAILOVER. Defaults to true. */
    private boolean failover = true;

    /** The value for LOAD_BALANCE. Defaults to true. */
    private boolean loadBalance = true;

    /** The value for SOURCE_ROUTE. Defaults to false. */
    private boolean sourceRoute = false;

    /** The collection of descriptions used in this description list. */
    private ArrayList descriptions = new ArrayList();
    
    /**
     * Constructor used to promote a regular description to a description list.
     */
    DescriptionList(Description d) {
        // A promoted list keeps the defaults of failover on and load balancing on. With one
        // description, index % 1 is always 0.
        descriptions.add(d);
    }

    /**
     * Constructs DESCRIPTION_LIST information from a TnsParameter.
     *
     * @param p The parameter containing DESCRIPTION_LIST data.
     */
    DescriptionList (TnsParameter p)
    {
        // Get all the values.
        ArrayList al = p.getValues();
        int len = al.size();

        // Parse out each value
        for (int i=0;i<len;i++) {
	        // Only DESCRIPTION entries are kept. Flags set failover, load balancing and source
	        // routing, and other names are ignored.
	        TnsParameter x = new TnsParameter((String)al.get(i));

	        if (x.matchesName("DESCRIPTION")) {
                // The DESCRIPTION has the form
                // (DESCRIPTION=...)
                Description d = new Description(x);
                descriptions.add(d);
	        } else if (x.matchesName("FAILOVER")) {
                // The FAILOVER has the form
                // (FAILOVER=(ON | OFF))
                failover = x.isTrue();
	        } else if (x.matchesName("LOAD_BALANCE")) {
                // The LOAD_BALANCE has the form
                // (LOAD_BALANCE=(ON | OFF))
                loadBalance = x.isTrue();
            } else if (x.matchesName("SOURCE_ROUTE")) {
                // The SOURCE_ROUTE has the form
                // (SOURCE_ROUTE=(ON | OFF))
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
     * @return the list of descriptions.
     */
    public ArrayList getDescriptions ()
    {
        return descriptions;
    }

    /**
     * @return whether source routing should be used.
     */
    public boolean getSourceRoute ()
    {
        return sourceRoute;
    }

    /**
     * @return whether this list cannot be used: source routing, which addDescriptors does not
     *         support for a description list.
     */
    public boolean isInvalid ()
    {
        return sourceRoute;
    }

    /**
     * Expands this description list into the given ArrayList of ConnectDescriptor objects.  It must be given a
     * connect index, starting at zero, for each connection request.  The index is used to control load-balancing
     * between address elements whereby x mod lists_size entry is chosen as the starting point.  This list
     * of connect descriptors must be attempted in the order given.
     *
     * @param  index   the current connection attempt number (starting at zero), used for data source load balancing.
     * @param  results the output list of connect descriptors.  New descriptors are appended to it.
     * @param  prefix  the prefix to include with each connect descriptor.
     */
    public void addDescriptors (int index, ArrayList results, String prefix) throws SQLException
    {
        // Source routing is not supported for a description list; nothing is added.
        if (sourceRoute)
            return;

        // We basically just cycle through all the descriptions and put the
	    // results either from the single address or all addresses in the
	    // address list into the results list.

        int n = 0;
        int indexAdjustment = 0;

        if (loadBalance) {
            // For example, with 2 descriptions and index 3, the start is 3 % 2 = 1. Load balancing
            // defaults to on here, unlike in Description and AddressList.
            n = index % descriptions.size ();
        }

        do {

            Description lr = (Description)descriptions.get(n);
	        // When failover is off, iteration stops after the first description that yields any
	        // descriptor. Descriptions without TCP addresses are skipped over.
	        int origSize = results.size();

            // The prefix and index pass through unchanged. Each description builds its own
            // "(DESCRIPTION=" header and rotates its own entries.
            lr.addDescriptors(index, results, prefix);

	        // Check whether failover was added before stopping.
	        if (!failover && origSize != results.size())
	            break;

            n++;
            if (n == descriptions.size())
                n = 0;

            // Each description is visited at most once per call.
            indexAdjustment++;
        } while (indexAdjustment < descriptions.size ());
    }
}
