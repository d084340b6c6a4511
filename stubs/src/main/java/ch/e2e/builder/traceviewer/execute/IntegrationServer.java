/*
 * Stand-in for the integration server of the E2E trace viewer, which executes a service. Not
 * rebuilt: in-process and without network, it answers every request with the request itself.
 */
package ch.e2e.builder.traceviewer.execute;

public class IntegrationServer {
    private final String host;

    /** @param host the host (and port) the real server would be reached at; only kept */
    public IntegrationServer(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /** Executes the request: the answer is the request itself. */
    public byte[] execute(byte[] request) {
        return request.clone();
    }
}
