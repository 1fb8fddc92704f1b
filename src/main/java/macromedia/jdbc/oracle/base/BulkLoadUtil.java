package macromedia.jdbc.oracle.base;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.Date;

/**
 * Reads the connectjdbc.properties resource for the application key, bulk load row limit,
 * keep-alive flag and evaluation or term expiration. It decides whether a connection is licensed.
 */
public final class BulkLoadUtil {

    private static String footprint = "$Revision$";

    /**
     * Used whenever no valid limit can be read from the properties file.
     */
    static final long ROW_LIMIT_DEFAULT = 10000;

    private static final String PROPERTIES_FILE_NAME = "connectjdbc.properties";

    private static final String BULK_LOAD_KEY_NAME = "BulkLoadRowLimit";
    
    private static final String APP_KEY_NAME = "applicationKey";

    private static final String KEEP_ALIVE_KEY_NAME = "keepAliveSQLKey";
 
    /**
     * The first non-empty module.core.status value. In this class it is set once and never
     * re-read.
     */
    protected static String moduleCoreStatus = null;

    /**
     * Cache for Bulk Load Limit value.
     */
    private static long bulkLoadRowLimitCache = 0L;

    /**
     * <p>Checks the driver license and its term.
     * <p>Returns false if the driver is licensed or unlocked by an application key; true otherwise
     */  
    public static boolean checkConnection(BaseConnection connection) throws SQLException {
    	int i = 1;
    	String driverName = connection.driverName;
    
        boolean connFromPool = true;
        
        try { 
            // A decrypted application key of "open" skips the license class and returns false.
            connFromPool = !"open".equals(readApplicationKey(connection));
            if (connFromPool) {
                // Class name derived from the driver name, e.g. "Oracle" gives
                // "macromedia.jdbc.oracle.OracleLicense".
                Class lic = Class.forName("macromedia.jdbc." + driverName.toLowerCase() + "." + driverName + "License");
                BaseLicense licObj = (BaseLicense) lic.newInstance();
                
                connection.cpuCheck = licObj.doCPUCheck();
                if(licObj.doLicenseTermCheck()) {
                	long term = connection.licenseInfo.getExpiration();
                	// -2 means the term expiration must be read from the properties file.
                	if(term == -2) {
						term = readTermExpiration(connection, driverName);
                	}
                    applyTermExpiration(connection, driverName,term); 
                }
                return false;
            }
        }
        catch(ClassNotFoundException e) {
            // Without a license class the evaluation status and application keys decide.
            connFromPool = checkApplicationKey(connection, driverName);
        }
        catch (InstantiationException ex) 
        {
			throw connection.exceptions.translate(ex);
		} catch (IllegalAccessException ex) 
		{
			throw connection.exceptions.translate(ex);
		}
        
       return connFromPool;
    }

    /**
     * Evaluation status comes first: 0 marks the connection as evaluation, 1 throws 6044. After
     * that the class, system-property and connection-option keys are tried in turn. Returns true
     * when none unlocks.
     */
    private static boolean checkApplicationKey(BaseConnection connection, String driverName) throws SQLException {

    	boolean connFromPool = true;
    	int evalStatus = getEvalStatus(driverName, connection);
        if(evalStatus == 0)
        {
        	connection.evaluation = true;
        	return false;
        }
        else if(evalStatus == 1)
        	throw connection.exceptions.createByCode(6044);
        if(BulkLoadUtil.checkClassKey())
        {
        	connection.unlockedByKey=true;
        	return false;
        }
        else if(BulkLoadUtil.checkSystemPropKey())
        {
        	connection.unlockedByKey=true;
        	return false;
        }
        else if( BulkLoadUtil.checkConnectionOptKey(connection))
		{
        	connection.unlockedByKey=true;
        	return false;
		}
        
        return connFromPool;
    }
    /**
     * <p>Returns true if the string key matches an application key in
     * the connectjdbc.properties file; returns false otherwise
     */
    static boolean unlock(String key) {
        ResourceProperties res = new ResourceProperties();
        String appKey = res.getProperty(PROPERTIES_FILE_NAME , APP_KEY_NAME);

        if (appKey != null) {
            // The stored key's "sp:" or "connopt:" prefix is added to the caller's bare key before
            // comparing. A null key never matches.
            if (appKey.startsWith("sp:")) {
                if (key != null) {
                    key = "sp:" + key;
                }
            } else if( appKey.startsWith("connopt:")) {
            	if( key != null) {
            		key = "connopt:" + key;
            	}
            }

            return appKey.equals(key);
        }

        return false;
    }

    static boolean isKeepAliveSqlEnabled() {
        ResourceProperties res = new ResourceProperties();
        String propertyValue = res.getProperty(PROPERTIES_FILE_NAME , KEEP_ALIVE_KEY_NAME);

        // Only the exact value "1" enables keep-alive SQL.
        return "1".equals(propertyValue);
    }

