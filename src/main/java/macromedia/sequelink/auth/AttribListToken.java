/*
 * Token that carries logon data as an attribute list. Setters or unstreamToken fill in the version
 * numbers, an acceptor state, a prompt flag and a Properties of credentials, and streamToken
 * writes them out as numbered attributes. Each property key UID, PWD, HUID, HPWD and NEWPWD maps
 * to its own attribute id, and unstreamToken maps those ids back to the same keys, so a token that
 * is written and read again gives the same properties. Two lists go each way: the second is always
 * empty on output and ignored on input.
 */
package macromedia.sequelink.auth;

import java.io.IOException;
import java.util.Properties;

import macromedia.sequelink.ssp.AttribList;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

public class AttribListToken extends MGSSToken
{
    // user info
    private static final int ATTRIB_VERSION = 1;
    /**
     * These are attribute ids on the wire, and both streamToken and unstreamToken key on them, so
     * changing a value changes the encoding the other side must read.
     */
    private static final int ATTRIB_MINVERSION = 2;
    private static final int ATTRIB_MAXVERSION = 3;
    private static final int ATTRIB_UID = 4;
    private static final int ATTRIB_PWD = 5;
    private static final int ATTRIB_HUID = 6;
    private static final int ATTRIB_HPWD = 7;
    private static final int ATTRIB_AUTHMECH = 8;
    private static final int ATTRIB_ACCEPTORSTATE = 9;
    private static final int ATTRIB_NEWPWD = 10;
    private static final int ATTRIB_PROMPTENABLED = 11;

  private Properties properties;
  private Integer version;
  private Integer minVersion;
  private Integer maxVersion;
  private Integer acceptorState;
  /**
   * Starts as false rather than null, so streamToken writes the prompt attribute unless
   * unstreamToken has left the field null.
   */
  private Boolean promptEnabled = new Boolean(false);


  public void setProperties(Properties properties)
  {
    this.properties = properties;
  }

  public void setVersion(int v)
  {
    this.version = new Integer(v);
  }

  public void setMinVersion(int v)
  {
    this.minVersion = new Integer(v);
  }

  public void setMaxVersion(int v)
  {
    this.maxVersion = new Integer(v);
  }

  public void setAcceptorState(int v)
  {
    this.acceptorState = new Integer(v);
  }

  public void setPromptEnable(boolean v)
  {
    this.promptEnabled = new Boolean(v);
  }

  public Properties getProperties()
  {
    return properties;
  }

  public Integer getVersion()
  {
    return version;
  }

  public Integer gsetMinVersion()
  {
    return minVersion;
  }

  public Integer getMaxVersion()
  {
    return maxVersion;
  }

  public Integer getAcceptorState()
  {
    return acceptorState;
  }

  public Boolean getPromptEnable()
  {
    return promptEnabled;
  }

  public void streamToken(SspOutputStream stream)
      throws IOException, UtilException
  {
    AttribList attributes = new AttribList();
    AttribList dummyList = new AttribList();
    String tmpString;

    /*
     * Load all non-null attributes into an attributes list
     */

    if (this.version != null)
    {
      attributes.addInteger(ATTRIB_VERSION, this.version);
    }
    if (this.minVersion != null)
    {
      attributes.addInteger(ATTRIB_MINVERSION, this.minVersion);
    }
    if (this.maxVersion != null)
    {
      attributes.addInteger(ATTRIB_MAXVERSION, this.maxVersion);
    }
    // Credentials come only from properties, which must be set before streaming. Each key that is
    // found goes through addStringEncrypted under its id, for example UID under 4 and PWD under 5,
    // and absent keys add nothing.
    if ((tmpString = properties.getProperty("UID")) != null)
    {
      attributes.addStringEncrypted(ATTRIB_UID, tmpString);
    }
    if ((tmpString = properties.getProperty("PWD")) != null)
    {
      attributes.addStringEncrypted(ATTRIB_PWD, tmpString);
    }
    if ((tmpString = properties.getProperty("HUID")) != null)
    {
      attributes.addStringEncrypted(ATTRIB_HUID, tmpString);
    }
    if ((tmpString = properties.getProperty("HPWD")) != null)
    {
      attributes.addStringEncrypted(ATTRIB_HPWD, tmpString);
    }
    if (this.acceptorState != null)
    {
      attributes.addInteger(ATTRIB_ACCEPTORSTATE, this.acceptorState);
    }
    if ((tmpString = properties.getProperty("NEWPWD")) != null)
    {
      attributes.addStringEncrypted(ATTRIB_NEWPWD, tmpString);
    }
    if (this.promptEnabled != null)
    {
      attributes.addBoolean(ATTRIB_PROMPTENABLED, this.promptEnabled);
    }

    /*
     * Stream two attribute lists to the output stream
     */
    attributes.encode(stream);
    // An empty second list follows the attributes, keeping the two-list layout that unstreamToken
    // reads.
    dummyList.encode(stream);
  }

  public void unstreamToken(SspInputStream stream)
      throws IOException, UtilException
  {
    // Each call starts a fresh Properties, so keys from an earlier token never carry over.
    this.properties = new Properties();
    AttribList attributes = new AttribList();
    AttribList dummyList = new AttribList();
    String tmpString;

    /*
     * Decode the incoming attributes list and the second list
     */
    attributes.decode(stream);
    // The second list is read only to move past it in the stream; its contents are not used.
    dummyList.decode(stream);

    /*
     * Load attributes into instance variables
     */
    this.version = attributes.getIntegerValue(ATTRIB_VERSION);
    // The integer fields take whatever getIntegerValue returns, and HostUIDContext rejects the
    // token when the version or acceptor state comes back null.
    this.minVersion = attributes.getIntegerValue(ATTRIB_MINVERSION);
    this.maxVersion = attributes.getIntegerValue(ATTRIB_MAXVERSION);
    if ((tmpString = attributes.getStringValue(ATTRIB_UID)) != null)
    {
      properties.put("UID", tmpString);
    }
    if ((tmpString = attributes.getStringValue(ATTRIB_PWD)) != null)
    {
      properties.put("PWD", tmpString);
    }
    if ((tmpString = attributes.getStringValue(ATTRIB_HUID)) != null)
    {
      properties.put("HUID", tmpString);
    }
    if ((tmpString = attributes.getStringValue(ATTRIB_HPWD)) != null)
    {
      properties.put("HPWD", tmpString);
    }
    this.acceptorState = attributes.getIntegerValue(ATTRIB_ACCEPTORSTATE);
    if ((tmpString = attributes.getStringValue(ATTRIB_NEWPWD)) != null)
    {
      properties.put("NEWPWD", tmpString);
    }
    this.promptEnabled = attributes.getBooleanValue(ATTRIB_PROMPTENABLED);
  }
}
