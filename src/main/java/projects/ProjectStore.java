/*
 * Lists the installed projects under the app's files/projects folder, which the constructor
 * creates. Each sub-folder's project.json becomes a Project through project(), and the list comes
 * back sorted by name, ignoring case.
 */
package projects;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.json.JSONObject;
import project.Project;

/** The folder of installed projects: one sub-folder per project, named by its id. */
public final class ProjectStore {
    public final File directory;

    public ProjectStore(Context context) {
        directory = new File(context.getFilesDir(), "projects");
        directory.mkdirs();
    }

    /** The installed projects by name; names starting with '.' are the importer's work folders. */
    public final List<Project> projects() {
        List<Project> list = new ArrayList<>();
        File[] dirs = directory.listFiles();
        // listFiles gives null when the folder cannot be read, and the result is then an empty
        // list.
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (!dir.isDirectory() || dir.getName().startsWith(".")) {
                continue;
            }
            JSONObject json;
            try {
                json = new JSONObject(FilesKt.readText(new File(dir, "project.json"), Charsets.UTF_8));
            } catch (Exception e) {
                // Listed under its folder name; opening it then tells that its files are missing.
                json = new JSONObject();
            }
            list.add(project(dir.getName(), json));
        }
        // Example: the names "beta" and "Alpha" sort as Alpha, then beta.
        list.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }

    public static Project project(String id, JSONObject json) {
        // A missing name falls back to the folder id, and a missing created date gives null.
        return new Project(id, json.optString("id"), json.optString("name", id), json.optString("created", null));
    }
}