    public static long getBulkLoadRowLimit() {
        // 0 means not yet read, so a limit read as 0 is read again on every call.
        if (bulkLoadRowLimitCache == 0L) {

            bulkLoadRowLimitCache = readBulkLoadRowLimit();
        }

        return bulkLoadRowLimitCache;
    }

    public static boolean isBulkLoadUnlimited() {
    	// -1 is the value that means no row limit.
    	return getBulkLoadRowLimit() == -1;
    }

    /**
     * The time, in milliseconds, a loader records as its start.
     */
    static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * <p>Returns true when the connection runs as an evaluation whose bulk load row limit still
     * applies; such a connection may not load when privileges are checked.
     */
    static boolean isRestricted(BaseConnection connection) {
        return connection.evaluation && !isBulkLoadUnlimited();
    }

    /**
     * <p>Returns false when the bulk load row limit read from the properties resource is 0, that
     * is, no row may be loaded.
     */
    static boolean isLoadAllowed() {
        return getBulkLoadRowLimit() != 0;
    }

    /**
     * <p>The options an export is written with: the data file and its XML configuration file.
     */
    static int getExportOptions() {
        return ExportWriter.OPTION_WRITE_CONFIG;
    }

    private static long readBulkLoadRowLimit() {
    	long bulkLoadRowLimit = ROW_LIMIT_DEFAULT;
    	AesCipher aesCipher = new AesCipher();
    	ResourceProperties res = new ResourceProperties();
    	// The property name is stored encrypted and looked up by its encrypted form. Any failure
    	// along the way falls back to the default.
    	String aesString = aesCipher.encrypt(BulkLoadUtil.BULK_LOAD_KEY_NAME);
    	if (aesString == null) { return bulkLoadRowLimit; };
    	String encryptedLimit = null;
		try {
    		encryptedLimit = res.getProperty(PROPERTIES_FILE_NAME ,aesString);
		}
		catch (Exception ex) { /* default will be used */ }
    	if (encryptedLimit == null) { return bulkLoadRowLimit; };
    	String limit = aesCipher.decrypt(encryptedLimit);

    	if (limit == null) { return bulkLoadRowLimit; };
    	try {
    		bulkLoadRowLimit = Long.parseLong(limit);
    	}
    	catch (Exception ex) { /* default will be used */ }

        return bulkLoadRowLimit;

    }    

    /**
     * Returns 0 while an evaluation runs, 1 once it has expired, and 2 when no evaluation
     * expiration exists. A non-numeric stored value throws NumberFormatException.
     */
    private static int getEvalStatus(String driverName,
    		BaseConnection connection) 
    {
        int evalStatus = 0;
        Date expDate   = null;
        long term = connection.licenseInfo.getExpiration();

        if( term == -2)
        {
            String key = driverName.toLowerCase() + ".eval.expiration";
            ResourceProperties res = new ResourceProperties();
            String value = res.getProperty(PROPERTIES_FILE_NAME , key);

            if(value != null)
                expDate = new Date(Long.parseLong(value));
            else
                evalStatus = 2;
        }else{
        	expDate = new Date(term);
        }

        // Get current date
        if (expDate != null)
        {
		    Date currDate = new Date();

		    //If current date is after expiration then return driver expired
		    if(currDate.after(expDate))
		        evalStatus = 1;
        }
        return evalStatus;
    } 

