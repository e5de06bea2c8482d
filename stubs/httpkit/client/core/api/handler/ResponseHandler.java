package httpkit.client.core.api.handler;

/**
 * Stand-in for the HTTP kit's response handler. Nothing here handles a response, so its mode is
 * not kept.
 */
public class ResponseHandler {
    public ResponseHandler(byte mode) {
    }
}
