/*
 * Device probing that needs no session. probeDevice collects the phone's display, USB, sensor and
 * camera facts into one JSON document and the caller's request into a second one. It then asks the
 * native chooser for a rig against the PRIORS table. The result carries the device JSON, the rig
 * JSON and a text log of all inputs plus the per-prior scores array. JSON errors surface as
 * IllegalStateException.
 */
package works.ar.arengine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.view.Display;

import capture.CameraInfo;

import dradatra.tracking.DeviceRequest;
import dradatra.tracking.ProbeResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.EngineUtils;

import works.ar.arengine.internal.DeviceNative;

/** The engine's entry points that need no session: its version and the device probe. */
public final class ArEngine {
    /**
     * The only instance; the constructor is private.
     */
    public static final ArEngine INSTANCE = new ArEngine();

    /**
     * Known glasses. A display whose name contains "display", or else a USB device of "vendorId"
     * whose product name contains "usbProduct", matches. fovDeg is the diagonal field of view, ipdM
     * the eye distance; imuLink names the link that reads the glasses' IMU.
     */
    public static final String PRIORS = "[{\"name\":\"Air\",\"display\":\"Air\",\"vendorId\":13080,\"usbProduct\":\"Air\",\"fovDeg\":46.0,\"ipdM\":0.063,\"imuType\":2,\"imuLink\":\"xreal-air-hid\"},"
            + "{\"name\":\"One\",\"display\":\"One\",\"vendorId\":13080,\"usbProduct\":\"One\",\"fovDeg\":50.0,\"ipdM\":0.063,\"imuType\":2,\"imuLink\":\"xreal-one-net\"}]";

    private ArEngine() {
    }

    public final String getVersion() {
        // A fixed string, not read from any build data.
        return "1.0";
    }

    /**
     * Gathers the phone's facts (model, the requested display, USB devices, motion sensors, back
     * camera), lets the native chooser pick a rig from PRIORS, and returns both documents with a log.
     */
    public static ProbeResult probeDevice(Context context, DeviceRequest request) {
        try {
            JSONObject device = new JSONObject().put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT);
            DisplayManager displays = context.getSystemService(DisplayManager.class);
            // A negative id means no display was requested; getDisplay gives null for an id that
            // no longer exists, and the display entry is then left out.
            Display display = request.externalDisplayId >= 0 && displays != null ? displays.getDisplay(request.externalDisplayId) : null;
            if (display != null) {
                Display.Mode mode = display.getMode();
                // Width and height are the mode's physical pixels; presentation tells whether the
                // display carries FLAG_PRESENTATION.
                device.put("display", new JSONObject().put("name", display.getName()).put("width", mode.getPhysicalWidth()).put("height", mode.getPhysicalHeight())
                        .put("refreshRate", (double) display.getRefreshRate()).put("presentation", (display.getFlags() & Display.FLAG_PRESENTATION) != 0));
            }
            JSONArray usb = new JSONArray();
            UsbManager usbManager = context.getSystemService(UsbManager.class);
            if (usbManager != null) {
                for (UsbDevice d : usbManager.getDeviceList().values()) {
                    String serial;
                    try {
                        // Without USB permission, getSerialNumber throws SecurityException and the
                        // serial is null; org.json's put drops a null value, so the key is then
                        // absent.
                        serial = d.getSerialNumber();
                    } catch (SecurityException e) {
                        serial = null;
                    }
                    // productName can be null as well, in which case its key is also left out.
                    usb.put(new JSONObject().put("vendorId", d.getVendorId()).put("productId", d.getProductId()).put("productName", d.getProductName())
                            .put("serial", serial).put("version", d.getVersion()));
                }
            }
            device.put("usb", usb);
            SensorManager sensors = context.getSystemService(SensorManager.class);
            // A missing SensorManager counts as no accelerometer and no gyroscope.
            device.put("accelerometer", sensors != null && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
            device.put("gyroscope", sensors != null && sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
            CameraInfo camera = EngineUtils.findCamera(context);
            // True only when findCamera returned a back camera, so a front-only phone reports
            // false.
            device.put("backCamera", camera != null && camera.backFacing);
            JSONObject requestJson = new JSONObject().put("showOnExternalDisplay", request.showOnExternalDisplay).put("externalDisplayId", request.externalDisplayId)
                    .put("windowOnly", request.windowOnly).put("imuLinkWorks", request.imuLinkWorks).put("clearLenses", request.clearLenses).put("xrBuild", request.xrBuild);
            // One score slot per prior, sized by parsing PRIORS; the array is passed to chooseRig
            // and printed after it returns.
            double[] scores = new double[new JSONArray(PRIORS).length()];
            String deviceJson = device.toString();
            String rigJson = DeviceNative.chooseRig(deviceJson, PRIORS, requestJson.toString(), scores);
            String details = "device: " + deviceJson + "\nrequest: " + requestJson + "\nscores: " + Arrays.toString(scores) + "\nrig: " + rigJson;
            return new ProbeResult(deviceJson, rigJson, details);
        } catch (JSONException e) {
            // The checked JSONException is wrapped in an unchecked exception, so callers need no
            // throws clause.
            throw new IllegalStateException("probe: " + e.getMessage(), e);
        }
    }
}
