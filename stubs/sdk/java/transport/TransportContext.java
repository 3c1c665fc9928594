// Stand-in for the transport runtime's transport context (outside code): the backend's name.
package transport;

public final class TransportContext {
    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }
}
