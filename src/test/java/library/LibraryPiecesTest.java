/*
 * Tests small library helpers by standing in for their usual callers. These are a view-model
 * factory that only creates the class it has an initializer for, a creation-extras copy that owns
 * its own map, a thread factory that numbers its threads, a Lazy that caches a value only after a
 * successful run, and a Pair with value equality. The tests need no Android runtime; they create
 * objects directly and check return values, messages and side effects.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.SavedStateHandlesVM;
import app.bundle.SynchronizedSets;
import app.util.Lazy;
import app.util.Pair;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.Test;
import thread.naming.NamedThreadFactory;
import viewmodel.init.DefaultCreationExtras;
import viewmodel.init.InitializerViewModelFactory;
import viewmodel.init.ViewModelInitializer;

/** Plain library pieces; each test plays their caller (ViewModelProvider, the embedder's executor, Kotlin code). */
public class LibraryPiecesTest {
    @Test
    public void factoryMakesTheRegisteredModelAndRefusesAnother() {
        // The initializer returns this same instance, so assertSame proves the factory returns
        // what the initializer built.
        SavedStateHandlesVM model = new SavedStateHandlesVM();
        DefaultCreationExtras extras = new DefaultCreationExtras(0);
        Object[] given = new Object[1];
        // The lambda saves the extras it receives, so the test can check that create passes its
        // extras argument through unchanged.
        InitializerViewModelFactory factory = new InitializerViewModelFactory(new ViewModelInitializer(SavedStateHandlesVM.class, e -> {
            given[0] = e;
            return model;
        }));
        assertSame(model, factory.create(SavedStateHandlesVM.class, extras));
        assertSame(extras, given[0]);
        // Asking for a class with no registered initializer throws an IllegalArgumentException
        // whose message names that class.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> factory.create(String.class, new DefaultCreationExtras(0)));
        assertEquals("No initializer set for given class java.lang.String", refused.getMessage());

        DefaultCreationExtras first = new DefaultCreationExtras(0);
        first.map.put("a", 1);
        // The copy constructor gives the copy its own map, so adding "b" to the copy leaves first
        // with only "a".
        DefaultCreationExtras copy = new DefaultCreationExtras(first);
        copy.map.put("b", 2);
        assertEquals(Collections.singletonMap("a", 1), first.map);
        assertEquals(2, copy.map.size());
    }

    @Test
    public void embedderThreadsAreNumberedFromZero() {
        // The counter starts at 0 and is shared by every thread the factory makes, so names run 0,
        // 1, and so on.
        NamedThreadFactory factory = new NamedThreadFactory(Executors.defaultThreadFactory(), new AtomicLong());
        assertEquals("image-embedder-litertlm-0", factory.newThread(() -> { }).getName());
        assertEquals("image-embedder-litertlm-1", factory.newThread(() -> { }).getName());
    }

    @Test
    public void lazyComputesOnceAndRetriesAfterAFailure() {
        int[] calls = {0};
        // The supplier fails on its first call only, which shows whether a failure is cached or
        // the value is computed again.
        Lazy lazy = new Lazy(() -> {
            if (++calls[0] == 1) {
                throw new IllegalStateException("first");
            }
            return "v";
        });
        // Before any successful run, toString reports that the value is not initialized instead of
        // calling the supplier.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        assertThrows(IllegalStateException.class, lazy::getValue);
        // The second getValue runs the supplier again and stores "v"; the third call returns the
        // stored value, so the supplier ran twice in total.
        assertEquals("v", lazy.getValue());
        assertEquals("v", lazy.getValue());
        assertEquals(2, calls[0]);
        assertEquals("v", lazy.toString());
    }

    @Test
    public void pairComparesByPartsAndRegistryIsShared() {
        assertEquals(new Pair(1, "a"), new Pair(1, "a"));
        assertEquals(new Pair(1, "a").hashCode(), new Pair(1, "a").hashCode());
        // The parts are compared one by one, so a null second part is simply unequal rather than
        // an error.
        assertNotEquals(new Pair(1, "a"), new Pair(1, null));
        assertEquals("(1, a)", new Pair(1, "a").toString());
        // registry is a static shared set, so the entry added here stays for any later test in the
        // same JVM.
        SynchronizedSets.registry.add("x");
        assertTrue(SynchronizedSets.registry.contains("x"));
    }
}
