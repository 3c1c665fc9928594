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

import org.junit.Test;

public class CollectionsTest {
    private static Iterable<Object> iterable(Object... items) {
        return () -> Arrays.asList(items).iterator();
    }

    @Test
    public void joinToStringAppliesMasks() {
        List<Object> items = Arrays.asList("a", 'b', 3, null);
        assertEquals("<a, b, 3, null>", CollectionUtilsKt.joinToString(items, ", ", "<", ">", null, 0));
        assertEquals("[A|B]", CollectionUtilsKt.joinToString(Arrays.asList("a", "b"), "|", "[", "]",
                v -> ((String) v).toUpperCase(), 0));
        assertEquals("a|b", CollectionUtilsKt.joinToString(Arrays.asList("a", "b"), "|", "[", "]",
                v -> "x", 2 | 4 | 32));
    }

    @Test
    public void toListAndToSetBySize() {
        assertEquals(Collections.emptyList(), CollectionUtilsKt.toList(Collections.emptyList()));
        assertSame(EmptyList.INSTANCE, CollectionUtilsKt.toList(iterable()));
        assertEquals(Collections.singletonList("x"), CollectionUtilsKt.toList(new ArrayDeque<>(Arrays.asList("x"))));
        assertEquals(Collections.singletonList("x"), CollectionUtilsKt.toList(iterable("x")));
        assertEquals(Arrays.asList("x", "y", "x"), CollectionUtilsKt.toList(iterable("x", "y", "x")));

        assertSame(EmptySet.INSTANCE, CollectionUtilsKt.toSet(iterable()));
        assertEquals(Collections.emptySet(), CollectionUtilsKt.toSet(Collections.emptyList()));
        assertEquals(Collections.singleton("x"), CollectionUtilsKt.toSet(iterable("x", "x")));
        assertTrue(CollectionUtilsKt.toSet(Arrays.asList("x", "x")) instanceof LinkedHashSet);
        assertEquals(Arrays.asList("b", "a"), CollectionUtilsKt.toList(CollectionUtilsKt.toSet(iterable("b", "a", "b"))));
        assertEquals(2, CollectionSizeKt.count(Arrays.asList(1, 2)));
    }

    @Test(expected = NullPointerException.class)
    public void countOfNullThrows() {
        CollectionSizeKt.count(null);
    }

    @Test
    public void dispatchHandsTheEventToTheNamedBackend() {
        z.a_2 scheduler = new z.a_2();
        scheduler.c.b.put("cct", new s.c_2("https://collector.example"));
        u.h_2 event = new u.h_2("payload", new HashMap<>());
        new DispatchTask(scheduler, new u.i_2("cct"), error -> { }, event).run();
        new DispatchTask(scheduler, new u.i_2("unknown"), error -> { }, event).run();
        assertEquals("https://collector.example", scheduler.d.get("cct").get(0).b.get("destination"));
        assertEquals("payload", scheduler.d.get("cct").get(0).a);
        assertEquals(1, scheduler.d.size());
    }
}
