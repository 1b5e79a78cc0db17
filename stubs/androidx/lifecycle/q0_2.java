// Stand-in for AndroidX lifecycle's ViewModelProvider.Factory: create(modelClass, extras) as b.
package androidx.lifecycle;

import viewmodel.init.DefaultCreationExtras;

public interface q0_2 {
    n0_2 b(Class modelClass, DefaultCreationExtras extras);
}
