/*
 * Robolectric tests of the home screen, which lists installed projects and offered zip files as
 * buttons and opens the player, the importer or a device report from them. Every test drives the
 * screen through the static helpers at the bottom of the class. `click` and `buttons` walk the
 * decor view through `all`, and `report` presses the report button and reads the dialog it shows.
 * `idleAfter` joins a named worker thread and then drains the main looper, so results posted back
 * from that thread are on screen before any assertion. `ImportTest` and `PlayerActivityTest` reuse
 * `click` and `idleAfter`.
 */
package works.ar.arengine.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.hud.LineupState;

import com.qode.dradatra.R;

import dradatra.tracking.DeviceRequest;
import dradatra.tracking.ProbeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import projects.ProjectStore;
import report.GlassesStatus;
import usb.LinkResult;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets up the store before the activity starts: p1 is a named project, p2 is a folder without
     * project.json, and the external files folder holds two zips and a text file.
     */
    @Test public void listsProjectsAndZipsAndOpensThem() throws Exception {
        // The store is the folder the home screen lists projects from, so files are written there
        // directly.
        File store = new ProjectStore(app).directory;
        write(new File(store, "p1/project.json"), "{\"name\":\"Alpha\"}");
        // p2 has no project.json, so it is listed under its folder name and opening it fails with
        // the missing-project toast.
        new File(store, "p2").mkdirs();
        File offered = app.getExternalFilesDir(null);
        // notes.txt is there to show that only .zip files are offered.
        for (String name : new String[]{"b.zip", "A.zip", "notes.txt"}) {
            write(new File(offered, name), "x");
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The order is projects first, then zips with "A.zip" before "b.zip", then the fixed
        // actions, which is the depth-first order `all` returns them in.
        assertEquals(Arrays.asList("Alpha", "p2", "A.zip", "b.zip", app.getString(R.string.lineup_title), app.getString(R.string.home_import), app.getString(R.string.home_report)), buttons(home));
        ShadowActivity shadow = shadowOf(home);
        click(home, "Alpha");
        Intent player = shadow.getNextStartedActivity();
        assertEquals("works.ar.arengine.app.player.PlayerActivity", player.getComponent().getClassName());
        assertEquals("p1", player.getStringExtra("project"));
        click(home, "p2");
        assertNull(shadow.getNextStartedActivity());
        assertEquals(app.getString(R.string.home_missing), ShadowToast.getTextOfLatestToast());
        click(home, "b.zip");
        Intent importer = shadow.getNextStartedActivity();
        assertEquals("works.ar.arengine.app.importer.ImportActivity", importer.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, importer.getAction());
        assertEquals(Uri.fromFile(new File(offered, "b.zip")), importer.getData());
        // A project installed while the screen is open shows up only after the pause and resume
        // below, which makes the list reload.
        write(new File(store, "p3/project.json"), "{\"name\":\"Gamma\"}");
        controller.pause().resume();
        assertTrue(buttons(home).contains("Gamma"));
    }

    /**
     * Walks the import button through the system document picker: a cancelled pick starts nothing,
     * and a picked document is passed on to the importer.
     */
    @Test public void pickedZipGoesToImporterWithReadGrant() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        click(home, app.getString(R.string.home_import));
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // A cancelled result with no data must not start the importer.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        click(home, app.getString(R.string.home_import));
        pick = shadow.getNextStartedActivity();
        Uri uri = Uri.parse("content://documents/doc.zip");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent importer = shadow.getNextStartedActivity();
        assertEquals("works.ar.arengine.app.importer.ImportActivity", importer.getComponent().getClassName());
        assertEquals(uri, importer.getData());
        // The importer gets the picked content URI with a read grant, since the permission on that
        // URI belongs to this activity's result.
        assertTrue((importer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Builds the expected report from the engine's own probe, so the test does not depend on the
     * verdict text the host produces.
     */
    @Test public void reportShowsProbeUsbAndSavedCalibration() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ProbeResult probe = works.ar.arengine.ArEngine.probeDevice(app, new DeviceRequest(false, -1, false, false, false, false));
        assertTrue(probe.verdict.length() > 0);
        String report = report(home);
        // With no USB device and nothing saved, the report begins with these four lines in this
        // order.
        assertTrue(report, report.startsWith("verdict: " + probe.verdict + "\nsummary: " + probe.summary + "\nUSB glasses: none\ncalibration: none\n"));
        // Saves a calibration for this device model; the array order matches the field order in
        // the expected text below, so 40 becomes fovVDeg.
        new LineupState(new LineupState(app.getSharedPreferences("dradatra_glasses", 0), 8), 9).save(Build.MODEL, new double[]{0.01, 0.02, 0.03, 1, 2, 3, 40});
        // The fake attached device has a single interface of class 2, subclass 0x0D, named "ncm";
        // once it is added, the report lists USB glasses as attached.
        UsbInterface ncm = new UsbInterface(0, 0, "ncm", 2, 0x0D, 0);
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        config.setInterfaces(new Parcelable[]{ncm});
        // The final argument `true` marks the device as already permitted, so the report can see
        // it without a permission prompt.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002", 0x3318, 0x0424, 0, 0, 0, "m", "One", "1",
                new UsbConfiguration[]{config}, "s", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) {
                        return "s";
                    }
                }), true);
        // the home screen's clear-lens box goes into the probe's request
        assertTrue(report, report.contains("\"clearLenses\":false"));
        // The clear-lens box is found by `click` because a CheckBox is a Button subclass; clicking
        // it turns the option on for the next probe.
        click(home, app.getString(R.string.lineup_title));
        report = report(home);
        assertTrue(report, report.contains("\nUSB glasses: attached\ncalibration: {offsetX=0.01, offsetY=0.02, offsetZ=0.03, yawDeg=1.0, pitchDeg=2.0, rollDeg=3.0, fovVDeg=40.0}\n"));
        assertTrue(report, report.contains("\"clearLenses\":true"));
    }

    /**
     * Every system service lookup throws a SecurityException, and `GlassesStatus.request` must
     * still deliver a report, with an empty verdict and summary.
     */
    @Test public void failingProbeStillGivesReport() throws Exception {
        Context noServices = new ContextWrapper(app) {
            @Override public Object getSystemService(String name) {
                throw new SecurityException("no " + name);
            }
        };
        List<LinkResult> results = new ArrayList<>();
        // The callback receives the result as a plain object and has to return `Unit.INSTANCE` to
        // satisfy the Kotlin function type.
        new GlassesStatus().request(noServices, r -> {
            results.add((LinkResult) r);
            return Unit.INSTANCE;
        });
        // The report is built on a thread named "report"; `results` stays empty until that thread
        // ends and the main looper runs the posted callback.
        idleAfter("report");
        assertTrue(results.get(0).text.startsWith("verdict: \nsummary: \nUSB glasses: none\ncalibration: none\n"));
    }

    /**
     * Opens the report dialog and returns its message text; the dialog is dismissed so it does not
     * stay open for the next call.
     */
    static String report(HomeActivity home) throws InterruptedException {
        click(home, home.getString(R.string.home_report));
        idleAfter("report");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return text;
    }

    /**
     * Only threads alive at the moment of the call are joined, so the caller must already have
     * started the work; a thread started later is missed, but the main looper is still drained.
     */
    public static void idleAfter(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(threadName)) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first button in depth-first order whose text matches exactly, and fails the test
     * when there is none.
     */
    public static void click(Activity activity, String text) {
        for (Button button : all(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Texts of all buttons in layout order, CheckBoxes included, as `all` finds them.
     */
    static List<String> buttons(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (Button button : all(activity.getWindow().getDecorView(), new ArrayList<>())) {
            texts.add(button.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first collection into `out`, which is returned so callers can start with a fresh list;
     * nothing inside a Button is searched.
     */
    static List<Button> all(View view, List<Button> out) {
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Creates missing parent folders first, so paths like "p1/project.json" can be written into an
     * empty store.
     */
    static void write(File file, String text) {
        file.getParentFile().mkdirs();
        FilesKt.writeText(file, text, Charsets.UTF_8);
    }
}
