// Stand-in for the transport runtime's schedule callback type (outside code).
package transport;

public interface ScheduleCallback {
    /** Called with null once the event is scheduled, or with the failure. */
    void onSchedule(Exception error);
}
