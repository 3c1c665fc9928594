// Stand-in for the transport runtime's transport context (outside code): the backend's name.
package u;

public final class i_2 {
    public final String a;

    public i_2(String backendName) {
        this.a = backendName;
    }
}
