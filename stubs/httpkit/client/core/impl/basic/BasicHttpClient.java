package httpkit.client.core.impl.basic;

import httpkit.client.core.api.HttpClient;
import httpkit.client.core.api.HttpRequest;

/**
 * Stand-in for the HTTP kit's basic client. It has sent no request, so it has no last request.
 */
public class BasicHttpClient implements HttpClient {
    @Override
    public HttpRequest getLastRequest() {
        return null;
    }
}
