// Stand-in for the transport runtime's schedule callback type (outside code).
package b0;

public interface d_2 {
}
