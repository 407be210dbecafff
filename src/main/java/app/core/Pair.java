package app.core;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a generic pair of two values.
 *
 * There is no meaning attached to values in this class, it can be used for any purpose.
 * Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 */
public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object a, Object b) {
        first = a;
        second = b;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;
        // Both components must match for two pairs to be equal; the two-step test keeps non-Pair
        // objects unequal.
        return (Intrinsics.areEqual(first, ((Pair)other).first) &&
            Intrinsics.areEqual(second, ((Pair)other).second));
    }

    @Override
    public final int hashCode() {
        int result = 0;
        // A null component counts as 0. The result is 31*h(first) + h(second), so (null, null)
        // hashes to 0 and swapped components usually differ.
        result = 31*result + ((first != null) ? first.hashCode() : 0);
        result = 31*result + ((second != null) ? second.hashCode() : 0);
        return result;
    }

    /** Returns string representation of the [Pair] including its [first] and [second] values. */
    @Override
    public final String toString() {
        return "(" + first + ", " + second + ')';
    }
}
