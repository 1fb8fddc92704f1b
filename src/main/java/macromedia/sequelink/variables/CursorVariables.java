package macromedia.sequelink.variables;

import java.io.IOException;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

/**
 * The column variables of a cursor, in column order.
 */
public class CursorVariables {
    private UnSyncVector variables;

    public CursorVariables(UnSyncVector variables) {
        this.variables = variables;
    }

    /**
     * Reads one row: each column's indicator and value, in column order.
     */
    public void readNormalVariablesFromStream(SspInputStream istrm) throws IOException, UtilException {
        for (int i = 0; i < variables.size(); i++) {
            ((Variable) variables.elementAt(i)).readObjectAndIndicatorFrom(istrm);
        }
    }
}
