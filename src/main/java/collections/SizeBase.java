package collections;

/**
 * Base of CollectionSizeKt; declares nothing of its own.
 */
public abstract class SizeBase {
}
