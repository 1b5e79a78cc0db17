/*
 * Reads the viewer scale as a trimmed integer from a small text file in a project folder. A
 * missing, oversized, unparsable or out-of-range value yields the fallback.
 */
package app.hud;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ViewerScaleReader {
    public static final ViewerScaleReader INSTANCE = new ViewerScaleReader();

    // Reads a 0..100 scale from the project folder; falls back to 50.
    public static int readViewerScale(File projectFolder) {
        Intrinsics.checkNotNullParameter(projectFolder, "projectFolder");
        try {
            File scaleFile = new File(projectFolder, "viewer-scale.txt");
            // Files over 16 bytes are rejected before reading. A file holding " 75\n" trims to
            // "75" and returns 75.
            if (scaleFile.isFile() && scaleFile.length() <= 16) {
                int intValue = Integer.parseInt(StringsKt.trim((CharSequence) FilesKt.readText(scaleFile, Charsets.UTF_8)).toString());
                Integer num = intValue;
                // 101 is the first rejected value, so 100 is kept while 101 or -1 fall back. Any
                // exception, such as from non-numeric text, also ends at the fallback.
                if (intValue < 0 || intValue >= 101) {
                    num = null;
                }
                if (num != null) {
                    return num;
                }
            }
        } catch (Exception unused) {
        }
        return 50;
    }
}
