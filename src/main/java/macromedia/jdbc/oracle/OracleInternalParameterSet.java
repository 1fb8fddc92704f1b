package macromedia.jdbc.oracle;

/**
 * A basic internal list designed specifically for holding
 * {@link OracleInternalParameter} instances. Instances are reused
 * after a reset.
 *
 */
public class OracleInternalParameterSet {

    // Ensures that this class's source file version is maintained
    // in the executable image (.o/.obj module) by storing a string
    // that can be obtained by the what or ident commands.
    private static String footprint = "$Revision$";

    /**
     * {@link OracleInternalParameter} Array to hold parameter values.
     */
    public OracleInternalParameter[] parameters = null;

    /**
     * Number of parameters currently in use.
     */
    private int count;

    /**
     * The number of parameters the we add to max size when growing. 
     */
    static final int GROWTH_STEP = 5;

    /** Reset parameters to 0 */
    public void reset() {
        // Instances stay in the array for reuse; only the in-use count is cleared.
        OracleInternalParameter ip;
        for (int i = 0; i < count; i++) {
            ip = parameters[i];
            // Close any open input streams.
            if (ip.streamValue != null) {
                try {
                    // Close errors are ignored so that every remaining stream is still closed.
                    ip.streamValue.release();
                } catch (Exception ignore) {}
                ip.streamValue = null;
            }
        }
        count = 0;
    }

    /**
     * Acquires an InternalParameter instance. This instance should only
     * be accessed as long as the parameter set is not reset.
     */
    public OracleInternalParameter acquire() {
        OracleInternalParameter parameter;
        if (parameters == null) {
            parameters = new OracleInternalParameter[GROWTH_STEP];
            parameter = new OracleInternalParameter();
        }
        else if (count >= parameters.length) {
            // The array grows by GROWTH_STEP slots, for example from 5 to 10.
            grow();
            parameter = new OracleInternalParameter();
        }
        else {
            // The reused instance keeps its other fields from the previous use until configure
            // sets them.
            parameter = parameters[count];
            if (parameter == null) {
                parameter = new OracleInternalParameter();
            }
            else  {// Reset value from previous use.
                parameter.lobValue = null;
                parameter.stringValue = null;
                parameter.isNull = false;
            }
        }
        parameters[count++] = parameter;
        return parameter;
    }

    /**
     * 
     * @return true if there are no parameters
     *          else false (parameters have at least one object)
     */
    public boolean isEmpty() 
    {
        if((parameters == null) || count == 0)
	{
	    return true;
	}
        return false;
    }

    /**
     * Grow the parameters array. Add GROWTH_STEP more spaces.
     */
    public void grow() 
	{
	    if(parameters == null)
	    {
	        parameters = new OracleInternalParameter[GROWTH_STEP];
	    }
	    else 
	    {
		//need to grow the array size
		OracleInternalParameter[] toCopy = new OracleInternalParameter[count + GROWTH_STEP];

		// Only the first count entries are copied, and acquire calls this only when the array is
		// full.
		for(int i=0; i< count; i++)
		{         
		    toCopy[i] = parameters[i];
		}
		parameters = toCopy;
	    }
	}

    /**
     * @return number of parameters in use, 0 if there is no array
     */
    public int size() 
	{
	    return (parameters == null) ? 0 : count;
	}
}
