/*
 * Executes one statement against many parameter sets in a single request. It sends the reference,
 * the set count, and then the input parameter encoding once per set. The reply carries a
 * consolidated update count followed by a length-prefixed list of per-set counts, which the
 * getters expose.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

public class CodecExecArray extends CodecParams {
    int numParamSets; // Number of sets of parameters
    int consolidatedUpdateCount;
    int[] updateCounts;

    CodecExecArray(SspContext context, int numParamSets,
                                UnSyncVector inputParameters, UnSyncVector outputParameters) {
        super(47, context, inputParameters, outputParameters);
        this.numParamSets = numParamSets;
    }

    void encodeBody() throws UtilException, IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPInt32(numParamSets);
        // With numParamSets 3, writeInputParameters runs three times in a row. With 0, only the
        // reference and the count are sent.
        for (int i=0; i<numParamSets; i++) {
            writeInputParameters();
        }
    }

    void decodeBodyMinus() throws SQLException, IOException {
        consolidatedUpdateCount = sis.readSSPRowCount(true);
        // The array length comes from the reply, not from numParamSets. A size of 0 gives an empty
        // array.
        int size = sis.readSSPInt32();
        updateCounts = new int[size];
        for (int i=0; i<size; i++) {
            updateCounts[i] = sis.readSSPInt32();
        }
    }

    public int getConsolidatedUpdateCount() {
        return consolidatedUpdateCount;
    }

    /**
     * This returns the field itself, so callers share it. It is null until decodeBodyMinus has
     * run.
     */
    public int[] getUpdateCounts() {
        return updateCounts;
    }
}
