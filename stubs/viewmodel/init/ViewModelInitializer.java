// Stand-in for AndroidX lifecycle's ViewModelInitializer: the model class it creates.
package viewmodel.init;

public final class ViewModelInitializer {
    public final Class clazz;

    public ViewModelInitializer(Class clazz) {
        this.clazz = clazz;
    }
}
