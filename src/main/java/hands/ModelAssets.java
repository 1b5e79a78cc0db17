/*
 * Copies a bundled asset into a direct, native-order ByteBuffer that is positioned at zero.
 */
package hands;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ModelAssets {
    private ModelAssets() {
    }

    /** Reads an app asset fully into a direct buffer, as the landmarker takes its model. */
    public static ByteBuffer load(Context context, String asset) throws IOException {
        try (InputStream in = context.getAssets().open(asset)) {
            // The whole asset is held twice, once in this array and once in the buffer, until the
            // method returns.
            byte[] bytes = in.readAllBytes();
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            // Rewinding after put sets the position back to zero; without it the reader would find
            // no bytes remaining.
            buffer.put(bytes).rewind();
            return buffer;
        }
    }
}
