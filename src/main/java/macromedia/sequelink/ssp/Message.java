package macromedia.sequelink.ssp;

import macromedia.sequelink.SqlMessage;

/**
 * The SQL messages of the SSP layer and of the pieces above it, from one resource bundle.
 */
public class Message extends SqlMessage {
    public static final Message Gen = new Message("macromedia.sequelink.ssp.messages");

    private Message(String resourceName) {
        super(resourceName);
    }
}
