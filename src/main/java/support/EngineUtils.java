/*
 * Camera helpers for the engine. findCamera picks the camera to track with, and readIntrinsics
 * turns that camera's characteristics into a pinhole model for its small YUV stream: focal lengths
 * and principal point, both in pixels. The first readIntrinsics overload fetches characteristics
 * by id and delegates to the second, which does the work. Every failure path returns null instead
 * of throwing, so callers must check.
 */
package support;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.util.SizeF;

import capture.CameraInfo;
import capture.CameraIntrinsics;

import java.util.Locale;

public final class EngineUtils {
    private EngineUtils() {
    }

    /** The first back camera, else the first front camera, else null. */
    public static CameraInfo findCamera(Context context) {
        CameraManager manager = context.getSystemService(CameraManager.class);
        // A device without a CameraManager gives null rather than throwing.
        if (manager == null) {
            return null;
        }
        try {
            CameraInfo front = null;
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                Integer orientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
                int degrees = orientation != null ? orientation : 0;
                // The first back camera wins at once, wherever it sits in the id list.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return new CameraInfo(id, degrees, true);
                }
                // Only the first front camera is remembered, as the fallback if no back camera
                // follows.
                if (front == null && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    front = new CameraInfo(id, degrees, false);
                }
            }
            return front;
        } catch (CameraAccessException e) {
            return null;
        }
    }

    /**
     * The intrinsics of the stream the session tracks on: the largest YUV_420_888 output at most
     * 640 wide, with fx, fy, cx, cy from the lens calibration, or else from the focal length and the
     * sensor size, scaled from the active array to that output. Null when the camera gives no such
     * output, no active array or neither source.
     */
    public static CameraIntrinsics readIntrinsics(CameraInfo camera, Context context) {
        try {
            // An unknown camera id throws IllegalArgumentException, which returns null, as an
            // access error does.
            return readIntrinsics(context.getSystemService(CameraManager.class).getCameraCharacteristics(camera.id));
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The same, from characteristics already read. */
    public static CameraIntrinsics readIntrinsics(CameraCharacteristics chars) {
        try {
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Rect active = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.YUV_420_888) : null;
            Size best = null;
            if (sizes != null) {
                for (Size size : sizes) {
                    // Picks the largest area among sizes at most 640 wide, and equal areas keep
                    // the earlier size; example: 1920x1080, 640x480 and 640x360 give 640x480.
                    if (size.getWidth() <= 640 && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                        best = size;
                    }
                }
            }
            // Without an output size or a positive active array there is nothing to scale to, so
            // null.
            if (best == null || active == null || active.width() <= 0 || active.height() <= 0) {
                return null;
            }
            double fx;
            double fy;
            double cx;
            double cy;
            float[] calibration = chars.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);
            float[] focal = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            SizeF sensor = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            Size pixels = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            if (calibration != null && calibration.length >= 4) {
                // The calibration is in pixels of the pre-correction array, taken as the active one.
                fx = calibration[0];
                fy = calibration[1];
                cx = calibration[2];
                cy = calibration[3];
            } else if (focal != null && focal.length > 0 && sensor != null && pixels != null) {
                // Focal length in mm, divided by sensor size in mm and multiplied by the pixel
                // count, gives pixels; example: 4.0 / 6.4 * 4000 = 2500.
                fx = focal[0] / sensor.getWidth() * pixels.getWidth();
                fy = focal[0] / sensor.getHeight() * pixels.getHeight();
                // This path puts the principal point at the centre of the active array.
                cx = active.width() / 2.0d;
                cy = active.height() / 2.0d;
            } else {
                return null;
            }
            // Scales active-array pixels to the chosen output; example: an active 4000x3000 array
            // and a 640x480 output give sx = sy = 0.16, so fx 2500 becomes 400.
            double sx = best.getWidth() / (double) active.width();
            double sy = best.getHeight() / (double) active.height();
            return new CameraIntrinsics(fx * sx, fy * sy, cx * sx, cy * sy, best.getWidth(), best.getHeight());
        } catch (IllegalArgumentException e) {
            // A key the device rejects with IllegalArgumentException also ends in null.
            return null;
        }
    }

    /** One decimal, with a dot, for the logs. */
    public static String formatNumber(double value) {
        // Locale.ROOT keeps the decimal point a dot on every device locale; example: 3.14159
        // prints as 3.1.
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
