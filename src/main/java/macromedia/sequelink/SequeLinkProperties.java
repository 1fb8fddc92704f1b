package macromedia.sequelink;

import java.sql.SQLException;
import java.util.Properties;

import macromedia.sequelink.compat.Jdk;

/**
  * This class loads the properties for Macromedia SequeLink.
  */
public class SequeLinkProperties extends Properties
{
  private static final String FILENAME      = "slje.properties";
  /**
   * Lazily created and not synchronized; concurrent first calls may each build an instance.
   */
  private static SequeLinkProperties properties;

    /**
      * A private constructor to make it a Singleton.
      */
  private SequeLinkProperties() throws SQLException
  {
    // A load failure surfaces as SQLException from getInstance and leaves the singleton unset, so
    // the next call retries.
    Jdk.getInstance().initProperties(this, FILENAME);
  }

  /**
   * Returns a singleton instance of this class
   * @return  the singleton
   * @exception SQLException  Failed to load properties
   */
  public static SequeLinkProperties getInstance() throws SQLException
  {
    if (properties==null)
    {
      properties = new SequeLinkProperties();
    }
    return properties;
  }
}
