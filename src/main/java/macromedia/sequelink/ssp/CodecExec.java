/*
 * Builds an execute request for an already prepared statement. It writes the context reference, a
 * string and the input parameters, and decodes a two-part reply. The minus part gives the row
 * count and two enumerated values, and the plus part reads the output parameters.
 * isSuccessfullyProcessed turns true only once the plus part has begun decoding.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

public class CodecExec extends CodecParams {
    String cursorName;
    int rowCount;
    int resultAvailable;
    int transaction;
    boolean successfullyProcessed = false;

    CodecExec(SspContext context, UnSyncVector inputParameters, UnSyncVector outputParameters) {
        super(14, context, inputParameters, outputParameters);
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPString("");
        writeInputParameters();  // Send in and inout parameters
    }

    void decodeBodyMinus() throws IOException, SQLException {
        // The true flag passed here differs from the fetch reply, which reads its row count with
        // false.
        rowCount = sis.readSSPRowCount(true);
        resultAvailable = sis.readSSPEnum();
	transaction = sis.readSSPEnum();
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // This is set before the outputs are read, so it stays true even if readOutputParameters
        // throws partway.
        successfullyProcessed = true;
        readOutputParameters();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getResultAvailable() {
        return resultAvailable;
    }

    public boolean isSuccessfullyProcessed() {
        return successfullyProcessed;
    }
}
