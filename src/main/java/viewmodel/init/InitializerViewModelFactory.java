package viewmodel.init;

import androidx.lifecycle.n0_2;
import androidx.lifecycle.q0_2;

public final class InitializerViewModelFactory implements q0_2 {

    public final ViewModelInitializer[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer ... initializers) {
        this.initializers = initializers;
    }

    @Override
    public final n0_2 b(Class modelClass, DefaultCreationExtras extras) {
      n0_2 mInstance = null;
      for(ViewModelInitializer initializer: initializers) {
        // Matching uses exact class equality, so a subclass of a registered class does not match.
        if (initializer.clazz.equals(modelClass)) {
          mInstance = (n0_2) initializer.initializer.invoke(extras);
        }
      }

      // When no initializer's clazz equals modelClass, an exception naming that class is thrown.
      if (mInstance == null) {
        throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
      }

      return mInstance;
    }
}
