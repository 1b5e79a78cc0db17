/*
 * An immutable project record built by ProjectStore.project; [name] falls back to [id], and
 * [created] may be null.
 */
package project;

/** An installed project: [id] is its store folder, [key] the package's own id ("" when it has none). */
public final class Project {
    public final String id;
    public final String key;
    public final String name;
    public final String created;

    public Project(String id, String key, String name, String created) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.created = created;
    }
}
