// Stand-in for datatransport's SQLiteEventStore: the event database (getDb()) with the tables its
// queries read, its Function, and the reader of loadActiveContexts' rows.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.google.android.datatransport.runtime.TransportContext;

import java.util.ArrayList;

public class SQLiteEventStore extends SQLiteOpenHelper {
    public SQLiteEventStore(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY(log_source, reason))");
    }

    /**
     * No upgrade steps here, and the tables carry only the columns these queries read, unlike
     * datatransport's versioned schema migrations.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    public interface Function {
        Object apply(Object input);
    }

    /** Reads loadActiveContexts' rows (_id, backend_name, priority, extras in Base64) into TransportContexts; kind 12 is the only one used. */
    public static final class ContextsReader implements Function {
        public final int kind;

        public ContextsReader(int kind) {
            this.kind = kind;
        }

        @Override
        public Object apply(Object input) {
            Cursor cursor = (Cursor) input;
            ArrayList<TransportContext> contexts = new ArrayList<>();
            while (cursor.moveToNext()) {
                String extras = cursor.getString(3);
                contexts.add(new TransportContext(cursor.getString(1), cursor.getInt(2), extras == null ? null : Base64.decode(extras, Base64.DEFAULT)));
            }
            return contexts;
        }
    }
}
