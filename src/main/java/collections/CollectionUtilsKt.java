/*
 * Joins iterables into text and copies them into lists and sets. joinToString fills in defaults
 * from mask bits and passes the work to joinTo, which writes into a StringBuilder. toList and
 * toSet send non-Collection input through copyInto, then return a shared empty instance, a
 * one-element wrapper or a new mutable container depending on the element count.
 */
package collections;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class CollectionUtilsKt extends CollectionBase {
    /**
     * Writes the prefix, then each element with the separator before every element but the first,
     * then the postfix. For elements a and b, with separator ", ", prefix "[" and postfix "]", the
     * builder gains "[a, b]".
     */
    public static final <T> void joinTo(Iterable<? extends T> iterable, StringBuilder appendable, CharSequence separator,
                                        CharSequence prefix, CharSequence postfix, CharSequence truncated,
                                        Function1 transform) {
        iterable.getClass();
        appendable.append(prefix);
        int count = 0;
        for (T element : iterable) {
            count++;
            if (count > 1) {
                appendable.append(separator);
            }
            // A non-null transform decides the text for every element. Without one, CharSequence
            // values and null are appended as they are (null becomes "null"), a Character is
            // appended as a char, and anything else goes through toString.
            if (transform != null) {
                appendable.append((CharSequence) transform.invoke(element));
            } else if (element == null || element instanceof CharSequence) {
                appendable.append((CharSequence) element);
            } else if (element instanceof Character) {
                appendable.append(((Character) element).charValue());
            } else {
                appendable.append((CharSequence) element.toString());
            }
        }
        appendable.append(postfix);
    }

    public static String joinToString(Collection collection, String separator, String prefix, String postfix,
                                      Function1 transform, int mask) {
        // Mask value 2 clears the prefix, 4 clears the postfix and 32 drops the transform, and
        // other bits are ignored. The separator is always used as passed, so mask 6 joins with no
        // brackets.
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        collection.getClass();
        StringBuilder appendable = new StringBuilder();
        joinTo(collection, appendable, separator, prefix, postfix, "...", transform);
        return appendable.toString();
    }

    /**
     * Adds elements in iteration order. The destination decides what happens to duplicates, so a
     * LinkedHashSet keeps only the first of several equal elements.
     */
    public static final <T, C extends AbstractCollection> void copyInto(Iterable iterable, C destination) {
        iterable.getClass();
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
    }

    /**
     * Size 0 returns the shared EmptyList, size 2 or more a new ArrayList, and a single element
     * goes through listOf.
     */
    public static List toList(Iterable iterable) {
        iterable.getClass();
        // A plain Iterable has no size up front, so it is copied first and the size of the copy
        // picks the result.
        if (!(iterable instanceof Collection)) {
            ArrayList destination = new ArrayList();
            copyInto(iterable, destination);
            int size = destination.size();
            return size != 0 ? size != 1 ? destination : CollectionsKt.listOf(destination.get(0)) : EmptyList.INSTANCE;
        }
        Collection collection = (Collection) iterable;
        int size2 = collection.size();
        return size2 != 0 ? size2 != 1 ? new ArrayList(collection) : CollectionsKt.listOf(iterable instanceof List ? ((List) iterable).get(0) : collection.iterator().next()) : EmptyList.INSTANCE;
    }

    public static Set toSet(Iterable iterable) {
        iterable.getClass();
        if (!(iterable instanceof Collection)) {
            LinkedHashSet destination = new LinkedHashSet();
            copyInto(iterable, destination);
            int size = destination.size();
            // Here the size is counted after duplicates are dropped, so an iterable yielding a, a
            // returns a singleton.
            if (size == 0) {
                return EmptySet.INSTANCE;
            }
            if (size != 1) {
                return destination;
            }
            return Collections.singleton(destination.iterator().next());
        }
        Collection collection = (Collection) iterable;
        int size2 = collection.size();
        if (size2 == 0) {
            return EmptySet.INSTANCE;
        }
        // For a Collection the size is taken before duplicates are removed, so a List [a, a]
        // reaches this branch and yields a one-element LinkedHashSet.
        if (size2 != 1) {
            LinkedHashSet destination2 = new LinkedHashSet(MapsKt.mapCapacity(collection.size()));
            copyInto(iterable, destination2);
            return destination2;
        }
        return Collections.singleton(iterable instanceof List ? ((List) iterable).get(0) : collection.iterator().next());
    }
}
