/*
 * Parses the rig JSON of a device probe into fixed fields and keeps the probe's text log as
 * details.
 */
package dradatra.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of ArEngine.probeDevice: the probe's text log and the rig's fields. panelWidth holds
 * the diagonal field of view in degrees and panelHeight the eye distance in metres. A rig that
 * does not parse leaves the defaults.
 */
public final class ProbeResult {
    public final String details;
    public final String verdict;
    public final String summary;
    public final String productName;
    public final String connectionType;
    public final String serial;
    public final String firmware;
    public final String displayMode;
    public final boolean imuPresent;
    public final int imuType;
    public final double panelWidth;
    public final double panelHeight;
    public final String imuLink;

    public ProbeResult(String deviceJson, String rigJson, String details) {
        this.details = details;
        JSONObject rig;
        try {
            // Text that is not a JSON object falls back to an empty object, so every field takes
            // its default below and the constructor does not throw.
            rig = new JSONObject(rigJson);
        } catch (JSONException e) {
            rig = new JSONObject();
        }
        // Missing keys give "" for strings, false for booleans, 0 for ints and the given defaults
        // for the doubles: a rig of {} yields panelWidth 45.0 and panelHeight 0.063.
        this.verdict = rig.optString("verdict");
        this.summary = rig.optString("summary");
        this.productName = rig.optString("productName");
        this.connectionType = rig.optString("connectionType");
        this.serial = rig.optString("serial");
        this.firmware = rig.optString("firmware");
        this.displayMode = rig.optString("displayMode");
        this.imuPresent = rig.optBoolean("imuPresent");
        this.imuType = rig.optInt("imuType");
        this.panelWidth = rig.optDouble("panelWidth", 45.0);
        this.panelHeight = rig.optDouble("panelHeight", 0.063);
        this.imuLink = rig.optString("imuLink");
    }
}
