/*
 * Unit tests for CollectionUtilsKt's joinToString, toList and toSet, for CollectionSizeKt.count,
 * and for DispatchTask passing an event to a scheduler backend. The iterable helper wraps its
 * arguments in a bare Iterable, so each conversion is tested with an input of unknown size as well
 * as with Collections.
 */
package collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralritia.app.DispatchTask;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;

import org.junit.Test;

import transport.DestinationBackend;
import transport.Event;
import transport.Scheduler;
import transport.TransportContext;

public class CollectionsTest {
    private static Iterable<Object> iterable(Object... items) {
        // A lambda Iterable is not a Collection, so the conversions cannot read a size from it.
        return () -> Arrays.asList(items).iterator();
    }

    @Test
    public void joinToStringAppliesMasks() {
        List<Object> items = Arrays.asList("a", 'b', 3, null);
        // A null element prints as "null", and a null transform uses each element's string form.
        assertEquals("<a, b, 3, null>", CollectionUtilsKt.joinToString(items, ", ", "<", ">", null, 0));
        assertEquals("[A|B]", CollectionUtilsKt.joinToString(Arrays.asList("a", "b"), "|", "[", "]",
                v -> ((String) v).toUpperCase(), 0));
        // Mask bits 2, 4 and 32 make the given prefix, postfix and transform be ignored, giving a
        // plain "a|b".
        assertEquals("a|b", CollectionUtilsKt.joinToString(Arrays.asList("a", "b"), "|", "[", "]",
                v -> "x", 2 | 4 | 32));
    }

    @Test
    public void toListAndToSetBySize() {
        assertEquals(Collections.emptyList(), CollectionUtilsKt.toList(Collections.emptyList()));
        // An empty bare Iterable returns the shared EmptyList singleton itself.
        assertSame(EmptyList.INSTANCE, CollectionUtilsKt.toList(iterable()));
        assertEquals(Collections.singletonList("x"), CollectionUtilsKt.toList(new ArrayDeque<>(Arrays.asList("x"))));
        assertEquals(Collections.singletonList("x"), CollectionUtilsKt.toList(iterable("x")));
        // Duplicates are kept, in order.
        assertEquals(Arrays.asList("x", "y", "x"), CollectionUtilsKt.toList(iterable("x", "y", "x")));

        assertSame(EmptySet.INSTANCE, CollectionUtilsKt.toSet(iterable()));
        assertEquals(Collections.emptySet(), CollectionUtilsKt.toSet(Collections.emptyList()));
        // Duplicates collapse to a single element.
        assertEquals(Collections.singleton("x"), CollectionUtilsKt.toSet(iterable("x", "x")));
        assertTrue(CollectionUtilsKt.toSet(Arrays.asList("x", "x")) instanceof LinkedHashSet);
        // First-seen order is kept: "b", "a", "b" gives ["b", "a"].
        assertEquals(Arrays.asList("b", "a"), CollectionUtilsKt.toList(CollectionUtilsKt.toSet(iterable("b", "a", "b"))));
        assertEquals(2, CollectionSizeKt.count(Arrays.asList(1, 2)));
    }

    @Test(expected = NullPointerException.class)
    public void countOfNullThrows() {
        // A null argument is expected to throw NullPointerException.
        CollectionSizeKt.count(null);
    }

    @Test
    public void dispatchHandsTheEventToTheNamedBackend() {
        Scheduler scheduler = new Scheduler();
        // Only "cct" has a backend; its URL is the destination the dispatched event should carry.
        scheduler.backends.byName.put("cct", new DestinationBackend("https://collector.example"));
        Event event = new Event("payload", new HashMap<>());
        new DispatchTask(scheduler, new TransportContext("cct"), error -> { }, event).run();
        // An event for an unregistered name adds nothing, which the final size check of one key
        // confirms.
        new DispatchTask(scheduler, new TransportContext("unknown"), error -> { }, event).run();
        assertEquals("https://collector.example", scheduler.pending.get("cct").get(0).extras.get("destination"));
        assertEquals("payload", scheduler.pending.get("cct").get(0).payload);
        assertEquals(1, scheduler.pending.size());
    }
}
