// Stand-in for AndroidX Insets: a, b, c, d are left, top, right, bottom.
package d0;

public final class b_2 {
    public final int a, b, c, d;

    public b_2(int left, int top, int right, int bottom) {
        this.a = left;
        this.b = top;
        this.c = right;
        this.d = bottom;
    }
}
