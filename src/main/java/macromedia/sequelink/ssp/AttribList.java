package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.sequelink.util.UnSyncVector;
import macromedia.slutil.UtilException;

/**
 * A list of attributes, each an id with a number, string or boolean value. On the wire: a
 * FullInt32 count, then per attribute its Int32 id, an Int8 kind and the value (Int32, String, or
 * Int8 0/1). Strings added with addStringEncrypted go as kind 3, marking them as secrets; the
 * list itself does not encipher them.
 */
public class AttribList {
    private static final int INTEGER = 1;
    private static final int STRING = 2;
    private static final int STRING_ENCRYPTED = 3;
    private static final int BOOLEAN = 4;

    private UnSyncVector ids = new UnSyncVector();
    private UnSyncVector kinds = new UnSyncVector();
    private UnSyncVector values = new UnSyncVector();

    public AttribList() {
    }

    public void addInteger(int id, Integer value) {
        add(id, INTEGER, value);
    }

    public void addStringEncrypted(int id, String value) {
        add(id, STRING_ENCRYPTED, value);
    }

    public void addBoolean(int id, Boolean value) {
        add(id, BOOLEAN, value);
    }

    public Integer getIntegerValue(int id) {
        return (Integer)getValue(id);
    }

    public String getStringValue(int id) {
        return (String)getValue(id);
    }

    public Boolean getBooleanValue(int id) {
        return (Boolean)getValue(id);
    }

    public void encode(SspOutputStream sos) throws IOException, UtilException {
        int count = ids.size();
        sos.writeSSPFullInt32(count);
        for (int i=0; i<count; i++) {
            int kind = ((Integer)kinds.elementAt(i)).intValue();
            sos.writeSSPInt32(((Integer)ids.elementAt(i)).intValue());
            sos.writeSSPInt8(kind);
            Object value = values.elementAt(i);
            if (kind == INTEGER) {
                sos.writeSSPInt32(((Integer)value).intValue());
            } else if (kind == BOOLEAN) {
                sos.writeSSPInt8(((Boolean)value).booleanValue() ? 1 : 0);
            } else {
                sos.writeSSPString((String)value);
            }
        }
    }

    public void decode(SspInputStream sis) throws IOException, UtilException {
        int count = sis.readSSPFullInt32();
        for (int i=0; i<count; i++) {
            int id = sis.readSSPInt32();
            int kind = sis.readSSPInt8();
            if (kind == INTEGER) {
                add(id, kind, new Integer(sis.readSSPInt32()));
            } else if (kind == BOOLEAN) {
                add(id, kind, Boolean.valueOf(sis.readSSPInt8() != 0));
            } else if (kind == STRING || kind == STRING_ENCRYPTED) {
                add(id, kind, sis.readSSPString());
            } else {
                throw new IOException("attribute " + id + " of unknown kind " + kind);
            }
        }
    }

    private void add(int id, int kind, Object value) {
        ids.add(new Integer(id));
        kinds.add(new Integer(kind));
        values.add(value);
    }

    /**
     * The value of the first attribute with this id, or null when there is none.
     */
    private Object getValue(int id) {
        for (int i=0; i<ids.size(); i++) {
            if (((Integer)ids.elementAt(i)).intValue() == id) {
                return values.elementAt(i);
            }
        }
        return null;
    }
}
