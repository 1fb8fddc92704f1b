package macromedia.sequelink.util;

import java.util.ArrayList;

/**
 * A Vector without the locking, for lists that stay with one connection.
 */
public class UnSyncVector extends ArrayList {

    public Object elementAt(int index) {
        return get(index);
    }
}
