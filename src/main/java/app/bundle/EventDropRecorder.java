/*
 * Serves four callback roles on one bound target: opening a picked document in the importer,
 * scheduling transport contexts that still have stored events, counting a dropped log event, and a
 * two-argument function chosen by kind. execute and apply both work against the transport SQLite
 * store; apply takes the log source as its target and upserts a row in log_event_dropped. The
 * kind-based invoke either forwards unpacking progress to a throttled sink or finds the next
 * delimiter in a text.
 */
package app.bundle;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import works.ar.arengine.app.HomeActivity;
import works.ar.arengine.app.importer.ImportActivity;

/**
 * Callback that opens a picked file in the importer, counts dropped log events per
 * {@code (log source, reason)}, schedules transport contexts that have events, and adapts
 * two-argument callbacks selected by a small integer kind.
 */
public final class EventDropRecorder implements Function2, SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, ActivityResultCallback {
    /** Object the selected callback works on. */
    public final Object target;
    /** Selects the two-argument callback. */
    public final int kind;

    /**
     * Each interface method casts target to its own type, so an instance serves only the role that
     * matches the target it was built with.
     */
    public EventDropRecorder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onActivityResult(Object obj) {
        HomeActivity homeActivity = (HomeActivity) target;
        Uri uri = (Uri) obj;
        // A null result means no file was picked, and nothing opens.
        if (uri != null) {
            // The importer may read the content URI.
            homeActivity.startActivity(
                    new Intent(homeActivity, ImportActivity.class)
                            .setAction(Intent.ACTION_VIEW)
                            .setData(uri)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }

    @Override public void execute() {
        WorkInitializer scheduler = (WorkInitializer) target;
        SQLiteDatabase writableDatabase = ((SQLiteEventStore) scheduler.store).getDb();
        writableDatabase.beginTransaction();
        // The read runs inside a transaction that is marked successful only when the query and the
        // reader both succeed; endTransaction always ends it.
        Iterable contexts;
        try {
            // The join with events keeps only contexts that own at least one event, and DISTINCT
            // lists each such context once.
            Cursor cursor = writableDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
            SQLiteEventStore.Function reader = new SQLiteEventStore.ContextsReader(12);
            Object result;
            try {
                result = reader.apply(cursor);
            } finally {
                // The cursor is closed even when reading fails.
                cursor.close();
            }
            contexts = (List) result;
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
        // Scheduling happens after the transaction has ended, so no transaction is open while each
        // context is scheduled.
        for (TransportContext contextFactory : (Iterable<TransportContext>) contexts) {
            ((Slots) scheduler.scheduler).schedule(contextFactory);
        }
    }

    @Override public Object apply(Object obj) {
        String logSource = (String) target;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        // The reason is always CACHE_FULL here; rows are keyed by the pair of log source and
        // reason.
        int reason = LogEventDropped.Reason.CACHE_FULL.getNumber();
        Cursor cursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(reason)});
        boolean exists;
        try {
            exists = cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
        // An existing row is incremented by one; otherwise a new row starts at count 1, so three
        // drops for one source give a count of 3. Both paths return null.
        if (exists) {
            database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + 1 WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(reason)});
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("log_source", logSource);
        contentValues.put("reason", Integer.valueOf(reason));
        contentValues.put("events_dropped_count", Long.valueOf(1L));
        database.insert("log_event_dropped", null, contentValues);
        return null;
    }

    @Override
    public Object invoke(Object firstArg, Object secondArg) {
        switch (kind) {
            case 0: {
                ProgressThrottleCallback importProgressSink = (ProgressThrottleCallback) target;
                Long done = (Long) firstArg;
                Long total = (Long) secondArg;
                // Byte counts are reported as the UNPACKING stage; the sink drops calls that
                // arrive within 100 ms of the last accepted one.
                importProgressSink.invoke(
                    ImportStage.UNPACKING,
                    done,
                    total);
                return Unit.INSTANCE;
            }
            default: {
                char[] delimiters = (char[]) target;
                CharSequence text = (CharSequence) firstArg;
                int start = (Integer) secondArg;
                Intrinsics.checkNotNullParameter(text, "$this$DelimitedRangesSequence");
                // Searches from start for the first delimiter, case-sensitively, and returns its
                // index with length 1, or null when none is left. For example, text "a,b" with
                // delimiters {','} and start 0 gives (1, 1).
                int index = StringsKt.indexOfAny(text, delimiters, start, false);
                Pair pair;
                if (index < 0) {
                    pair = null;
                } else {
                    pair = new Pair(Integer.valueOf(index), Integer.valueOf(1));
                }
                return pair;
            }
        }
    }
}
