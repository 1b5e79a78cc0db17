package viewmodel.init;

/**
 * A [CreationExtras] implementation that starts with a copy of the given extras.
 */
public final class DefaultCreationExtras extends CreationExtras {

    /**
     * flags is not used; this starts from the empty extras.
     */
    public DefaultCreationExtras(int flags) {
      this(EmptyExtras.INSTANCE);
    }

    public DefaultCreationExtras(CreationExtras initialExtras) {
      super();
      // Entries are copied, so later puts here leave initialExtras' map unchanged.
      this.map.putAll(initialExtras.map);
    }
}
