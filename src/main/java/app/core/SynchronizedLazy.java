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
        super();
        this.initializer = (Lambda)initializer;
        this.value = UnitToken.PENDING;
        this.lock = this;
    }

    public final Object getValue() {
        // This is double-checked locking. The volatile read lets callers skip the lock once a
        // value is set.
        Object v1 = this.value;

        if (v1 != UnitToken.PENDING) {
            return v1;
        }

        synchronized (this.lock) {
            // The value is read again under the lock because another thread may have finished
            // initializing while this one waited.
            v1 = this.value;

            if (v1 != UnitToken.PENDING) {
                return v1;
            }

            Lambda func1 = this.initializer;
            Intrinsics.checkNotNull(func1);
            Function0 localInitializer = (Function0)func1;

            // If invoke throws, the value stays PENDING and the initializer is kept, so the next
            // call retries.
            v1 = localInitializer.invoke();
            this.value = v1;
            // The initializer is dropped once run, so it can be collected; the PENDING check keeps
            // it from being read again.
            this.initializer = null;

            return v1;
        }
    }

    @Override
    public final String toString() {
        // This reports without forcing initialization.
        if (this.value != UnitToken.PENDING) {
            return String.valueOf(this.getValue());
        }

        return "Lazy value not initialized yet.";
    }
}
