/*
 * Sends an execute request keyed by an rsn value together with the input parameters. The only
 * reply decoding it adds is reading the output parameters in the plus part.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

public class CodecExecRsn extends CodecParams {
    int rsn;

    CodecExecRsn(SspContext context, int rsn, UnSyncVector inputParameters, UnSyncVector outputParameters) {
        super(35, context, inputParameters, outputParameters);
        this.rsn = rsn;
    }

    void encodeBody() throws IOException, UtilException {
        // Here the rsn enum comes before the context reference, the reverse of the other execute
        // codecs, which write the reference first.
        sos.writeSSPEnum(rsn);
        sos.writeSSPRefNum(context.reference);
        writeInputParameters();  // Send in and inout parameters
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        readOutputParameters();
    }
}
