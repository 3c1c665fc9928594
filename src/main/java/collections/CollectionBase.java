package collections;

/**
 * Base of CollectionUtilsKt; declares nothing of its own.
 */
public abstract class CollectionBase extends SizeBase {
}
