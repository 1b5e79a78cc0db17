// Stand-in for the native library "dradatra": the rig chooser of DeviceNative. It scores each
// known rig against the device facts and answers the best match as JSON.
package shadows;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import works.ar.arengine.internal.DeviceNative;

@Implements(value = DeviceNative.class, isInAndroidSdk = false)
public class ShadowDeviceNative {
    /**
     * Empty, so under Robolectric DeviceNative's own static initializer does not run.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Scores 1 for a display-name match and 0.5 for a USB product match; the best rig above 0
     * gives the glasses' fields, else none. The verdict is "ok" with a back camera and both motion
     * sensors, "limited" with the camera only, else "unsupported". Null when a document does not parse.
     */
    @Implementation
    protected static byte[] nativeChooseRigUtf8(byte[] deviceJson, byte[] priorsJson, byte[] requestJson, double[] scores) {
        try {
            JSONObject device = new JSONObject(new String(deviceJson, StandardCharsets.UTF_8));
            JSONArray priors = new JSONArray(new String(priorsJson, StandardCharsets.UTF_8));
            JSONObject request = new JSONObject(new String(requestJson, StandardCharsets.UTF_8));
            JSONObject display = device.optJSONObject("display");
            String displayName = display != null ? display.optString("name") : "";
            JSONArray usb = device.optJSONArray("usb");
            int best = -1;
            JSONObject bestUsb = null;
            for (int i = 0; i < priors.length() && i < scores.length; i++) {
                JSONObject prior = priors.getJSONObject(i);
                JSONObject match = null;
                for (int u = 0; usb != null && u < usb.length() && match == null; u++) {
                    JSONObject d = usb.getJSONObject(u);
                    if (d.optInt("vendorId") == prior.optInt("vendorId") && contains(d.optString("productName"), prior.optString("usbProduct"))) {
                        match = d;
                    }
                }
                scores[i] = contains(displayName, prior.optString("display")) ? 1.0 : match != null ? 0.5 : 0.0;
                if (scores[i] > 0.0 && (best < 0 || scores[i] > scores[best])) {
                    best = i;
                    bestUsb = match;
                }
            }
            JSONObject rig = new JSONObject().put("displayMode", displayName);
            String rigName = "no known glasses";
            if (best >= 0) {
                JSONObject prior = priors.getJSONObject(best);
                rigName = prior.getString("name");
                rig.put("productName", rigName).put("connectionType", "plug-in")
                        .put("serial", bestUsb != null ? bestUsb.optString("serial") : "").put("firmware", bestUsb != null ? bestUsb.optString("version") : "")
                        .put("imuPresent", true).put("imuType", prior.getInt("imuType")).put("panelWidth", prior.getDouble("fovDeg"))
                        .put("panelHeight", prior.getDouble("ipdM")).put("imuLink", prior.getString("imuLink"));
            } else {
                rig.put("productName", "").put("imuLink", "none");
            }
            boolean camera = device.optBoolean("backCamera");
            boolean imu = device.optBoolean("accelerometer") && device.optBoolean("gyroscope");
            String verdict = camera ? (imu ? "ok" : "limited") : "unsupported";
            rig.put("verdict", verdict).put("summary", rigName + (displayName.isEmpty() ? "" : " on " + displayName) + (request.optBoolean("clearLenses") ? ", clear lenses" : "")
                    + ": " + (camera ? "back camera" : "no back camera") + (imu ? ", motion sensors" : ", no motion sensors"));
            return rig.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean contains(String text, String part) {
        return !part.isEmpty() && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }
}
