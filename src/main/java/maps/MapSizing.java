package maps;

public abstract class MapSizing {
    /**
     * The smallest capacity that holds expectedSize entries at the default load factor 0.75
     * without a resize: 3 gives 4, 12 gives 16.
     */
    public static int capacityFor(int expectedSize) {
        return (int) Math.ceil(expectedSize / 0.75);
    }
}
