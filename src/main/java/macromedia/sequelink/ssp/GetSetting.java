package macromedia.sequelink.ssp;

import java.io.IOException;
import java.sql.SQLException;

import macromedia.slutil.UtilException;

/**
 * One setting (pid) asked of the server; CodecGetSettings stores the answer in info.
 */
public abstract class GetSetting {
    protected int pid;
    Object info;

    protected GetSetting(int pid) {
        this.pid = pid;
    }

    public Object getInfo() {
        return info;
    }

    void writeObjectOn(SspOutputStream sos) throws IOException {
        sos.writeSSPInt32(pid);
    }

    abstract Object readObjectFrom(SspInputStream sis) throws IOException, SQLException, UtilException;
}
