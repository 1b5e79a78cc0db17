// Stand-in for AndroidX lifecycle's SavedStateHandlesVM.
package androidx.lifecycle;

public final class k0_2 extends n0_2 {
}
