// Stand-in for AndroidX lifecycle's ViewModelProvider.Factory.
package androidx.lifecycle;

import viewmodel.init.DefaultCreationExtras;

public final class ViewModelProvider {
    public interface Factory {
        /**
         * The only create here, whereas AndroidX also has create(modelClass) without extras.
         */
        ViewModel create(Class modelClass, DefaultCreationExtras extras);
    }
}
