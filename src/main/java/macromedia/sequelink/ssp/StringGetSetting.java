/*
 * Reads a string setting's answer as an SSP string, null for length -1, decoded with the stream's
 * current transliterator.
 */
package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.slutil.UtilException;

/**
 * A setting whose value is a string.
 */
public class StringGetSetting extends GetSetting {

    public StringGetSetting(int pid) {
        super(pid);
    }

    Object readObjectFrom(SspInputStream sis) throws IOException, UtilException {
        return sis.readSSPString();
    }
}
