package app.bundle;

/** Stage of an import, shown in the progress text. */
public enum ImportStage {
    /**
     * Any stage other than COPYING shows the unpacking text.
     */
    COPYING, UNPACKING;

}
