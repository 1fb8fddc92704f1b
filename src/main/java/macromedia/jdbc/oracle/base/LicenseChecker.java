/*
 * Enforces a CPU-count and product-version license, plus a term expiration, for one driver
 * connection. It reads a license properties source (the bundled ddjdbc.lic resource or a
 * ddjdbc.lic file) and a writable state file, ddjdbc.dat, both located in the constructor next to
 * the driver jar or class folder. checkLicense decodes the licensed CPU count and version and
 * returns quietly when they cover this machine; otherwise it starts or continues a grace period
 * whose start and last-warning times are kept in the dat properties, warning on connect and
 * throwing once the period ends. checkLicenseTerm does the same against the connection's term
 * expiration under separate keys, and checkTrialExpiry limits evaluation drivers to 15 days from
 * first recorded use. All checks compare against currentDate, fixed at construction, and both
 * warning methods save the dat file before adding their warning.
 */
package macromedia.jdbc.oracle.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import macromedia.jdbc.oracle.util.JvmVersionUtil;
import macromedia.jdbc.oracle.util.OracleException;
import macromedia.jdbc.oracle.util.PropertyResource;

public class LicenseChecker
{
      
    private static String footprint = "$Revision$";

    /**
     * Version the license must carry; checkLicense compares the decoded ProductVersion value to
     * it, and a mismatch rules out the quiet return even when the CPU count is covered.
     */
    private static final long PRODUCT_VERSION = 600;

    /**
     * Suffix of the dat-file key holding an evaluation driver's first-use time, giving keys of the
     * form <driver>.febod.
     */
    private static final String EVAL_SUFFIX = "febod";

    // Fields for checking the cpu count and version.
    long cpuKeyFactor = 270815413524L;
    /**
     * Together with cpuKeyFactor this decodes the CPU count and version values: a stored value is
     * valid only if its remainder modulo cpuKeyModulus is an exact multiple of cpuKeyFactor.
     */
    long cpuKeyModulus = 2708154135240077L;
    /**
     * Processor count of this JVM, set by checkLicense; the license passes only when it does not
     * exceed cpuCountLic.
     */
    int detectedCpus = 0;
    long cpuCountLic = 0;
    /**
     * A day and an hour in milliseconds (86,400,000 and 3,600,000); both products fit in int
     * before widening to long.
     */
    long dayMillis = 1000 * 60 * 60 * 24;
    long hourMillis = 1000 * 60 * 60;

    /**
     * Paths of ddjdbc.lic and ddjdbc.dat in the directory that holds the driver jar or class,
     * derived once in the constructor.
     */
    public String licFilePath = null;
    public String datFilePath = null;
    /**
     * Moment of construction; every expiry and warning comparison in this instance uses it, so
     * repeated checks on one instance see the same time.
     */
    Date currentDate = null;

    BaseConnection connection = null;
    String driverName = null;
    /**
     * End of the CPU grace period and of the term grace period; each is set before its emit method
     * runs, which subtracts currentDate from it to get the days left.
     */
    Date whineEndDate = null;
    Date termEndDate = null;

    /**
     * Created empty in the constructor; the file loaders add into these same objects rather than
     * building new ones.
     */
    protected Properties licProps = null;
    protected Properties datProps = null;

    /**
     * A flag used for diagnostics.
     */
    boolean diagnose = false;
    /**
     * Cleared in the constructor when no ddjdbc.lic resource sits beside this class; it decides
     * whether loadLicenseProps reads that resource or the file at licFilePath.
     */
    boolean useResourceLicense = true;

    /**
     * Text collected while diagnose is set; it becomes the argument of the 6136 exception.
     */
    StringBuilder diagnosticLog = new StringBuilder();

