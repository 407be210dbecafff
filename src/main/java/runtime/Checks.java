package runtime;

import java.util.Objects;

public final class Checks {
    /** Two nulls are equal. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void checkNotNull(Object object) {
        Objects.requireNonNull(object);
    }
}
