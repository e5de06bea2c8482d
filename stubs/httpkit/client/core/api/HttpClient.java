package httpkit.client.core.api;

/**
 * Stand-in for the HTTP kit's client interface.
 */
public interface HttpClient {
    HttpRequest getLastRequest();
}
