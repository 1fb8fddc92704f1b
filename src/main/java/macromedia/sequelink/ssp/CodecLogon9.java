/*
 * Logon variant that, after the base reads the reference, reads the server's default
 * transliterator name in ASCII and installs it on the Ssp. The stream's own transliterator is
 * restored afterwards.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

class CodecLogon9 extends CodecLogon {
    CodecLogon9(AttribList logonParameters, SspContext context) {
	super(logonParameters, context);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // The reference comes first in the reply, so the base decode must run before the
        // transliterator name is read.
        super.decodeBodyPlus();
	Ssp ssp = context.getSsp();
	UtilTransliterator ut = sis.getTransliterator();
	String defaultTransliterator;
	try {
	    sis.setTransliterator(ssp.getAsciiTransliterator());
	    defaultTransliterator = sis.readSSPString();
	} finally {
	    sis.setTransliterator(ut);
	}
	// The name is looked up through the Ssp, and the result becomes its default transliterator.
	ssp.setDefaultTransliterator(ssp.getTransliterator(defaultTransliterator));
    }
}
