// Stand-in for AndroidX lifecycle's ViewModelInitializer: the model class and the function that creates it.
package viewmodel.init;

import kotlin.jvm.functions.Function1;

public final class ViewModelInitializer {
    public final Class clazz;
    public final Function1 initializer;

    public ViewModelInitializer(Class clazz, Function1 initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }
}
