// Stand-in for an R8 lambda group of datatransport's SQLiteEventStore; kind 12, the only one used,
// reads loadActiveContexts' rows (_id, backend_name, priority, extras in Base64) into TransportContexts.
package com.google.mediapipe.tasks.core.logging;

import android.database.Cursor;
import android.util.Base64;

import java.util.ArrayList;

public final class a_2 implements r1.c {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        ArrayList<l1.b_2> contexts = new ArrayList<>();
        while (cursor.moveToNext()) {
            String extras = cursor.getString(3);
            contexts.add(new l1.b_2(cursor.getString(1), cursor.getInt(2), extras == null ? null : Base64.decode(extras, Base64.DEFAULT)));
        }
        return contexts;
    }
}
