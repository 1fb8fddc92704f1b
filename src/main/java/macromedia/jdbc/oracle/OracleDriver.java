/*
 * Registers a driver instance when the class is initialized, and runs as a command-line tool
 * through CommandLine. The UI entry points, GET, POST and OAuth enabling, all delegate to one
 * DriverConfig that getConfig builds lazily on first use. The class also reports its bundled
 * third-party components and the query a UI connection test runs.
 */
package macromedia.jdbc.oracle;

import com.ddtek.portal.api.Caller;
import com.ddtek.portal.api.ResponseAPI;

import macromedia.jdbc.oracle.base.BaseDriver;
import macromedia.jdbc.oracle.portal.impl.command.CommandLine;
import macromedia.jdbc.oracle.portal.impl.config.DriverConfig;

/**
 * This is the OracleDriver class.
 */

public class OracleDriver extends BaseDriver
{
    static
	{
    // This runs once, at class initialization, handing a fresh instance to the inherited register.
    register(new OracleDriver());		
	}

    public static void main(String[] args)
    {
        (new CommandLine(OracleDriver.class)).run(args);
    }
    
    //------------------
    // UI methods: test connection
    //------------------
    @Override
    public ResponseAPI executeGetForUI(String methodPath)
    {
      // A GET has no body, so null is passed where the POST path passes its bytes.
      return getConfig().handleRequest(methodPath, null);
    }

    @Override
    public ResponseAPI executePostForUI(String methodPath,
                                        byte[] body)
    {
      return getConfig().handleRequest(methodPath, body);
    }
    
    @Override
    public void enableOAuthForUI(final int expiredInMillisec)
    {
      getConfig().enableOAuth(expiredInMillisec);
    }

    private DriverConfig getConfig()
    {
        // Creation happens under this instance's lock, so concurrent first calls build only one
        // DriverConfig, shared by every UI method.
        synchronized (this)
        {
            if (config == null)
            {
                config = new DriverConfig(this, Caller.JDBC);
            }
        }
        return config;
    }
    

    /**
     * Returns the bundled third-party libraries as Maven coordinates.
     */    
      @Override
    public String[] getThirdPartyComponents(final Caller caller)
    {
        return new String[]
        {
          "gav://org.bouncycastle:bcprov-jdk18on:1.78",
          "gav://org.json:json:20231013"
        };
    }
    
    @Override
    public String getUITestConnectQuery()
    {
      // all_tables lists the tables the current user can access, so the test needs no rights on
      // any particular table.
      return "SELECT * FROM all_tables";
    }
    
    private DriverConfig config = null;
    
     
}
