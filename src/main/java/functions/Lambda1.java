package functions;

/**
 * A one-argument function, as joinTo applies it to each element.
 */
public interface Lambda1 {
    Object invoke(Object value);
}
