package android.support.v4.media.session;

import java.util.Collections;
import java.util.List;

public abstract class a_2 {
    /**
     * An immutable list holding only the given element.
     */
    public static List g(Object element) {
        return Collections.singletonList(element);
    }
}
