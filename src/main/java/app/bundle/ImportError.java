package app.bundle;

/**
 * Why an import was rejected.
 */
public enum ImportError {
    /**
     * Every value before CANCELLED ends in a failure shown to the user.
     */
    EMPTY,

    NOT_A_ZIP,

    NOT_A_PROJECT,

    UNSAFE_PATH,

    LINK_ENTRY,

    DUPLICATE,

    TOO_MANY_ENTRIES,

    TOO_BIG,

    DAMAGED,

    NEWER_FORMAT,

    NO_SPACE,

    UNREADABLE,

    /** The user cancelled; the activity just closes. */
    CANCELLED

    ;

}
