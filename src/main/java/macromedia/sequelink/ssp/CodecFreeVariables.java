/*
 * Sends the context reference and a kind enum, and overrides no decode step.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;

class CodecFreeVariables extends CodecChainedPacket {
    int kind;

    CodecFreeVariables(int kind, SspContext context) {
        super(9, context);
        this.kind = kind;
    }

    void encodeBody() throws IOException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(kind);
    }
}
