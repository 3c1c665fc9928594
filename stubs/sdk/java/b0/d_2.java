// Stand-in for the transport runtime's schedule callback type (outside code).
package b0;

public interface d_2 {
    /** Called with null once the event is scheduled, or with the failure. */
    void a(Exception error);
}
