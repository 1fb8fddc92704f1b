package macromedia.jdbc.oracle.base;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Case-insensitive table of driver properties keyed by the upper-cased name.
 */
public
class BaseDriverPropertyInfos {

    private static String footprint = "$Revision$";

    // This class provides methods to ease
    // enumeration and retrieval of properties by name, and a
    // mechanism for adding present but unadvertised properties

	// 
	// Constructor
	//

    public BaseDriverPropertyInfos() {
        allProps = new Hashtable();
    }

    /**
     * Returns the number of properties in the list.
     */
    public int size() {
        return allProps.size();
       }

    public void add(String name,String description,
                    String value,String [] choices,
                    boolean required) {
        DriverPropertyInfo prop = new DriverPropertyInfo(name,value);
        prop.description = description;
        prop.choices = choices;
        prop.required = required;
        // Upper-casing the key makes names case-insensitive; adding a name that already exists
        // replaces the earlier entry.
        String hashName = name.toUpperCase();
        try {
            // Hashtable rejects null values; the catch drops such entries silently, while a null
            // name fails earlier at toUpperCase.
            allProps.put(hashName,prop);
        }
        catch (NullPointerException ex){};
    }

    /**
     * Returns the member of the property list which has name "name".
     */
    public DriverPropertyInfo get(String name) {
        // hashName is name in upper case. The purpose of this is
        // to make property names case insensitive
        String hashName = name.toUpperCase();
        DriverPropertyInfo D = null;
        D = (DriverPropertyInfo)allProps.get(hashName);
        return D;
    }

     /**
     * @return The member of the property list at position "index".
     */
    public DriverPropertyInfo getByIndex(int index) {
        DriverPropertyInfo D = null;
        String str= null;
        // loop through the hashtable to find the i'th object
        Enumeration e=allProps.keys();
        try{
           // Walks the key enumeration index+1 times; an index past the end gives null instead of
           // throwing.
           for(int i=0;i<index+1;i++) {
               str = (String)e.nextElement();
            }
            // Reads the key back through get, which upper-cases it again; stored keys are already
            // upper case, so the lookup matches.
            D = get(str);
        }
        catch(NoSuchElementException ex){}
        return D;
    }

     public DriverPropertyInfo remove(String name) {
     // hashName is name in upper case. The purpose of this is
     // to make property names case insensitive
        return (DriverPropertyInfo)allProps.remove(name.toUpperCase());
    }

    /**
     * Returns the complete collection of properties in the list as an array.
     */
    public DriverPropertyInfo []
    toArray(){
        // Each getByIndex restarts the enumeration, so this loop is quadratic in the number of
        // properties; the order follows the Hashtable's.
        int maxIndex=this.size();
        DriverPropertyInfo allProps2[] = new DriverPropertyInfo[maxIndex];

        for (int i=0;i<maxIndex;i++)
            allProps2[i]=this.getByIndex(i);

        return allProps2;
    }
    /*
    Runs through propsIn and assigns their non-empty values
    to the matching properties in this list; properties that
    are not yet in the list are added.
     */
    public void mergeProperties(java.util.Properties propsIn) {
        if (propsIn == null) return;

        Enumeration namesEnum = propsIn.keys();
        String propName, propValue;
        DriverPropertyInfo ithProp;

        // Relies on propsIn.size() matching the key count; getProperty can return null for
        // non-string values, and those are skipped.
        for (int i=0;i<propsIn.size();i++) {
            //Get name of property i
            propName = (String)namesEnum.nextElement();

            //Get value of property i
            propValue = propsIn.getProperty(propName);
            // this removes case sensitivity

            ithProp = (DriverPropertyInfo)allProps.get(propName.toUpperCase());
            if (ithProp != null) {
                // Empty or null values never overwrite an existing value.
                if (propValue!=null && propValue.length() > 0) {
                    ithProp.value = propValue;
                }
            }
            else {
               if (propValue!=null && propValue.length() > 0) {      
                    // Unknown names are added with an empty description, no choices and not
                    // required, keeping the caller's original case for the name.
                    this.add(propName, "", propValue, null, false);
               }
            }
        }
    }

    private Hashtable allProps;
}
