/*
 * Reads a reply of type 11 that carries a table flag, a parameter count and one flag byte per
 * parameter. The flag bytes are applied to the parameters of the BindingRequest given at
 * construction. Without a holder the flag bytes are still consumed, so the reader stays aligned.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.jdbc.oracle.OracleInternalParameterSet;
import macromedia.jdbc.oracle.util.OracleException;

public class OutParameterResponse extends NetMessage
{
  private static String footprint = "$Revision$";

  public int tableFlags;
  public int paramCount;
  private BindingRequest parameterHolder;

  public OutParameterResponse(BindingRequest bindingRequest) {
    messageType = 11;
    parameterHolder = bindingRequest;
  }

  @Override
  public void read(Net8Reader reader) throws OracleException, SQLException
  {
    tableFlags = reader.readByte();

    int low = reader.readSB2();
    int high = reader.readSB2();
    // The count arrives as two SB2 halves; for example, low 3 and high 1 give 1*256+3 = 259.
    paramCount = (high * 256) + low;

    // skip bind info
    reader.readSB2();
    reader.readSB2();
    reader.readSB2();
    reader.readSB2();

    OracleInternalParameter parameters[] = null;
    if (parameterHolder != null) {
       OracleInternalParameterSet set = parameterHolder.getParameters();
       parameters = set.parameters;
       // The count is capped at the parameter set size, so with 5 parameters and 7 announced, only
       // 5 flag bytes are read.
       if (set.size() < paramCount)
         paramCount = set.size();
    }

    for (int i = 0; i < paramCount; i++) {
      byte flags = reader.readByte();
      if (parameters != null)
        parameters[i].setOverrideFlags(flags);
    }
  }

  @Override
  public void write(Net8PacketWriter writer) throws OracleException {
  }
}
