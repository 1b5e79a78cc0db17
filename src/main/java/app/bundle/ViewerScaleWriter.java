package app.bundle;

import app.hud.ViewerScaleReader;
import functions.FileAction;
import runtime.BoundFunction;
import math.ScaleUtils;
import io.FileIo;
import text.TextCharsets;
import runtime.Checks;
import app.util.CompletionResult;

import java.io.File;

public final class ViewerScaleWriter extends BoundFunction implements FileAction {
    @Override // functions.FileAction
    public final Object invoke(Object sourceArg, Object targetArg) {
        File sourceDir = (File) sourceArg;
        File targetDir = (File) targetArg;
        Checks.checkParameter(sourceDir, "p0");
        // Null check on the bound receiver
        this.receiver.getClass();
        // Any failure while reading or writing is ignored, so the action always returns
        // CompletionResult.INSTANCE.
        try {
            // Carries a non-default viewer scale over to the target, capped at 100
            File existingScaleFile = new File(targetDir, "viewer-scale.txt");
            // A scale file already in the target is kept and never overwritten.
            if (!existingScaleFile.exists()) {
                int scale = ViewerScaleReader.readViewerScale(sourceDir);
                // 50 is the default, so nothing is written for it.
                if (scale != 50) {
                    File scaleFile = new File(targetDir, "viewer-scale.txt");
                    // A source scale of 250 is stored as 100.
                    int cappedScale = ScaleUtils.atMost(scale, 100);
                    if (cappedScale == 50) {
                        scaleFile.delete();
                    } else if (targetDir.isDirectory()) {
                        // Nothing is written unless the target directory exists.
                        FileIo.writeText(scaleFile, String.valueOf(cappedScale), TextCharsets.DEFAULT);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return CompletionResult.INSTANCE;
    }

    public ViewerScaleWriter(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }
}
