package app.hud;

import app.report.ProbeSummary;

import n3.a_2;

import works.ar.arengine.ArEngine;
import works.ar.arengine.app.player.PlayerActivity;
import dradatra.tracking.DeviceRequest;
import dradatra.tracking.DeviceReport;

import o3.d_2;

/**
 * Runs a device probe and condenses the report into a ProbeSummary of verdict, summary and
 * details.
 */
public final class ProbeTask implements a_2 {
    public final PlayerActivity activity;
    public final boolean useHardware;

    public ProbeTask(PlayerActivity playerActivity, boolean useHardware) {
        this.activity = playerActivity;
        this.useHardware = useHardware;
    }

    @Override
    public final Object a() {
        int i = PlayerActivity.STABILITY;
        // Only the hardware flag comes from the constructor; every other request field is fixed.
        DeviceRequest deviceRequest = new DeviceRequest(false, -1, false, false, this.useHardware, false);
        DeviceReport report = ArEngine.probeDevice(this.activity, deviceRequest);
        d_2.e(report, "report");
        return new ProbeSummary(report.verdict, report.summary, report.details);
    }
}
