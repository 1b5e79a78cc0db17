package tracking;

import android.media.Image;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The test plays the camera sensor: a picture posted to the ImageReader's surface comes out as a
 * blank YUV_420_888 image of the reader's size (Robolectric's image has no planes).
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class CameraFrames extends ShadowImageReader.ShadowSurfaceImage {
    @RealObject
    private Image image;

    @Implementation
    protected Object nativeCreatePlanes(int count, int format, long usage) throws ClassNotFoundException {
        Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Object planes = Array.newInstance(plane, count);
        for (int i = 0; i < count; i++) {
            int row = i == 0 ? image.getWidth() : image.getWidth() / 2;
            int rows = i == 0 ? image.getHeight() : image.getHeight() / 2;
            Array.set(planes, i, ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, row), ClassParameter.from(int.class, 1), ClassParameter.from(ByteBuffer.class, ByteBuffer.allocate(row * rows))));
        }
        return planes;
    }
}
