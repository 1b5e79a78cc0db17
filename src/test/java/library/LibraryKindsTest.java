/*
 * Exercises the "kind"-dispatching helper classes, such as ClickActionHandler, EventDropRecorder,
 * DispatchRunnable and DispatchCallback, by building each with a target and an int kind. Each test
 * then calls them the way their host library would. The int picks which target method or behaviour
 * runs, so each test pairs a target type with its matching kind and checks the outcome on the
 * target: text cleared, rows written, callbacks delivered, observers registered. Robolectric
 * supplies the views, an SQLite database and a paused main looper; the looper's posts run only
 * when the test idles it.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.activity.BackInvokerObserver;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import app.bundle.ClickActionHandler;
import app.bundle.DispatchCallback;
import app.bundle.DispatchRunnable;
import app.bundle.EventDropRecorder;
import app.bundle.ProgressThrottleCallback;
import app.bundle.Slots;
import app.engine.EngineLoop;
import app.glasses.GlassesLink;
import batch.BatchQueue;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.ClearTextEndIconDelegate;
import com.google.android.material.textfield.DropdownMenuEndIconDelegate;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.core.logging.TasksStatsLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import works.ar.arengine.app.player.PlayerActivity;

/** The library kinds of the dispatch classes; each test plays the library code that calls them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryKindsTest {
    /**
     * Shared host for views and the event store's database context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void endIconClicksClearToggleDropdownAndTogglePasswordKeepingCursor() {
        EditText text = new EditText(activity);
        text.setText("abc");
        // The clear delegate empties the field; the kind number only has to match the delegate
        // type.
        new ClickActionHandler(new ClearTextEndIconDelegate(text), 3).onClick(text);
        assertEquals("", text.getText().toString());

        EditText password = new EditText(activity);
        password.setText("secret");
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The cursor is placed mid-text so the toggle can be checked for keeping the selection
        // when the transformation changes.
        password.setSelection(3);
        ClickActionHandler toggle = new ClickActionHandler(new PasswordToggleEndIconDelegate(password), 5);
        // The first click removes the password masking, and the second click puts a
        // PasswordTransformationMethod back; both leave the selection end at 3.
        toggle.onClick(password);
        assertNull(password.getTransformationMethod());
        assertEquals(3, password.getSelectionEnd());
        toggle.onClick(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(3, password.getSelectionEnd());

        AutoCompleteTextView dropdown = new AutoCompleteTextView(activity);
        dropdown.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"one"}));
        // The dropdown is attached to the activity window before the click, because its popup is
        // shown against the attached view.
        activity.setContentView(dropdown);
        ClickActionHandler menu = new ClickActionHandler(new DropdownMenuEndIconDelegate(dropdown), 4);
        // Clicks alternate between showing and hiding the adapter's popup.
        menu.onClick(dropdown);
        assertTrue(dropdown.isPopupShowing());
        menu.onClick(dropdown);
        assertFalse(dropdown.isPopupShowing());

        // The date picker's selector is never set, so its click always throws.
        assertThrows(NullPointerException.class, () -> new ClickActionHandler(new MaterialDatePicker(), 1).onClick(text));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventStoreSchedulesContextsWithEventsAndCountsDrops() {
        // A null second argument is passed to the store; the test only needs the database from
        // getDb().
        SQLiteEventStore store = new SQLiteEventStore(activity, null);
        SQLiteDatabase db = store.getDb();
        // Two contexts are inserted with values in the table's column order: "idle" has no events,
        // and "busy" has priority 1 and a stored extras value.
        db.execSQL("INSERT INTO transport_contexts VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] {1, "idle", 0, null, 2, "busy", 1, "AQI="});
        // Both events point at context 2, so only "busy" has pending work.
        db.execSQL("INSERT INTO events (context_id) VALUES (?), (?)", new Object[] {2, 2});
        Slots scheduler = new Slots(0);
        // Running the initializer asks the store for contexts with events and hands each to the
        // scheduler, which stores them in its h field.
        new EventDropRecorder(new WorkInitializer(store, scheduler), 0).execute();
        List<TransportContext> scheduled = (List<TransportContext>) scheduler.h;
        // The "idle" context is skipped because it has no rows in events, so exactly one context
        // is scheduled, and its extras are read back as the bytes asserted below.
        assertEquals(1, scheduled.size());
        assertEquals("busy", scheduled.get(0).backendName);
        assertEquals(1, scheduled.get(0).priority);
        assertArrayEquals(new byte[] {1, 2}, scheduled.get(0).extras);

        // Each apply adds one dropped event for its log source, so two applies for "src" give a
        // count of 2 in one row, not two rows.
        EventDropRecorder drop = new EventDropRecorder("src", 0);
        drop.apply(db);
        drop.apply(db);
        new EventDropRecorder("other", 0).apply(db);
        StringBuilder rows = new StringBuilder();
        // Ordering by log_source makes the joined string fixed: "other" sorts before "src".
        try (Cursor c = db.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped ORDER BY log_source", null)) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getInt(2)).append(';');
            }
        }
        // The format is source, reason, count; both sources get reason 2, and the counts are 1 and
        // 2 from the applies above.
        assertEquals("other 2 1;src 2 2;", rows.toString());
    }

    @Test
    public void graphOutputGoesToTheHandlerAndEndsTheInvocation() {
        OutputHandler handler = new OutputHandler();
        Object[] result = {null};
        // The listener records whatever list reaches it, so assertSame can prove the handler
        // receives the packet list itself rather than a copy.
        handler.resultListener = (r, i) -> result[0] = r;
        long[] end = {0};
        List<Packet> packets = Arrays.asList(new Packet(42), new Packet(43));
        // process hands the packets to the handler and ends the invocation through the stats
        // logger; the logger receives 42, taken from the first packet, not 43.
        new ProgressThrottleCallback(handler, (TasksStatsLogger) t -> end[0] = t).process(packets);
        assertSame(packets, result[0]);
        assertEquals(42, end[0]);
    }

    @Test
    public void charSplitMatcherFindsTheNextDelimiterFromStart() {
        // The matcher searches for either ',' or ';'.
        EventDropRecorder matcher = new EventDropRecorder(new char[] {',', ';'}, 1);
        // Starting at index 2 skips the ',' at 1 and finds the ';' at 3, returned as Pair(3, 1).
        assertEquals(new Pair<>(3, 1), matcher.invoke("a,b;c", 2));
        // From index 4 only "c" remains, so there is no delimiter and the result is null.
        assertNull(matcher.invoke("a,b;c", 4));
    }

    @Test
    public void serialExecutorRunsTasksInOrder() throws Exception {
        // The pool has three threads, but the serial wrapper runs each task only after the one
        // before it ends, so the list fills in submission order.
        AppCompatDelegate.SerialExecutor serial = new AppCompatDelegate.SerialExecutor(Executors.newFixedThreadPool(3));
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            int n = i;
            serial.execute(() -> {
                order.add(n);
                done.countDown();
            });
        }
        // The five-second latch wait stops a lost task from hanging the test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    @Test
    public void fontBackInvokerAndBatchKindsHandTheirPayloadOn() {
        Typeface[] font = {null};
        // The runnable calls onFontRetrieved with its typeface when the main looper runs it, so
        // nothing is delivered at post time.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(new ResourcesCompat.FontCallback() {
            @Override
            public void onFontRetrieved(Typeface typeface) {
                font[0] = typeface;
            }
        }, Typeface.DEFAULT_BOLD, 2));
        assertNull(font[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.DEFAULT_BOLD, font[0]);

        AppCompatActivity app = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Running this kind registers one observer on the activity's lifecycle instead of touching
        // the dispatcher at once.
        new DispatchRunnable(app, app.getOnBackPressedDispatcher(), 1).run();
        // The cast and the manual onCreate stand in for the lifecycle event, which sets the
        // dispatcher's invoker to the activity's OnBackInvokedDispatcher.
        assertEquals(1, app.mLifecycleRegistry.observers.size());
        ((BackInvokerObserver) app.mLifecycleRegistry.observers.get(0)).onCreate();
        assertSame(app.getOnBackInvokedDispatcher(), app.getOnBackPressedDispatcher().invoker);

        AtomicInteger closed = new AtomicInteger();
        AutoCloseable first = closed::incrementAndGet;
        AutoCloseable second = closed::incrementAndGet;
        BatchQueue queue = new BatchQueue();
        // Two closeables wait in the queue; only the one in the handed batch should be closed and
        // removed.
        queue.pending.addAll(Arrays.asList(first, second));
        // Kind 6 closes each closeable in the batch once and takes it out of pending, so the count
        // is 1 and only second remains.
        new DispatchRunnable(queue, Collections.singletonList(first), 6).run();
        assertEquals(1, closed.get());
        assertEquals(Collections.singletonList(second), queue.pending);
    }

    @Test
    public void callbackKindsGuardTheCollectionIgnoreTheArgumentAndReadTheLoop() {
        // The collection is empty, so the only element the callback can meet is the collection
        // itself, passed in directly.
        kotlin.collections.AbstractCollection<Object> collection = new kotlin.collections.AbstractCollection<Object>() {
            @Override
            public int getSize() {
                return 0;
            }

            @Override
            public Iterator<Object> iterator() {
                return Collections.emptyIterator();
            }
        };
        // The element-to-string kind prints "(this Collection)" when the argument is the
        // collection itself, which stops a self-containing collection's text from recursing; other
        // values become their plain string.
        DispatchCallback toString = new DispatchCallback(collection, 1);
        assertEquals("(this Collection)", toString.invoke(collection));
        assertEquals("7", toString.invoke(7));
        // The Function0 kind calls its supplier and ignores whatever argument it is given.
        assertEquals("made", new DispatchCallback((Function0) () -> "made", 6).invoke("ignored"));

        GlassesLink link = new GlassesLink(Robolectric.buildActivity(PlayerActivity.class).get(), "usb", null);
        // The gate combines the link and an EngineLoop made with 42; kind 15 selects its
        // behaviour.
        Slots gate = new Slots(link, null, new EngineLoop(42), 15);
        List<Object> fed = new ArrayList<>();
        DispatchCallback feed = new DispatchCallback(gate, 5);
        // While the link runs, the callback feeds the loop's 42 as a long to the function it
        // receives.
        feed.invoke((Function1<Object, Object>) fed::add);
        // Setting stopped makes the next feed pass 0L instead, so the list ends as [42, 0].
        link.stopped = true;
        feed.invoke((Function1<Object, Object>) fed::add);
        assertEquals(Arrays.asList(42L, 0L), fed);
    }
}
