// Stand-in for R8's unboxed datatransport LogEventDropped.Reason: a(value) is the reason number of value (ordinal + 1).
package r;

public final class e_2 {
    public static int a(int value) {
        return value - 1;
    }
}
