package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.sequelink.variables.Variable;
import macromedia.slutil.UtilException;

/**
 * A request that carries bind parameters: the input values go out as a count and then each value
 * with its indicator; the output values come back the same way.
 */
public abstract class CodecParams extends CodecChainedPacket {
    UnSyncVector inputParameters;
    UnSyncVector outputParameters;

    CodecParams(int sspCall, SspContext context, UnSyncVector inputParameters,
                UnSyncVector outputParameters) {
        super(sspCall, context);
        this.inputParameters = inputParameters;
        this.outputParameters = outputParameters;
    }

    void writeInputParameters() throws IOException, UtilException {
        int count = (inputParameters == null) ? 0 : inputParameters.size();
        sos.writeSSPFullInt32(count);
        for (int i=0; i<count; i++) {
            ((Variable)inputParameters.elementAt(i)).writeObjectOn(sos, 0);
        }
    }

    void readOutputParameters() throws IOException, SQLException, UtilException {
        int count = (outputParameters == null) ? 0 : outputParameters.size();
        // The reply must hold exactly one value per output parameter.
        if (sis.readSSPFullInt32() != count) {
            throw Diagnostic.ClientCoreError(7366);
        }
        for (int i=0; i<count; i++) {
            ((Variable)outputParameters.elementAt(i)).readObjectAndIndicatorFrom(sis);
        }
    }
}
