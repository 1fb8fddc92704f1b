/*
 * Asks for a batch of settings. It writes the reference, the context type, an enum of 2, a count
 * and each GetSetting's request. It expects exactly one answer per setting in the same order, and
 * stores each answer in that setting's info field.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

public class CodecGetSettings extends CodecChainedPacket {

    GetSetting[] settings;
    int nrProvides;

    CodecGetSettings(GetSetting[] settings, SspContext context) {
        super(19, context);
	this.settings = settings;
    }

    void encodeBody() throws IOException {
	sos.writeSSPRefNum(context.reference);
	sos.writeSSPEnum(context.type);
	sos.writeSSPEnum(2);
	// A null settings array would throw here. An empty array sends a count of 0.
	int nrAsks = settings.length;
	sos.writeSSPInt32(nrAsks);
	for (int i=0; i<nrAsks; i++) {
	    settings[i].writeObjectOn(sos);
	}
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        nrProvides = sis.readSSPFullInt32();
    	// A reply count that differs from the number asked, for example 2 answers to 3 requests,
    	// throws error 7366 before anything is stored.
    	if (nrProvides != settings.length) {
    	    throw Diagnostic.ClientCoreError(7366);
    	}
    	for (int i=0; i<nrProvides; i++) {
    	    GetSetting setting = settings[i];
    	    setting.info = setting.readObjectFrom(sis);
    	}
    }
}
