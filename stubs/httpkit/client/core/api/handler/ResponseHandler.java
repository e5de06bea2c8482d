package httpkit.client.core.api.handler;

/**
 * Stand-in for the HTTP kit's response handler, made with its mode.
 */
public class ResponseHandler {
    private final byte mode;

    public ResponseHandler(byte mode) {
        this.mode = mode;
    }
}
