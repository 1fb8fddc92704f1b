/*
 * Sends the definition of each variable in a vector, preceded by the context reference and a full
 * 32-bit count. A null vector is encoded as a count of zero.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.sequelink.variables.Variable;
import macromedia.slutil.UtilException;

class CodecExtendedDefine extends CodecChainedPacket {
    UnSyncVector definitions;

    CodecExtendedDefine(UnSyncVector definitions, SspContext context) {
        super(7, context);
        this.definitions = definitions;
    }

    void encodeBody() throws IOException, UtilException {
        int count;
        sos.writeSSPRefNum(context.reference);
        // A null definitions vector makes size() throw. That path writes a zero count and skips
        // the loop.
        try {
            count = definitions.size();
        } catch (NullPointerException e) {
            sos.writeSSPFullInt32(0);
            return;
        }
        sos.writeSSPFullInt32(count);
        // Each element must be a Variable, or the cast fails. Definitions are written in vector
        // order.
        for (int i=0; i<count; i++) {
            ((Variable)definitions.elementAt(i)).writeDefinitionOn(sos);
        }
    }
}
