package macromedia.sequelink.auth;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import macromedia.sequelink.ssp.Message;

/**
 * Loads providers from properties auth.provider.1, auth.provider.2, ... and hands out handles for
 * requested mechanisms.
 */
public class MGSSFactory
{
    private Vector providers;

    public MGSSFactory(Properties props) throws SQLException
    {
        providers = new Vector();
        int providerNumber = 1;
        // Numbering must be contiguous: a gap stops the scan, so auth.provider.3 is ignored when
        // auth.provider.2 is absent.
        for(;;)
        {
            String key = "auth.provider."+providerNumber;
            String className = props.getProperty(key);
        
            // out of qualifying properties stop adding providers to vector
            if (className == null)
                break;

            Class providerClass = null;
            try {
                providerClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A class that cannot be found ends the scan quietly instead of failing; only
                // providers already loaded are kept.
                break;
            } catch (Exception e) {
                SQLException ee = Message.Gen.getSqlException(7830);
                ee.setNextException(new SQLException(e.toString(),"08001"));
                throw ee;
            }
            // Rejects classes that do not implement MGSSProvider; the interface class is looked up
            // once and cached in mgssProviderClass.
            if (!(((mgssProviderClass == null) ? (mgssProviderClass = classForName("macromedia.sequelink.auth.MGSSProvider")) : mgssProviderClass).isAssignableFrom(providerClass)))
            {
                    throw Message.Gen.getSqlException(7831, className);
            }
            MGSSProvider mgssProvider = null;
            try {
                // Needs a public no-argument constructor; any failure is wrapped with SQLState
                // 08001.
                mgssProvider = (MGSSProvider)providerClass.newInstance();
            } catch (Exception e) {
                SQLException ee = Message.Gen.getSqlException(7851);
                ee.setNextException(new SQLException(e.toString(),"08001"));
                throw ee;
            }
            providers.addElement(mgssProvider);

            ++providerNumber;
        }
        // At least one provider must load, or construction fails.
        if (providers.size()==0)
        {
            throw Message.Gen.getSqlException(7832);
        }
    }

    public synchronized MGSSHandle create(String mechType) throws MGSSException
    {
        // Providers are tried in property order, so the lowest-numbered provider that supports the
        // mechanism wins.
        for(Enumeration enumeration = providers.elements(); enumeration.hasMoreElements(); )
        {
            MGSSProvider mgssProvider = (MGSSProvider)enumeration.nextElement();
            if (mgssProvider.isMechSupported(mechType)) {
                // Mech supported by one of the providers. Return a handle for it.
                return (new MGSSHandle(mgssProvider, mechType));
            }
        }
        throw new MGSSException(MGSSException.BAD_MECH);
    }

    /**
     * Unlike the single-mechanism form, this returns null rather than throwing when nothing
     * matches.
     */
    public synchronized MGSSHandle create(String[] mechType) throws MGSSException
    {
        // loop thru list of providers till you find one that sports any one of the passed in mechs.
        // Default choice of mech will be first one thats supported by a single provider.
        for(Enumeration enumeration = providers.elements(); enumeration.hasMoreElements(); )
        {
            MGSSProvider mgssProvider = (MGSSProvider)enumeration.nextElement();
            // Provider order comes first, then caller order: the first supporting provider is used
            // with its first supported mechanism from the caller's list.
            if (mgssProvider.isMechSupported(mechType)) {
                // We have at least one mech (from the list passed in) supported by a single provider.
                // go pick out the first one ..
                int len = mechType.length;
                for (int i=0; i<len; i++) {
                    if(mgssProvider.isMechSupported(mechType[i])){
                        return (new MGSSHandle(mgssProvider, mechType[i]));
                    }
                }
            }
        }
        return null; // none of the passed in mechs are supported by our providers.
    }

    static Class classForName(String className)
    {
        try {
            try {
                Class  newInstanceClass = Class.forName(className);
                return newInstanceClass;
            } catch (ClassNotFoundException e) {
                // Turns a missing class into an unchecked error that keeps the cause.
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        }
        catch( Throwable x )
        {
            throw rethrow(x);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    static Class mgssProviderClass;  // cached MGSSProvider class, loaded lazily by the constructor
}
