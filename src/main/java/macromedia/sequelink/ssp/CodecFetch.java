/*
 * Asks the server for up to rowsRequested rows on the context's cursor. The minus reply gives the
 * row count actually returned and a fetch flag. The plus part then reads that many rows into
 * cursorVariables, followed by any output parameters. The minus part must be decoded first,
 * because the plus loop depends on rowCount.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.sequelink.variables.CursorVariables;
import macromedia.slutil.UtilException;

public class CodecFetch extends CodecParams {
    int rowsRequested;
    int rowCount;
    int fetchFlag;
    CursorVariables cursorVariables;

    CodecFetch(int rowsRequested, CursorVariables cursorVariables,
                               UnSyncVector outputParameters, SspContext context) {
        // A fetch sends no input parameters, so the input vector is null.
        super(8, context, null, outputParameters);
        this.rowsRequested = rowsRequested;
        this.cursorVariables = cursorVariables;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPInt32(rowsRequested);
    }

    void decodeBodyMinus() throws IOException, SQLException {
        rowCount = sis.readSSPRowCount(false);
        fetchFlag = sis.readSSPFullInt32();
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // With rowCount 3, readNormalVariablesFromStream runs three times before the output
        // parameters are read. With a row count of 0, only the output parameters are read.
        int count = rowCount;
        for (int i=0; i<count; i++) {
            cursorVariables.readNormalVariablesFromStream(sis);
        }
	readOutputParameters();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getFetchFlag() {
        return fetchFlag;
    }
}
