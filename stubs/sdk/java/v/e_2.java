// Stand-in for the transport runtime's backend type (outside code).
package v;

public interface e_2 {
}
