/*
 * Only decodes a diagnostics reply; it never encodes, because encodeBody always throws
 * IOException. It reads a count, then for each diagnostic a message, error code, type, component,
 * function, column and row. It rejects any type or component value outside the allowed set.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

class CodecGetDiagnostic extends CodecChainedPacket {
    int nrDiagnostics;
    Diagnostic[] diagnostics;
    Diagnostic diagnostic;
    int contextType;

    CodecGetDiagnostic() {
        // It is built with no context, which fits encodeBody never touching context.reference.
        super(11, null);
    }

    Diagnostic[] getDiagnostics() {
        return diagnostics;
    }

    void encodeBody() throws IOException {
        throw new IOException();
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        nrDiagnostics = sis.readSSPInt32();
        diagnostics = new Diagnostic[nrDiagnostics];
        for (int i=0; i<nrDiagnostics; i++) {
            // The diagnostic field is left holding the last entry decoded.
            diagnostic = diagnostics[i] = new Diagnostic();
            diagnostic.message = sis.readSSPString();
            diagnostic.errorCode = sis.readSSPInt32();
            diagnostic.type = sis.readSSPEnum();
            // Only types 1 and 2 and components 3 to 6 are accepted. Any other value throws error
            // 7366, leaving the earlier entries filled and later slots null.
            if (diagnostic.type !=2 && diagnostic.type != 1) {
                throw Diagnostic.ClientCoreError(7366);
            }
            diagnostic.component = sis.readSSPEnum();
            if (diagnostic.component != 3  && diagnostic.component != 4 &&
                diagnostic.component != 5  && diagnostic.component != 6) {
                throw Diagnostic.ClientCoreError(7366);
            }
            // The function code is read as unsigned, while the column and row numbers are read as
            // signed 32-bit values.
            diagnostic.function = sis.readSSPUInt32();
            diagnostic.columnNumber = sis.readSSPInt32();
            diagnostic.rowNumber = sis.readSSPInt32();
        }
    }
}
