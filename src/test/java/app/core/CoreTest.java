/*
 * Checks two app.core types. Pair compares both elements in order, allows nulls and prints as (a,
 * b). SynchronizedLazy runs its initializer once even when eight threads read at the same moment,
 * but runs it again after a throw. Initializer lets each test give SynchronizedLazy an anonymous
 * Kotlin Function0.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.junit.Test;

public class CoreTest {
    /** A function object as the compiler makes one for a lambda. */
    private abstract static class Initializer extends Lambda<Object> implements Function0<Object> {
        Initializer() {
            // Lambda's argument is the function's arity; 0 matches Function0's invoke, which takes
            // no parameters.
            super(0);
        }
    }

    @Test
    public void pairHasValueSemantics() {
        assertEquals(new Pair("a", 1), new Pair("a", 1));
        assertEquals(new Pair("a", 1).hashCode(), new Pair("a", 1).hashCode());
        assertEquals(new Pair(null, null), new Pair(null, null));
        // Null elements are allowed, and the all-null pair hashes to 0.
        assertEquals(0, new Pair(null, null).hashCode());
        assertNotEquals(new Pair("a", "b"), new Pair("b", "a"));
        assertNotEquals(new Pair("a", null), new Pair(null, "a"));
        // A Pair is not equal to a String, even one that matches its toString text.
        assertNotEquals(new Pair("a", "b"), "(a, b)");
        assertEquals("(a, null)", new Pair("a", null).toString());
    }

    @Test
    public void synchronizedLazyComputesOnceForAllThreads() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        SynchronizedLazy lazy = new SynchronizedLazy(new Initializer() {
            @Override
            public Object invoke() {
                // The counter in the result shows which run produced the value; a second run would
                // give "value 2".
                return "value " + runs.incrementAndGet();
            }
        });
        // Before any read, toString gives this fixed text and does not start the initializer.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertEquals(0, runs.get());

        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Object>> values = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Eight tasks on eight threads can reach getValue together, and every one must see the
            // first run's result.
            values.add(pool.submit(lazy::getValue));
        }
        for (Future<Object> value : values) {
            assertEquals("value 1", value.get());
        }
        pool.shutdown();
        // Checked after every future has finished, so a late second run would show up here.
        assertEquals(1, runs.get());
        assertEquals("value 1", lazy.toString());
    }

    @Test
    public void synchronizedLazyRetriesAfterAThrow() {
        AtomicInteger runs = new AtomicInteger();
        SynchronizedLazy lazy = new SynchronizedLazy(new Initializer() {
            @Override
            public Object invoke() {
                if (runs.incrementAndGet() == 1) {
                    throw new IllegalStateException("first run fails");
                }
                return "second";
            }
        });

        // The exception reaches the caller and leaves the value unset, as the following toString
        // shows.
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        // The next read runs the initializer again; this is its second run, which returns
        // normally.
        assertEquals("second", lazy.getValue());
    }
}
