/*
 * An immutable wrapper around a project's folder name, for a click handler.
 */
package projects;

/** One project row of the home list; [name] is its store folder. */
public final class ProjectEntry {
    public final String name;

    public ProjectEntry(String name) {
        this.name = name;
    }
}