    /*
     * Returns true if the application key has the form "class:<name>" and the named
     * class can be loaded, either directly or through the context class loader.
     */
    private static boolean checkClassKey()
    {
    	// break leaves this block and falls through to return false.
    	real_check: {
            String prefix = "class:";
            ResourceProperties res = new ResourceProperties();
            String appKey = res.getProperty(PROPERTIES_FILE_NAME , APP_KEY_NAME);
            // Case-insensitive prefix test; 6 is the length of "class:".
            if (appKey == null || !appKey.regionMatches(true, 0, prefix, 0, 6))
               break real_check;
            
            String clsName = appKey.substring(6);
            //check if the class present
            try{ 
            	Class exists = Class.forName(clsName);
         	    return true;
            }catch (ClassNotFoundException e) {
              ClassLoader classLoader =  Thread.currentThread().getContextClassLoader(); 
              try {            	  
            	  Class exists = classLoader.loadClass(clsName);                   
                  return true;
              }catch (ClassNotFoundException e1) {
           	    // If it could not be found return false                    	  
            	return false;
              }                	
         	}
   	      }
  	      return false;
    }
    /**
     * <p>Checks the System Property module.core.status if the application key starts with "sp:".
     * <p>If the property is set to a non-empty value, it is cached and the key "sp:" + <value> is checked against
     * the applicationKey in the Properties file.
     */
    protected static boolean checkSystemPropKey() 
    {
    	ResourceProperties res = new ResourceProperties();
    	final String appKey = res.getProperty(PROPERTIES_FILE_NAME , APP_KEY_NAME);
    	
    	if (appKey != null && appKey.regionMatches(true, 0, "sp:", 0, 3))
    	{
    		// Now, use a PrivilegedAction to check the system properties here.
    		PrivilegedAction<Boolean> doGetProps = new PrivilegedAction<Boolean>() 
    		{
    			public Boolean run()
    			{   		
    				boolean isEqual = false;
    				
    				if (moduleCoreStatus != null)
    				{
    					isEqual = ("sp:" + moduleCoreStatus).equals(appKey);
    					if (isEqual)
    					{
    						return Boolean.TRUE;
    					}
    				}
    				else
    				{
    					// The first value is cached and the property is overwritten with
    					// "running". The recursive call then compares the cached value.
    					String msgValue = System.getProperty("module.core.status");
    					if (msgValue != null && msgValue.length() > 0)
    					{
    						moduleCoreStatus = msgValue;		
    						System.setProperty("module.core.status" , "running");							 
    						return BulkLoadUtil.checkSystemPropKey();
    					}								
    				}
    				return Boolean.FALSE;
    			}
    		};

    		try 
    		{
    			// Any failure, including a denied privilege, counts as not unlocked.
    			return AccessController.doPrivileged(doGetProps).booleanValue();
    		} 
    		catch (Throwable ignoreex) 
    		{
    		}				
    	}
    	return false;
    }
    
 
    protected static boolean checkConnectionOptKey(BaseConnection connection)
    {
    	boolean unlocked = false;
    	
    	String applicationKey = connection.connectProps.getValue("applicationKey");
    	
    	if( applicationKey != null)
    	{
    		// The option must be quoted, e.g. "'abc'" compares "abc". At least 3 characters leaves
    		// one inside the quotes.
    		if( applicationKey.length() >= 3 && (applicationKey.charAt(0) == '\'')   &&
    				                             (applicationKey.charAt(applicationKey.length() -1 ) == '\'') )
    		{
    		String app_key = applicationKey.substring(1, applicationKey.length() - 1);
    	
    		ResourceProperties res = new ResourceProperties();
    		String key = res.getProperty(PROPERTIES_FILE_NAME , APP_KEY_NAME);
    		
    		return ("connopt:" + app_key).equals(key);
    		}
    	}
    	
    	return unlocked;
    }
    
    private static String readApplicationKey(BaseConnection connection) throws SQLException
	{
		String licensekey = null;
		ResourceProperties res = new ResourceProperties();
		// Without the properties resource the key is null, which never equals "open".
		if (res.hasResource(BulkLoadUtil.PROPERTIES_FILE_NAME))
		{
			AesCipher aesCipher = new AesCipher();
			String aesString = aesCipher.encrypt(BulkLoadUtil.APP_KEY_NAME);		
			try
			{
				String tmpString = res.getProperty(PROPERTIES_FILE_NAME , aesString);
				
				if(tmpString != null)
					licensekey = aesCipher.decrypt(tmpString);
				
			}catch( Exception ex) {}
		}		
		return licensekey;
	}
    /**
	 * Returns the term expiry date contained in the properties file
	 * @param connection,driverName
	 * @return exipry date
	 * @throws SQLException
	 */
    private static long readTermExpiration(BaseConnection connection, String driverName) throws SQLException
	{
		// Every missing resource, entry or unparsable value becomes error 6199.
		long ed = -1;
		String term = driverName.toLowerCase() + ".term.expiration";
		ResourceProperties res = new ResourceProperties(); 
		if( !res.hasResource(PROPERTIES_FILE_NAME))
			throw connection.exceptions.createByCode(6199);
		AesCipher aesCipher = new AesCipher();
					String aesString = aesCipher.encrypt(term);		
					String tmpString = null;
					try
					{
						tmpString = res.getProperty(PROPERTIES_FILE_NAME , aesString);
					}
		catch (Exception ex) 
		{ 
			throw connection.exceptions.createByCode(6199); 
		}
		if(tmpString == null)
			throw connection.exceptions.createByCode(6199);
		
		String expStr = null;
		expStr = aesCipher.decrypt(tmpString);
    
	    //Set the expiration date
	    try
	    {
			ed = Long.parseLong(expStr) ; 
	    }
	    catch(Exception ex)
	    {
			throw connection.exceptions.createByCode(6199); 
	    }
	    
	    return  ed;
    }
	
	/**
	 * Checks to see if the term has expired or not
	 * @param connection
	 * @param driverName
	 * @param expiration
	 * @throws SQLException
	 */
	private static void applyTermExpiration(BaseConnection connection, String driverName, long expiration) throws SQLException
	{
		// 0 means no term. A past date throws 6197; otherwise the expiration is recorded on the
		// connection.
		if(expiration != 0) {
			Date dt = new Date(expiration); 	
			if (new Date().after(dt)) {
				throw connection.exceptions.createByCode(6197);
			}
			else {
				connection.termExpiration = expiration;
				connection.hasTermExpiration = true;
			}    		 
		}
	}
}
