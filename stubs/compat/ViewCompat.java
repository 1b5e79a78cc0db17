// Stand-in for AndroidX core's ViewCompat: its view-animator map, only read here.
package compat;

import java.util.WeakHashMap;

public class ViewCompat {
    public static WeakHashMap viewMap;
}
