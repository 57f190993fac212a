package unnamed;

/**
 * One JSON body to POST to an endpoint.
 */
public final class NetworkRequest {
    public final String endpoint;
    public final String body;

    public NetworkRequest(final String endpoint, final String body) {
        this.endpoint = endpoint;
        this.body = body;
    }
}
