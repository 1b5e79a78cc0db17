package result;

/** The end of one import: ImportOk or ImportFailed. */
public abstract class ImportResult {
}
