/*
 * Wraps the installed project as a successful import result; equality, hash code and string form
 * all come from that project.
 */
package app.bundle;

import kotlin.jvm.internal.Intrinsics;
import project.Project;
import result.ImportResult;

/** The zip was installed as [project]. */
public final class ImportOk extends ImportResult {
    /** The installed project. */
    public final Project project;

    public ImportOk(Project project) {
        this.project = project;
    }

    @Override public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof ImportOk) && Intrinsics.areEqual(project, ((ImportOk) other).project);
    }

    @Override public final int hashCode() {
        return project.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(project=" + project + ")";
    }
}
