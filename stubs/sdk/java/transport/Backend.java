// Stand-in for the transport runtime's backend type (outside code).
package transport;

public interface Backend {
    /** Readies an event for sending through this backend. */
    Event decorate(Event event);
}
