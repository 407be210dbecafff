/*
 * Computes a value at most once, on the first getValue call, and hands the same result to every
 * later caller on any thread. The volatile value field starts as the shared UnitToken.PENDING
 * marker, so a fast unlocked read serves callers once it is set and only the first callers take
 * the lock. Inside the lock the field is read again, so two racing threads don't both run the
 * initializer. If the initializer throws, value stays PENDING and initializer is kept, so the next
 * call tries again.
 */
package app.core;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SynchronizedLazy implements LazyValue, Serializable {
    public volatile Object value;
    public Lambda initializer;
    public final Object lock;

    public SynchronizedLazy(Function0 initializer) {
        // Throws ClassCastException for a Function0 that is not a Lambda.
        this.initializer = (Lambda)initializer;
        this.value = UnitToken.PENDING;
        this.lock = this;
    }

    public final Object getValue() {
        Object current = this.value;

        if (current != UnitToken.PENDING) {
            return current;
        }

        synchronized (this.lock) {
            current = this.value;

            if (current != UnitToken.PENDING) {
                return current;
            }

            Function0 localInitializer = (Function0)this.initializer;
            Intrinsics.checkNotNull(localInitializer);

            current = localInitializer.invoke();
            this.value = current;
            // Dropping the initializer after a successful run lets whatever it captured be
            // collected.
            this.initializer = null;

            return current;
        }
    }

    @Override
    public final String toString() {
        // Only reads the field, so printing an unfilled instance never runs the initializer.
        if (this.value != UnitToken.PENDING) {
            return String.valueOf(this.getValue());
        }

        return "Lazy value not initialized yet.";
    }
}
