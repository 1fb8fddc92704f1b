package macromedia.sequelink.describe;

import java.io.IOException;

import macromedia.sequelink.ssp.SspInputStream;
import macromedia.slutil.UtilException;

/**
 * One item of a describe (a column's name, type, size ...). A template says the kind of the item;
 * each describe row gets a clone that reads its value.
 */
public class VariableDescriptor implements Cloneable {
    public static final int INTEGER = 1;
    public static final int STRING = 2;

    protected int kind;
    protected Object value;

    public VariableDescriptor(int kind) {
        this.kind = kind;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readObjectFrom(SspInputStream istrm) throws IOException, UtilException {
        if (kind == STRING) {
            value = istrm.readSSPString();
        } else {
            value = new Integer(istrm.readSSPInt32());
        }
    }
}
