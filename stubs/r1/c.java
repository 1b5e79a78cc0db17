// Stand-in for datatransport's SQLiteEventStore.Function.
package r1;

public interface c {
    Object apply(Object input);
}
