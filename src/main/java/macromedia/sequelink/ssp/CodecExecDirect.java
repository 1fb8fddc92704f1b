/*
 * Executes SQL text directly rather than a prepared statement. It writes the reference, the
 * statement text, a second string and the input parameters. It decodes the same minus fields as
 * CodecExec (row count, result-available enum, transaction enum), and then the output parameters
 * from the plus part. Unlike CodecExec, it records no processed flag.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

public class CodecExecDirect extends CodecParams {
    String statement;
    String cursorName;
    int rowCount;
    int resultAvailable;
    int transaction;

    CodecExecDirect(String statement, SspContext context,
                    UnSyncVector inputParameters, UnSyncVector outputParameters) {
        super(34, context, inputParameters, outputParameters);
        this.statement = statement;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPString(statement);
        sos.writeSSPString("");
        writeInputParameters();
    }

    void decodeBodyMinus() throws IOException, SQLException {
        // The reply fields must be read in this order: row count, then the result-available enum,
        // then the transaction enum.
        rowCount = sis.readSSPRowCount(true);
        resultAvailable = sis.readSSPEnum();
	transaction = sis.readSSPEnum();
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        readOutputParameters();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getResultAvailable() {
        return resultAvailable;
    }
}