    /**
     * Gets the path of the jdbc driver to search for the license file.
     *
     * @param connection The connection
     * @exception java.sql.SQLException 
     */
    public LicenseChecker(BaseConnection connection) throws java.sql.SQLException
    {
        String osName = "";

        // Any value of the diagnose_lic system property, even an empty one, turns on diagnostics.
        if (System.getProperty("diagnose_lic") != null)
            diagnose = true;
 	
		// Looks up ddjdbc.lic relative to this package inside a privileged action; a null URL
		// means there is no bundled license.
		final class locationurlaction implements java.security.PrivilegedExceptionAction
		{
		    URL getLocationUrl () {
		      return getClass().getResource("ddjdbc.lic");
		    }

		    public Object run() throws Exception {
		    	return getLocationUrl();
		    }
		  }
		
		URL locationUrl = null;
		try {
			locationUrl = (URL)java.security.AccessController.
							doPrivileged(new locationurlaction());
		} catch (java.security.PrivilegedActionException ex) {
			throw connection.getExceptions().translate(ex.getException());
		}

        if (locationUrl == null){
        	useResourceLicense = false;
        }
		
        URL anchorLoc = null;
		try {
			// Finds the URL of LicenseChecker.class itself, which anchors where the driver was
			// loaded from, for example
			// jar:file:/opt/lib/driver.jar!/macromedia/jdbc/oracle/base/LicenseChecker.class.
			final class AnchorUrlAction implements java.security.PrivilegedExceptionAction
			{
			    URL getAnchorUrl () {
			      return getClass ().getResource (LicenseChecker.class.getSimpleName () + ".class");
			    }

			    public Object run() throws Exception {
			    	return getAnchorUrl();
			    }
			  }
			
			anchorLoc = (URL) java.security.AccessController.
							doPrivileged(new AnchorUrlAction()); 					
		} catch (java.security.PrivilegedActionException ex) {
			throw connection.getExceptions().translate(ex.getException());
		}
		
        if (diagnose)
        {
            diagnosticLog.append("location URL: " + locationUrl + "\n");
            diagnosticLog.append("anchorLoc URL: " + anchorLoc + "\n");
        }

        // Without the anchor URL no file paths can be derived, so construction fails; in diagnose
        // mode the collected log is thrown instead of the 1028 error with state 08000.
        if (anchorLoc == null)
        {
            if (diagnose)
            {
                String[] arr = {diagnosticLog.toString()};
                throw connection.getExceptions().createWithArgs(6136, arr);
            }
            throw connection.getExceptions().translateWithState(new OracleException(1028,
                "ddjdbc.lic"), "08000");
        }
        
        // Locate the directory that holds the driver jar or class
        int indexOfEncodedPath = anchorLoc.getPath().indexOf("!");
        // A "!" means the class came from a jar: getPath then returns something like
        // file:/opt/lib/driver.jar!/macromedia/..., and the part before "!" names the jar file.
        if (indexOfEncodedPath != -1)
        {
            String strippedPath =  anchorLoc.getPath().substring(0, indexOfEncodedPath); // strip out the trailing resource
            
            // Falls back to a backslash when there is no forward slash, so jarName ends up as the
            // bare file name, such as driver.jar.
            int lastSlash = strippedPath.lastIndexOf('/');
            if( lastSlash == -1)
            	lastSlash = strippedPath.lastIndexOf('\\');
            
            String jarName = strippedPath.substring(lastSlash+1); // get just the jar name and strip out the leading part

            osName =  getOsName();
            if (osName.indexOf("windows") != -1)
            {
                // On Windows the path looks like file:/C:/lib/driver.jar!/..., so skipping 6
                // characters drops "file:/" and leaves C:/lib/, to which the file name is
                // appended.
                licFilePath = anchorLoc.getPath().substring(6, anchorLoc.getPath().lastIndexOf(jarName)) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(6, anchorLoc.getPath().lastIndexOf(jarName)) + "ddjdbc.dat";
            }
            else
            {
                // Elsewhere, skipping 5 characters drops only "file:" and keeps the leading slash,
                // so file:/opt/lib/driver.jar!/... gives /opt/lib/ddjdbc.lic.
                licFilePath = anchorLoc.getPath().substring(5, anchorLoc.getPath().lastIndexOf(jarName)) + "ddjdbc.lic";            
                datFilePath = anchorLoc.getPath().substring(5, anchorLoc.getPath().lastIndexOf(jarName)) + "ddjdbc.dat";            
            }
        }
        else
        {
            // The class came from a directory, with a path like
            // /C:/classes/macromedia/jdbc/oracle/base/LicenseChecker.class, so the files are
            // looked for in that same package directory.
            osName = getOsName();
            if (osName.indexOf("windows") != -1)
            {
                // Windows drops the leading slash, turning /C:/classes/.../base/ into
                // C:/classes/.../base/.
                licFilePath = anchorLoc.getPath().substring(1, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(1, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.dat";
            }
            else
            {
                licFilePath = anchorLoc.getPath().substring(0, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.lic";
                datFilePath = anchorLoc.getPath().substring(0, anchorLoc.getPath().lastIndexOf("/") + 1) + "ddjdbc.dat";
            }
        }

        if( diagnose)
        {
            diagnosticLog.append ("licFileLoc: " + licFilePath + "\n");
            diagnosticLog.append ("datFileLoc: " + datFilePath + "\n");
        }
        currentDate = new Date();
        // The connection supplies the exception factory, warning handler, driver name, evaluation
        // flag and term expiration that every later check uses.
        this.connection = connection;
        licProps = new Properties();
        datProps = new Properties();
    }


    
    /**
     * Reads os.name in a privileged action and lowercases it, so the constructor's "windows" test
     * matches names such as "Windows Server".
     */
    private String getOsName() throws SQLException {
        final PrivilegedExceptionAction<String> doGetProps =
        	      new PrivilegedExceptionAction<String>() {
        	        public String run() {
        	        
        	        	String os = System.getProperty("os.name");
        	        	return os.toLowerCase();
        	        }
        	      };

        String osName = "";
        try {
        	osName = (String) AccessController.doPrivileged(doGetProps);        	
        	
        } catch (PrivilegedActionException ex) {
			throw connection.getExceptions().translate(ex.getException());
        }
		return osName;
    }

    
    /**
     * Returns the bundled resource's properties when one exists; otherwise it loads licFilePath
     * into licProps, where a missing or unreadable file is ignored and simply leaves keys absent.
     */
    public Properties loadLicenseProps() throws SQLException
    {
        if (useResourceLicense){
			try {
				licProps = new PropertyResource(getClass(), "ddjdbc.lic").getProperties();
			} catch (OracleException ex) {
				throw connection.getExceptions().translate(ex);
			}
        } else {
            // read the lic file in a privileged block
            final class LicPropAction implements java.security.PrivilegedExceptionAction {
              public Properties loadLicFileProps () {
                try {
                  licProps.load (new FileInputStream (licFilePath));
                } catch (IOException e) {
                  // an unreadable file leaves the properties unchanged
                }    
                
                return licProps;
              }

              public Object run() throws Exception {
            	  return loadLicFileProps();
              }
            }
            
            try
            {
                licProps = (Properties) AccessController.doPrivileged(
                    new LicPropAction());
            } catch (PrivilegedActionException ex) {
    			throw connection.getExceptions().translate(ex.getException());
            }
        }

        return licProps;
    }

    /**
     * Loads ddjdbc.dat into the existing datProps; an IOException is swallowed, so on a first run
     * the returned properties just lack the warning keys, and repeated loads add to earlier
     * values.
     */
    public Properties loadDatProps() throws SQLException
    {
        // read the dat file in a privileged block
        final class DatPropAction implements java.security.PrivilegedExceptionAction {
          public Properties loadDatFileProps () {
            try {
              datProps.load (new FileInputStream (datFilePath));
            } catch (IOException e) {
              // an unreadable file leaves the properties unchanged
            }
            return datProps;
          }

          public Object run() throws Exception {
        	  return loadDatFileProps();
          }
        }
        
        try
        {
            datProps = (Properties) AccessController.doPrivileged(
                new DatPropAction());
        } catch (PrivilegedActionException ex) {
            throw connection.getExceptions().translate(ex.getException());
        }
        return datProps;
    }

    /**
     * Writes datProps to datFilePath; write errors are ignored, so an unwritable directory leaves
     * the new warning times unsaved and the next connection sees the old ones.
     */
    public void storeDatProps() throws SQLException {
        // write the dat file in a privileged block
        final class StorePropAction implements java.security.PrivilegedExceptionAction {
          public Properties storeDatFileProps () {
            try {
              datProps.store (new FileOutputStream (datFilePath), null);
            } catch (IOException e) {
              // a failed write is ignored
            }
            return datProps;
          }

          public Object run() throws Exception {
        	  return storeDatFileProps();
          }
        }
        
        try
        {
           datProps = (Properties) AccessController.doPrivileged(new StorePropAction());
        } catch (PrivilegedActionException ex) {
            throw connection.getExceptions().translate(ex.getException());
        }
    }

    public String getLicFilePath()
    {
        return licFilePath;
    }

    public String getDatFilePath()
    {
        return datFilePath;
    }

    /**
     * True only when the file did not exist and was created now; an existing file or any exception
     * gives false.
     */
    public boolean tryCreateFile(String fileName)
    {
        File f = new File (fileName);
        try {
            return f.createNewFile ();
        }
        catch (Exception e){
        }
        return false;
    }

    public void checkLicense() throws SQLException
    {
        // availableProcessors is used only when the JVM reports version 1.4 or later; older JVMs
        // count as one CPU.
        if (JvmVersionUtil.getJavaVersion() >= 1.4)
        {
            detectedCpus = java.lang.Runtime.getRuntime().availableProcessors();
        }
        else
        {
            detectedCpus = 1;
        }
   
        driverName = connection.getDriverName().toLowerCase();

        licProps = loadLicenseProps ();

        // The CPU count is stored under the lowercased driver name and the version under
        // ProductVersion.
        String encryptedCpuCountString = licProps.getProperty(driverName);
        String encryptedVersionString   = licProps.getProperty("ProductVersion");

        if (diagnose)
        {
            diagnosticLog.append ("detectedCPUs: " + detectedCpus + "\n");
            diagnosticLog.append ("driverName: " + driverName + "\n");
            diagnosticLog.append ("encryptedCPUCountString: " + encryptedCpuCountString + "\n");
		    diagnosticLog.append ("encryptedVersionString: " + encryptedVersionString + "\n");
	    }

        // Try to get the cpu count from the resource bundle if the file-based
        // one is missing.
        if (licProps == null || encryptedCpuCountString == null || encryptedVersionString == null)
        {
            // When either value is missing, only the CPU count gets a second lookup in the
            // ddjdbc.lic resource bundle; the version stays as found.
            try
            {
				ResourceProperties res = new ResourceProperties();
				encryptedCpuCountString = res.getProperty ("ddjdbc.lic", driverName);
            }
            catch (Exception e)
            {
            }
            
            if (encryptedCpuCountString == null)
            {
                // If the count is still missing and the license file can neither be created nor
                // found, the check ends with warning 6116 naming the path instead of failing the
                // connection.
                if (!tryCreateFile (licFilePath) && !new File(licFilePath).exists())
                {
                    // if the lic file is missing or unreadable, this should only be a warning.
                    String arr[] = {getLicFilePath ()};
                    connection.getWarningHandler().addWarning(6116, arr);
					System.out.println(connection.getWarningHandler().getFirstWarning().getMessage());
					System.err.println(connection.getWarningHandler().getFirstWarning().getMessage());
                    return;
                }
                licProps = loadLicenseProps ();
            }
        }


        cpuCountLic = 0;
        long productVersion = 0;

        // a valid value is a multiple of cpuKeyFactor modulo cpuKeyModulus
        if (encryptedCpuCountString != null)
        {
			// Example: a stored 3 * cpuKeyFactor is below cpuKeyModulus, divides to 3 CPUs with
			// remainder 0 and passes, while one more leaves remainder 1 and the count drops to 0.
			// A non-numeric value makes new Long throw NumberFormatException out of this method.
			long encryptedCPUCount = new Long(encryptedCpuCountString).longValue();
			long decryptedCPUCount = encryptedCPUCount % cpuKeyModulus;
			cpuCountLic = decryptedCPUCount / cpuKeyFactor;
			long isCPUCountEncyClientro = decryptedCPUCount % cpuKeyFactor;
			if (isCPUCountEncyClientro != 0)
			{
				cpuCountLic = 0; 
			}
        }
		else
		{
			cpuCountLic = 0;
		}
        

	    if (encryptedVersionString != null)
	    {
			// The version decodes the same way; for a match with PRODUCT_VERSION it must reduce to
			// 600 * cpuKeyFactor.
			long encryptedProductVersion = new Long(encryptedVersionString).longValue();
			long decryptedProductVersion = encryptedProductVersion % cpuKeyModulus;
			productVersion = decryptedProductVersion / cpuKeyFactor;
			long isProductVersionEncyClientro = decryptedProductVersion % cpuKeyFactor;
			if (isProductVersionEncyClientro != 0)
			{
				productVersion = 0; 
			}
	    }

        if (diagnose)
        {
            diagnosticLog.append ("cpuCountLic: " + cpuCountLic + "\n");
            diagnosticLog.append ("productVersion: " + productVersion + "\n");
            diagnosticLog.append ("PRODUCTVERSION: " + PRODUCT_VERSION + "\n");
        }

        // Validate the cpu count.
        if (detectedCpus <= cpuCountLic && productVersion == PRODUCT_VERSION )
        {       	
            // The license covers this machine, so ddjdbc.dat is neither read nor written.
            return;
        } else {
            // first load the datFile
            datProps = loadDatProps ();

            if (datProps == null)
            {
                if (!tryCreateFile (datFilePath))
                {
                    // if the dat file is missing or unreadable, this should only be a warning.
                    String arr[] = {getDatFilePath ()};
                    connection.getWarningHandler().addWarning(6116, arr);
					System.out.println(connection.getWarningHandler().getFirstWarning().getMessage());
					System.err.println(connection.getWarningHandler().getFirstWarning().getMessage());
                    return;
                }
                datProps = loadLicenseProps ();
            }

            // check the whine duration, store in datProps
            String whineDateBeginKey = driverName.toLowerCase() + ".wdbgn";
            String dateOfLastWhineKey = driverName.toLowerCase() + ".dlw";
            String whineDurationKey = driverName.toLowerCase() + ".wdur";

            // Grace state is kept as epoch milliseconds under <driver>.wdbgn (start) and
            // <driver>.dlw (last warning), with an optional <driver>.wdur for the length in
            // milliseconds.
            String whineDateBeginString = datProps.getProperty(whineDateBeginKey);
            String dateOfLastWhineString = datProps.getProperty(dateOfLastWhineKey);
            String whineDurationString = datProps.getProperty(whineDurationKey);
            // The default length is 15 days (1,296,000,000 ms), which whineDurationDays reports as
            // 15; a .wdur entry overrides it.
            long whineDuration = dayMillis * 15;
            if( whineDurationString != null)
                whineDuration = Long.parseLong (whineDurationString);

            String whineDurationDays = String.valueOf (whineDuration / 1000 / 60 / 60 / 24);

            if (diagnose)
            {
                diagnosticLog.append ("whineDateBeginString: " + whineDateBeginString + "\n");
                diagnosticLog.append ("dateOfLastWhineString: " + dateOfLastWhineString + "\n");
                diagnosticLog.append ("whineDurationString: " + whineDurationString + "\n");
                diagnosticLog.append ("whineDuration: " + whineDuration + "\n");
                diagnosticLog.append ("whineDurationDays: " + whineDurationDays + "\n");

                diagnosticLog.append ("currentDate: " + currentDate.toString () + "\n");
            }

            // test if we are out of the grace period, or if we need to store 
            // the current date in the props file (first-time)
            if (whineDateBeginString != null && dateOfLastWhineString != null)
            {

                // Both the start and the last-warning times must exist to continue a grace period;
                // a start on day 0 with the 15-day default ends on day 15.
                whineEndDate = new Date (Long.parseLong (whineDateBeginString) + whineDuration);

                if (diagnose)
                {
                    diagnosticLog.append ("endWhineDate: " +
                                          whineEndDate.toString () + "\n");
                }
                
                // Past the end the connection fails: with 6136 in diagnose mode, 6135 when the
                // version differs, otherwise 6114 carrying licensed CPUs, detected CPUs and grace
                // days.
                if (currentDate.after (whineEndDate))
                {
                    if (diagnose)
                    {
                        String arr[] = {diagnosticLog.toString ()};
                        throw  connection.getExceptions().createWithArgs (6136, arr);
                    }
                    
                    String arr1[] = { String.valueOf (productVersion),
    						  "DriverVer:" + String.valueOf (PRODUCT_VERSION) } ;
    						  
                    if (productVersion != PRODUCT_VERSION)
                    {
                        throw  connection.getExceptions().createWithArgs (6135, arr1);
                    }

                    String arr[] = {
                                   String.valueOf (cpuCountLic),
                                   String.valueOf (detectedCpus),
                                   whineDurationDays};

                    // We've run out of our grace period...
                    throw connection.getExceptions().createWithArgs(6114, arr);
                } else {

                    // Warnings come hourly in the last 5 days (from day 10 in the 15-day example),
                    // or all along when no CPU count was decoded; otherwise at most daily, both
                    // measured from the recorded last warning.
                    Date startWhineTwoDate = new Date (whineEndDate.getTime() - 5 * dayMillis);

                    if (diagnose)
                    {
                        diagnosticLog.append ("hourlyWhineDate: " +
                                              startWhineTwoDate + "\n");
                    }

                    if ((currentDate.after (startWhineTwoDate) || cpuCountLic == 0) && 
                          currentDate.after(new Date (Long.parseLong (dateOfLastWhineString) + hourMillis)))
                    {
                        emitWhineWarning ();
                    }
                    else
                    {
                        // outside the hourly warning period, warn at most once a day
                        if (currentDate.after(new Date (Long.parseLong (dateOfLastWhineString) + dayMillis)))
                        {
                            emitWhineWarning ();
                        }
                    }                    
                }
            }
            else
            {
                // just store the current date

                datProps.setProperty (driverName + ".wdbgn",
                                      String.valueOf (currentDate.getTime ()));
                // First connection in a grace period: the start is recorded and the end computed
                // from now; the warning below then records the last-warning time and saves both.
                whineEndDate = new Date (currentDate.getTime () + whineDuration);

                // we are going to emit the first warning right after when the driver is connected.
                emitWhineWarning ();
            }
        }
    }

    // For an evaluation driver, throws if the driver was first used more than
    // 15 days ago; on first use the current date is recorded in the dat properties.

    public void checkTrialExpiry() throws SQLException
    {
        // Only evaluation connections are checked. driverName must already be set by checkLicense
        // or checkLicenseTerm, because this method reads it without assigning it.
        if (!connection.isEvaluation())
        {
            return;
        }
        
        // only for evaulation driver
        datProps = loadDatProps ();

        if (datProps == null)
        {
            if (!tryCreateFile (datFilePath))
            {
                String arr[] = {getDatFilePath ()};
                connection.getWarningHandler().addWarning(6116, arr);
				System.out.println(connection.getWarningHandler().getFirstWarning().getMessage());
				System.err.println(connection.getWarningHandler().getFirstWarning().getMessage());
                return;
            }
            datProps = loadLicenseProps ();
        }
        String febodKey = driverName.toLowerCase() + "." + EVAL_SUFFIX;
        String febodTimeString = datProps.getProperty (febodKey);
        // With a first-use time stored, the trial ends 15 days later; a start on day 0 fails with
        // 6171 from day 15 on.
        long trialDuration = dayMillis * 15;
        if( febodTimeString != null)
        {
            Date febodEndDate = new Date (Long.parseLong (febodTimeString) + trialDuration);
            if (currentDate.after (febodEndDate))
            {
                throw connection.getExceptions().createByCode(6171);
            }
        }
        else
        {
            // The first-use time is only put into datProps here, and it reaches the file when
            // storeDatProps next runs.
            datProps.setProperty(febodKey, String.valueOf (currentDate.getTime()));
                                  
        }
    }

    /**
     * Saves now as the last warning before adding the warning, so the throttling time is kept even
     * when diagnose mode throws right after.
     */
    private void emitWhineWarning() throws SQLException
    {
        datProps.setProperty (driverName + ".dlw",
                              String.valueOf (currentDate.getTime ()));

        // Store the properties before emitting the warning.
        storeDatProps ();

        // Days left are truncated, so 14.5 days remaining reports 14.
        String whineDurationDays = String.valueOf ((whineEndDate.getTime() - currentDate.getTime()) / 1000 / 60 / 60 / 24);

        String arr[] = {            String.valueOf (cpuCountLic),
                                    String.valueOf (detectedCpus),
                                    whineDurationDays};
        
        // Warning 6115 carries the licensed CPUs, detected CPUs and days left; the connection's
        // first warning is then printed to standard output and standard error.
        connection.getWarningHandler().addWarning(6115, arr); 
		System.out.println(connection.getWarningHandler().getFirstWarning().getMessage());
		System.err.println(connection.getWarningHandler().getFirstWarning().getMessage());
                                     
        if (diagnose)
        {
            String arr1[] = {diagnosticLog.toString ()};
            throw  connection.getExceptions().createWithArgs (6136, arr1);
        }
    }
    

	/**
	 * Checks driver expiration as per the term and acts accordingly.
	 * Within 30 days before the driver term expiration, the driver emits warnings.
	 * After the warning period, the driver will stop connecting and throw an exception.
	 */

    public void checkLicenseTerm () throws SQLException
    {
        // A term expiration of 0 means the connection has no term, so nothing is checked.
        if (connection.getTermExpiration() == 0L)
        {
            return;
        }
        // Warnings begin 30 days before the term expiration; with expiration on day 100,
        // connections after day 70 take this path.
        long whineDurationPeriod = dayMillis * 30; // 30 days whine duration
        Date checkTimeForEmitingWarning = new Date (connection.getTermExpiration() - whineDurationPeriod);
        if (currentDate.after (checkTimeForEmitingWarning))
        {
            driverName = connection.getDriverName().toLowerCase();
            datProps = loadDatProps ();
            
            if (datProps == null)
            {
                if (!tryCreateFile (datFilePath))
                {
                    // if the dat file is missing or unreadable, this should only be a warning.
                    String arr[] = {getDatFilePath ()};
                    connection.getWarningHandler().addWarning(6116, arr);
					System.out.println(connection.getWarningHandler().getFirstWarning().getMessage());
					System.err.println(connection.getWarningHandler().getFirstWarning().getMessage());
                    return;
                }
                datProps = loadDatProps ();
            }
            
            // check the whine duration, store in datProps
            String whineDateBeginKey = driverName.toLowerCase() + ".ltwdbgn";
            String dateOfLastWhineKey = driverName.toLowerCase() + ".ltdlw";
            String whineDurationKey = driverName.toLowerCase() + ".ltwdur";

            // The term has its own keys, <driver>.ltwdbgn, .ltdlw and optional .ltwdur, so it is
            // tracked apart from the CPU grace period.
            String whineDateBeginString = datProps.getProperty(whineDateBeginKey);
            String dateOfLastWhineString = datProps.getProperty(dateOfLastWhineKey);
            String whineDurationString = datProps.getProperty(whineDurationKey);
            long whineDuration = whineDurationPeriod;
            if( whineDurationString != null)
                whineDuration = Long.parseLong (whineDurationString);

            String whineDurationDays = String.valueOf (whineDuration / 1000 / 60 / 60 / 24);

            if (diagnose)
            {
                diagnosticLog.append ("whineDateBeginString: " + whineDateBeginString + "\n");
                diagnosticLog.append ("dateOfLastWhineString: " + dateOfLastWhineString + "\n");
                diagnosticLog.append ("whineDurationString: " + whineDurationString + "\n");
                diagnosticLog.append ("whineDuration: " + whineDuration + "\n");
                diagnosticLog.append ("whineDurationDays: " + whineDurationDays + "\n");

                diagnosticLog.append ("currentDate: " + currentDate.toString () + "\n");
            }

            // test if we are out of the grace period, or if we need to store
            // the current date in the props file (first-time)
            if (whineDateBeginString != null && dateOfLastWhineString != null)
            {
                // The end is counted from the first term warning, not from the expiration: a first
                // warning on day 70 with the 30-day default gives day 100, while a first warning
                // on day 80 gives day 110.
                termEndDate = new Date (Long.parseLong (whineDateBeginString) + whineDuration);

                if (diagnose)
                {
                    diagnosticLog.append ("endWhineDateForLicenseTerm: " + termEndDate.toString () + "\n");
                }

                // Past that end the connection fails with 6197, or with the diagnostic 6136 when
                // diagnose is set.
                if (currentDate.after (termEndDate))
                {
                    if (diagnose)
                    {
                        String arr[] = {diagnosticLog.toString ()};
                        throw  connection.getExceptions().createWithArgs (6136, arr);
                    }
                    
                    // We've run out of our grace period...
                    throw connection.getExceptions().createByCode(6197);
                } 
                else
                {
                    // Unlike the CPU check, hourly warnings here depend only on being within 5
                    // days of the end; before that, at most one warning a day.
                    Date startHourlyWhinings = new Date (termEndDate.getTime() - 5 * dayMillis);
                    if (diagnose)
                    {
                        diagnosticLog.append ("hourlyWhineDate: " +
                                              startHourlyWhinings + "\n");
                    }
                    
                    if ((currentDate.after (startHourlyWhinings)) && 
                        currentDate.after(new Date (Long.parseLong (dateOfLastWhineString) + hourMillis)))
                    {
                        emitTermWarning();
                    } 
                    else if (currentDate.after(new Date (Long.parseLong(dateOfLastWhineString) + dayMillis))) 
                    {
                        emitTermWarning();    
                    }
                }
            }
            else
            {
                // just store the current date
                datProps.setProperty (driverName + ".ltwdbgn",
                                      String.valueOf (currentDate.getTime ()));
                // First term warning: the start is recorded and the end computed from now;
                // emitTermWarning then saves both.
                termEndDate = new Date (currentDate.getTime () + whineDuration);
				// we are going to emit the first warning right after when the driver is connected.
                
                emitTermWarning();                	
            }
        }
    }
    
    /**
     * Saves .ltdlw before adding warning 6198, whose single argument is the whole number of days
     * left until termEndDate; diagnose mode then throws 6136.
     */
    private void emitTermWarning() throws SQLException
    {
        datProps.setProperty (driverName + ".ltdlw", String.valueOf (currentDate.getTime ()));

        // Store the properties before emitting the warning.
        storeDatProps ();

        String whineDurationDays = String.valueOf ((termEndDate.getTime() - currentDate.getTime()) / 1000 / 60 / 60 / 24);

        String arr[] = new String[1];
		arr[0] = whineDurationDays;
        
        connection.getWarningHandler().addWarning(6198, arr);        
		System.out.println(connection.getWarningHandler().getFirstWarning().getMessage());
		System.err.println(connection.getWarningHandler().getFirstWarning().getMessage());
                                     
        if (diagnose)
        {
            String arr1[] = {diagnosticLog.toString ()};
            throw  connection.getExceptions().createWithArgs (6136, arr1);
        }
    }

}
