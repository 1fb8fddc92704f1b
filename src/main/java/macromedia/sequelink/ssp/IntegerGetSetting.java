package macromedia.sequelink.ssp;

import java.io.IOException;

/**
 * A setting whose value is a number.
 */
public class IntegerGetSetting extends GetSetting {

    public IntegerGetSetting(int pid) {
        super(pid);
    }

    Object readObjectFrom(SspInputStream sis) throws IOException {
        return new Integer(sis.readSSPInt32());
    }
}
