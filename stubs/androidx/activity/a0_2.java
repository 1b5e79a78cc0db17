// Stand-in for an androidx.activity no-argument callback, called through a one-argument adapter that ignores its argument.
package androidx.activity;

public interface a0_2 {
    Object a();
}
