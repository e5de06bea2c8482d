package httpkit.client.core.api;

/**
 * Stand-in for the HTTP kit's request: the response it got, or null.
 */
public interface HttpRequest {
    Object getResponse();
}
