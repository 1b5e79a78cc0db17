// Stand-in for AndroidX lifecycle's CreationExtras.Empty.
package viewmodel.init;

public final class EmptyExtras extends CreationExtras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();

    private EmptyExtras() {
    }
}
