// Stand-in for AndroidX lifecycle's CreationExtras: the extras map.
package viewmodel.init;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lacks AndroidX's get(Key) lookup.
 */
public abstract class CreationExtras {
    public final Map map = new LinkedHashMap();
}
