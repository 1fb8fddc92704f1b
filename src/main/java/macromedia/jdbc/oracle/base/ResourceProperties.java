/*
 * Looks up class-path resources relative to this class. One method reads a key from a named
 * properties resource and the other tests whether a resource exists; both return null or false
 * instead of throwing.
 */
package macromedia.jdbc.oracle.base;

import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * ResourceProperties - Used to obtain resource properties.
 */
public class ResourceProperties {

	private static String footprint = "$Revision$";
	
	/**
	 * Builds a new PropertyResource on each call. Any Throwable while loading or reading it yields
	 * null.
	 */
	public String getProperty(String resource,String Key) {
   		String retval = null ;
   		try {
   			macromedia.jdbc.oracle.util.PropertyResource rb =  new macromedia.jdbc.oracle.util.PropertyResource(this.getClass(),resource);
    	    retval = rb.getProperties().getProperty(Key);
		} catch (Throwable t) {
       		// errors are ignored; null is returned
		}
		return retval ;
	}
	public boolean hasResource(String resourceName) {
		boolean retval = false;
   		URL u = null;
   		try {
    			// The lookup runs in a privileged block. A failed action leaves u null, so the
    			// result is false.
    			u = (URL)AccessController.doPrivileged(new PrivilegedExceptionAction() {
				@Override
				public Object run() {
	    				return getClass().getResource(resourceName);
				}
    			});
		} catch (PrivilegedActionException pae) {
		}
		if (u != null) {
	    	retval = true;
		}
		return retval ;
    }
}
