/*
 * Copies the viewer scale read from a source directory into a target directory, as a Function2
 * bound to a receiver.
 */
package app.bundle;

import app.hud.ViewerScaleReader;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.ranges.RangesKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.io.File;

public final class ViewerScaleWriter extends FunctionReferenceImpl implements Function2 {
    @Override // Function2
    public final Object invoke(Object sourceArg, Object targetArg) {
        File sourceDir = (File) sourceArg;
        File targetDir = (File) targetArg;
        // Only the source directory is null-checked here.
        Intrinsics.checkNotNullParameter(sourceDir, "p0");
        // Null check on the bound receiver
        this.receiver.getClass();
        // Any failure while reading or writing is ignored, so the action always returns
        // Unit.INSTANCE.
        try {
            // Carries a non-default viewer scale over to the target, capped at 100
            File existingScaleFile = new File(targetDir, "viewer-scale.txt");
            // An existing scale file in the target is never overwritten.
            if (!existingScaleFile.exists()) {
                int scale = ViewerScaleReader.readViewerScale(sourceDir);
                // A scale of 50 is treated as the default, and nothing is written for it.
                if (scale != 50) {
                    File scaleFile = new File(targetDir, "viewer-scale.txt");
                    // For example, a scale of 140 is written as "100", and 30 is written as "30".
                    int cappedScale = RangesKt.coerceAtMost(scale, 100);
                    if (cappedScale == 50) {
                        scaleFile.delete();
                    } else if (targetDir.isDirectory()) {
                        FilesKt.writeText(scaleFile, String.valueOf(cappedScale), Charsets.UTF_8);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return Unit.INSTANCE;
    }

    /**
     * This passes arity, receiver, owner, name and signature through to FunctionReferenceImpl,
     * with flags fixed at 0.
     */
    public ViewerScaleWriter(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }
}
