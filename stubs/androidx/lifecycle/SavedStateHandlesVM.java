// Stand-in for AndroidX lifecycle's SavedStateHandlesVM.
package androidx.lifecycle;

public final class SavedStateHandlesVM extends ViewModel {
}
