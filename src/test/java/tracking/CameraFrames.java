/*
 * A Robolectric shadow that stands in for the camera sensor. addCamera registers back camera "0"
 * with the CameraManager shadow, and when the session's ImageReader gets a posted picture,
 * nativeCreatePlanes gives the resulting image real YUV_420_888 planes. Plane 0 covers the full
 * image and the other planes cover half the width and height, all zero-filled, so frame code that
 * reads pixel buffers works without native code.
 */
package tracking;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The test plays the camera sensor: a picture posted to the ImageReader's surface comes out as a
 * blank YUV_420_888 image of the reader's size (Robolectric's image has no planes).
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class CameraFrames extends ShadowImageReader.ShadowSurfaceImage {
    /**
     * The real image being shadowed; its width and height size the planes.
     */
    @RealObject
    private Image image;

    /** Back camera "0": a 1280x960 array streaming YUV at 1280x960 and 640x480; calibration in array pixels. */
    public static void addCamera(Context context, float[] calibration) {
        // The stream map lists only the sizes the session chooses from, and calibration is set
        // only when given, which lets a test add a camera with no intrinsics.
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = shadowOf(chars);
        c.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1280, 960));
        // The two YUV sizes let the session pick 640x480, half the array width, which is what
        // scales the intrinsics by 0.5.
        StreamConfiguration[] streams = {new StreamConfiguration(ImageFormat.YUV_420_888, 1280, 960, false),
            new StreamConfiguration(ImageFormat.YUV_420_888, 640, 480, false), new StreamConfiguration(0x22, 640, 480, false)};
        // Empty duration tables are enough because only the stream sizes are read.
        StreamConfigurationDuration[] none = new StreamConfigurationDuration[0];
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(streams, none, none,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, false));
        if (calibration != null) {
            c.set(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION, calibration);
        }
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", chars);
    }

    @Implementation
    protected Object nativeCreatePlanes(int count, int format, long usage) throws ClassNotFoundException {
        // The plane class is hidden from the SDK, so it is loaded by name and filled by
        // reflection.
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
