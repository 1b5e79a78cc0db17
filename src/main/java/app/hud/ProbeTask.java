/*
 * Runs a device probe for PlayerActivity when invoked and condenses the engine's ProbeResult into
 * a ProbeSummary of its verdict, summary and details. invoke blocks until ArEngine.probeDevice
 * returns.
 */
package app.hud;

import app.report.ProbeSummary;

import kotlin.jvm.functions.Function0;

import works.ar.arengine.ArEngine;
import works.ar.arengine.app.player.PlayerActivity;
import dradatra.tracking.DeviceRequest;
import dradatra.tracking.ProbeResult;

import kotlin.jvm.internal.Intrinsics;

public final class ProbeTask implements Function0 {
    public final PlayerActivity activity;
    public final boolean useHardware;

    public ProbeTask(PlayerActivity playerActivity, boolean useHardware) {
        this.activity = playerActivity;
        this.useHardware = useHardware;
    }

    @Override
    public final Object invoke() {
        // Only the fifth request argument varies, taking useHardware; the other arguments are
        // fixed.
        DeviceRequest deviceRequest = new DeviceRequest(false, -1, false, false, this.useHardware, false);
        ProbeResult report = ArEngine.probeDevice(this.activity, deviceRequest);
        Intrinsics.checkNotNullParameter(report, "report");
        return new ProbeSummary(report.verdict, report.summary, report.details);
    }
}
