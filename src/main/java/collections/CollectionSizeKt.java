/*
 * Returns a collection's element count, throwing NullPointerException when the collection is null.
 */
package collections;

import java.util.Collection;

public abstract class CollectionSizeKt extends SizeBase {
    public static int count(Collection collection) {
        collection.getClass();
        return collection.size();
    }
}
