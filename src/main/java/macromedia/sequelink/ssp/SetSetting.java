package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.slutil.UtilException;

/**
 * One setting (pid) to give the server, with a number or a string value.
 */
public class SetSetting {
    private static final int INTEGER = 1;
    private static final int STRING = 2;

    private int pid;
    private Object value;

    public SetSetting(int pid, int value) {
        this.pid = pid;
        this.value = new Integer(value);
    }

    public SetSetting(int pid, String value) {
        this.pid = pid;
        this.value = value;
    }

    /**
     * The pid, then the kind of value (1 number, 2 string), then the value.
     */
    void writeObjectOn(SspOutputStream sos) throws IOException, UtilException {
        sos.writeSSPInt32(pid);
        if (value instanceof Integer) {
            sos.writeSSPEnum(INTEGER);
            sos.writeSSPInt32(((Integer)value).intValue());
        } else {
            sos.writeSSPEnum(STRING);
            sos.writeSSPString((String)value);
        }
    }
}
