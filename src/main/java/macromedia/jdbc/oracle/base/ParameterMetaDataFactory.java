package macromedia.jdbc.oracle.base;

import java.sql.ParameterMetaData;

/**
 * Constructs the ParameterMetaData objects.
*/

public final class ParameterMetaDataFactory
{
     /** Our CVS "signature" */
     private static String footprint = "$Revision$";

     // Creates a ParameterMetaData object for the given parameters
     static ParameterMetaData create(ArrayBinder parameters)
     {
     	// Creation goes through the class creator held by DriverConnectionFactory rather than
     	// building ParameterMetaDataImpl directly.
     	return  DriverConnectionFactory.classCreator.createParameterMetaData(parameters);
     }

}
