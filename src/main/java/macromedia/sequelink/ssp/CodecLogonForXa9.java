package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;
import macromedia.slutil.UtilTransliterator;

/**
 * XA logon variant that, after the base decode, reads a default transliterator name using the
 * ASCII transliterator and sets it on the Ssp. It restores the stream's previous transliterator
 * even if the read fails.
 */
public class CodecLogonForXa9 extends CodecLogonForXa {
    CodecLogonForXa9(AttribList logonParameters, SspContext context) {
	super(logonParameters, context);
    }

    void decodeBodyPlus() throws IOException, SQLException, UtilException {
        // The reference and XA return code come first in the reply, so they are decoded before the
        // transliterator name.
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
	ssp.setDefaultTransliterator(ssp.getTransliterator(defaultTransliterator));
    }
}
