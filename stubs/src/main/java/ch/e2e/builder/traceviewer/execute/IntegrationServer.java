/*
 * Stand-in for the integration server of the E2E trace viewer, which executes a service. Not
 * rebuilt: in-process and without network, it answers every request with the request itself.
 */
package ch.e2e.builder.traceviewer.execute;

public class IntegrationServer {

    /** @param host the host (and port) the real server is reached at; this stand-in needs none */
    public IntegrationServer(String host) {
    }

    /** Executes the request: the answer is the request itself. */
    public byte[] execute(byte[] request) {
        return request.clone();
    }
}
