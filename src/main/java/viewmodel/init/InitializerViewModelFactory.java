/*
 * Creates a ViewModel by scanning the registered initializers for one whose class equals the
 * requested class exactly, then invoking it with the extras.
 */
package viewmodel.init;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {

    public final ViewModelInitializer[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer ... initializers) {
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class modelClass, DefaultCreationExtras extras) {
      ViewModel mInstance = null;
      // The loop does not stop at a match, so with duplicate classes every matching initializer
      // runs and the last one wins.
      for(ViewModelInitializer initializer: initializers) {
        if (initializer.clazz.equals(modelClass)) {
          mInstance = (ViewModel) initializer.initializer.invoke(extras);
        }
      }

      // Also reached when a matching initializer returns null.
      if (mInstance == null) {
        throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
      }

      return mInstance;
    }
}
