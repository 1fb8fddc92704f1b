package macromedia.sequelink.admin;

import java.io.IOException;

import macromedia.sequelink.ssp.AttribList;
import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.ssp.SspOutputStream;
import macromedia.slutil.UtilException;

/**
 * AdminSubVerb holds a subverb
 *
 */
public class AdminSubVerb
{
  int id;  // sub verb Id
  int entityType;
  AttribList pkAttributes;
  AttribList attributes;
  int returnCode;  // subverb result
  int nrEntityInstances; // # of entities in reply

  /**
   * AdminSubVerb Constructor
   * @param   id  subverb Id
   * @param   entityType  entity type
   * @param   pkAttributes  primary key attributes
   * @param   attributes  AttribList
   */
  public AdminSubVerb(int id, int entityType, AttribList pkAttributes,
		AttribList attributes)
  {
    this.id = id;
    this.entityType = entityType;
    this.pkAttributes = pkAttributes;
    this.attributes = attributes;
  }

  /**
   * encode subverb to stream
   * @param  stream  SspOutputStream
   */
  public void encode(SspOutputStream stream)
                              throws IOException, UtilException
  {
    stream.writeSSPInt32(id);
    // Entity type is written unsigned while the id is written signed.
    stream.writeSSPUInt32(entityType);
    if (pkAttributes != null)
      pkAttributes.encode(stream);
    else
      stream.writeSSPFullInt32(0); // set length to 0
    if (attributes != null)
      attributes.encode(stream);
    else
      stream.writeSSPFullInt32(0); // set length to 0
  }

  /**
   * decode subverb from stream
   * @param  stream
   */
  public void decode(SspInputStream stream)
                         throws IOException, UtilException
  {
    returnCode = stream.readSSPUInt32();
    // Entity instances come before the attribute list in the reply and must be consumed first to
    // keep the stream aligned.
    readEntityInstances(stream);
    attributes = new AttribList();
    attributes.decode(stream);
  }

  /**
   * Get AttribList
   * @return  attributes AttribList
   */
  public AttribList getAttributes()
  {
    return attributes;
  }

  /**
   * Private methode to get # of entities in reply and
   * list containing pk values of each entity
   * @param   stream  SspInputStream to get reply from
   */
  private void readEntityInstances(SspInputStream stream)
                          throws IOException, UtilException
  {
    nrEntityInstances = stream.readSSPFullInt32();
    // A negative count reads nothing.
    for (int count=0; count < nrEntityInstances; count++)
    {
      stream.readSSPInt32(); // entity Id
      AttribList pkAtt = new AttribList();
      // The per-entity key lists are read only to advance the stream and are then discarded.
      pkAtt.decode(stream);
    }
  }
}
