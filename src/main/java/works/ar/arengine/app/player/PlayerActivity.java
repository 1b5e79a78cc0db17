/*
 * Plays one project from the store over the camera and keeps the screen in step with the native
 * player. onCreate builds every view in code, asks for the camera, sets up the glasses controller
 * and starts a thread that creates the native player; PlayerStartTask brings the handle back, and
 * onInstalled then opens the camera and starts the tick loop. tick runs updateState every 100 ms
 * on the main Handler, copying nativeState into frameState and applying HUD JSON, hints, recording
 * countdown and diagnostics. Touches, keys, the popup menu and the scale bar call into
 * PlayerNative through playerHandle, which is 0 whenever there is no player. onPause and onDestroy
 * undo these steps in reverse.
 */
package works.ar.arengine.app.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;

import app.bundle.ClickActionHandler;
import app.bundle.DispatchRunnable;
import app.gesture.CloseAction;
import app.gesture.DpadAction;
import app.gesture.DpadGestureTracker;
import app.gesture.OpenMenuAction;
import app.gesture.SelectAction;
import app.glasses.GlassesController;
import app.glasses.OfferStage;
import app.hud.ActionClickListener;
import app.hud.ActionEntry;
import app.hud.ClickListener;
import app.hud.GestureAction;
import app.hud.HintCallback;
import app.hud.HintType;
import app.hud.HintView;
import app.hud.HudOverlay;
import app.hud.LineUpOpener;
import app.hud.LineupController;
import app.hud.PictureProblems;
import app.hud.PlayerCallbacks;
import app.hud.PlayerCommand;
import app.hud.PlayerDelayedTask;
import app.hud.PlayerGestureListener;
import app.hud.PlayerHostImpl;
import app.hud.PlayerSeekBarListener;
import app.hud.PlayerSessionLogger;
import app.hud.PlayerStartTask;
import app.hud.PlayerTouchListener;
import app.hud.ProbeTask;
import app.hud.TouchState;
import app.hud.TouchTracker;
import app.hud.ViewerScaleReader;
import app.report.ProbeSummary;
import app.util.Lazy;

import com.qode.dradatra.R;

import dradatra.tracking.ArSession;
import dradatra.tracking.DisplayWatcher;
import dradatra.tracking.EngineException;
import dradatra.tracking.RefreshMode;
import dradatra.tracking.ScanMode;
import dradatra.tracking.SessionConfig;
import dradatra.tracking.TrackingView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;

import projects.ProjectStore;

import works.ar.arengine.internal.PlayerNative;

/**
 * Plays one project (the extra "project", a folder of the project store) over the camera: the
 * native player is made off the UI thread and installed into the camera view, a frame task
 * mirrors its state into the HUD, the hints and the overlays, and touches, keys and the menu
 * drive it.
 */
public final class PlayerActivity extends AppCompatActivity {
    /**
     * Labels for frameState[0] to [7] in the diagnostics text, printed four to a line.
     */
    private static final String[] STATE_NAMES = {"placed", "hint", "replace", "holding", "scale", "taps", "selects", "line-up"};

    /**
     * 0 means no player; every native call here checks it first, and updateState and onDestroy set
     * it back to 0 after destroying the player.
     */
    public long playerHandle;
    /**
     * Filled by nativeState on each tick; index 0 decides replacePending in onPause, 1 is the hint
     * id, 2 the "place again" flag, and 17 is shown as "fixed" in diagnostics.
     */
    public final double[] frameState = new double[18];
    public final TouchTracker touchTracker = new TouchTracker();
    /**
     * blocked is set while the message panel or the popup menu is up; resumed follows onResume and
     * onPause and gates both the tick loop and opening the camera.
     */
    public boolean touchConsumed, blocked, tracking, diagVisible, resumed, closing, replacePending;
    public LineupController lineupController;
    /**
     * Runs the tick loop and the delayed tasks on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable longPressTask = new PlayerDelayedTask(this, 1);
    /**
     * One Runnable instance, so removeCallbacks can drop a queued tick before a new one is posted
     * and only one loop runs at a time.
     */
    public final Runnable pendingTask = this::tick;
    /**
     * Starts as "no hint, no place again", the same value cleared returns.
     */
    public ViewState viewState = new ViewState(-1, false);
    public HintType hintType = HintType.NONE;
    public int hintId = -1;
    public HintView hint;
    public View hintBox, hintReplace, menuButton, sizeButton, scaleBox;
    public ImageView hintPicture;
    public SeekBar scaleBar;
    /**
     * 50 is scale 1 on the bar, used until the project's stored scale is read.
     */
    public int seekProgress, glassesScalePercent = 50;
    public TextView diagText, recordText;
    public File recordingFile, assetsDir;
    /**
     * A time on the elapsedRealtime clock, in milliseconds.
     */
    public long recordingEndsAt;
    public ArSession session;
    /** Follows the default display's rotation for the open camera session. */
    public DisplayWatcher rotationWatcher;
    public TrackingView view;
    public FrameLayout controls;
    public HudOverlay hud;
    public final Lazy noTouchscreen = new Lazy(new PlayerCommand(this, 12));
    public final PlayerHostImpl playerHost = new PlayerHostImpl();
    public GlassesController glassesController;

    private PlayerSessionLogger sessionLogger;
    private boolean permitted, installed, clearLenses;
    private String hudJson;
    private TextView hintTitle, hintText, messageTitle, messageText, messageDetail;
    private LinearLayout messagePanel, messageButtons;

    /** What the frame task shows besides the HUD: the hint id (-1 = none) and "place again". */
    public record ViewState(int hint, boolean replace) {
        public ViewState cleared() {
            return new ViewState(-1, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionLogger = new PlayerSessionLogger(this);
        // Touch tracking begins with no gesture in progress.
        touchTracker.state = TouchState.IDLE;
        FrameLayout root = new FrameLayout(this);
        view = new TrackingView(this);
        view.setOnTouchListener(new PlayerTouchListener(this, new GestureDetector(this, new PlayerGestureListener(this))));
        root.addView(view, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        hud = new HudOverlay(this);
        hud.onTap = new HintCallback(this, 0);
        root.addView(hud, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        controls = new FrameLayout(this);
        PlayerCallbacks callbacks = new PlayerCallbacks(this);
        // The insets are returned unconsumed, so views after the controls still receive them.
        controls.setOnApplyWindowInsetsListener((v, insets) -> {
            callbacks.onApplyWindowInsets(v, new WindowInsetsCompat(insets));
            return insets;
        });
        root.addView(controls, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        LinearLayout bar = box(LinearLayout.HORIZONTAL, Gravity.TOP | Gravity.END);
        sizeButton = button(bar, R.string.player_size, new ClickActionHandler(this, 2));
        menuButton = button(bar, R.string.player_menu, new ClickListener(1, new PlayerCommand(this, 9)));
        LinearLayout hintLayout = box(LinearLayout.VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        ((FrameLayout.LayoutParams) hintLayout.getLayoutParams()).topMargin = dp(56);
        hintTitle = label(hintLayout, 17);
        hintText = label(hintLayout, 14);
        hintPicture = new ImageView(this);
        hintPicture.setAdjustViewBounds(true);
        hintPicture.setMaxHeight(dp(120));
        hintLayout.addView(hintPicture);
        hintBox = hintLayout;
        hintReplace = add(new Button(this), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ((Button) hintReplace).setText(R.string.menu_replace);
        // above the scale box, whose Reset it would cover
        ((FrameLayout.LayoutParams) hintReplace.getLayoutParams()).bottomMargin = dp(72);
        hintReplace.setOnClickListener(new ActionClickListener(hintReplace, this, 2));
        LinearLayout scaleLayout = box(LinearLayout.HORIZONTAL, Gravity.BOTTOM);
        // -1 is MATCH_PARENT, so the scale box spans the screen width.
        scaleLayout.getLayoutParams().width = -1;
        scaleBar = new SeekBar(this);
        scaleBar.setMax(100);
        // Width 0 with weight 1 lets the seek bar take all width the two buttons leave.
        scaleLayout.addView(scaleBar, new LinearLayout.LayoutParams(0, -2, 1));
        button(scaleLayout, R.string.lineup_reset, new ClickListener(1, new PlayerCommand(this, 1)));
        button(scaleLayout, R.string.player_done, new ClickListener(1, new PlayerCommand(this, 2)));
        scaleBox = scaleLayout;
        recordText = add(new TextView(this), Gravity.TOP | Gravity.START);
        diagText = add(new TextView(this), Gravity.BOTTOM | Gravity.START);
        messagePanel = box(LinearLayout.VERTICAL, Gravity.CENTER);
        // Clickable, so touches on the panel are consumed by it and not passed to the views below.
        messagePanel.setClickable(true);
        messageTitle = label(messagePanel, 18);
        messageText = label(messagePanel, 15);
        messageDetail = label(messagePanel, 12);
        messageButtons = new LinearLayout(this);
        messagePanel.addView(messageButtons);
        // Everything but the top bar starts hidden; the frame task and the menus show these parts
        // when needed.
        for (View v : new View[]{hintBox, hintPicture, hintReplace, scaleBox, recordText, diagText, messagePanel}) {
            v.setVisibility(View.GONE);
        }
        setContentView(root);

        // When permission is already held, the same callback as a granted request runs now;
        // otherwise request code 1 is answered in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            callbacks.onActivityResult(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
        glassesController = new GlassesController(this, root, hud, sessionLogger);
        DisplayManager displays = getSystemService(DisplayManager.class);
        // The listener hears only displays added later, so displays already connected are reported
        // to it by hand next.
        displays.registerDisplayListener(glassesController.probeListener, glassesController.handler);
        for (Display display : displays.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                glassesController.probeListener.onDisplayAdded(display.getDisplayId());
            }
        }

        String name = getIntent().getStringExtra("project");
        byte[] manifest;
        try {
            // A missing "project" extra makes new File throw, so it ends in the same catch as an
            // unreadable project.json.
            assetsDir = new File(new ProjectStore(this).directory, name);
            manifest = Files.readAllBytes(new File(assetsDir, "project.json").toPath());
        } catch (Exception e) {
            // Returning here starts no player thread, so playerHandle stays 0 and the tick loop
            // never runs.
            showMessage(this, R.string.error_title, getString(R.string.error_device), "no project", false, false, 0);
            return;
        }
        glassesScalePercent = seekProgress = ViewerScaleReader.readViewerScale(assetsDir);
        scaleBar.setProgress(glassesScalePercent);
        // Attached after setProgress, so the listener is not told about that first value.
        scaleBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        // Defaults to false when the preference was never saved.
        boolean lenses = getSharedPreferences("dradatra_glasses", MODE_PRIVATE).getBoolean("clearLenses", false);
        clearLenses = lenses;
        String dataDir = assetsDir.getAbsolutePath();
        new Thread(() -> {
            // The native player is created off the UI thread; the two flags passed are opposite to
            // each other.
            long handle = PlayerNative.nativeCreate(dataDir, manifest, "", playerHost, !lenses, lenses);
            runOnUiThread(new PlayerStartTask(this, handle, lenses));
        }, "DradaTraPlayer").start();
    }

    /** Adds a view to the controls, on the dark pill background. */
    private <T extends View> T add(T view, int gravity) {
        view.setBackgroundResource(R.color.dradatra_pill);
        view.setPadding(dp(8), dp(4), dp(8), dp(4));
        if (view instanceof TextView text) {
            text.setTextColor(Color.WHITE);
        }
        controls.addView(view, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, gravity));
        return view;
    }

    private LinearLayout box(int orientation, int gravity) {
        LinearLayout box = add(new LinearLayout(this), gravity);
        box.setOrientation(orientation);
        return box;
    }

    private TextView label(ViewGroup parent, float size) {
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        parent.addView(text);
        return text;
    }

    private Button button(ViewGroup parent, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
        return button;
    }

    public int dp(float value) {
        // Converts dp to whole pixels; with a density of 2.625, dp(56) is 147.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The one message of the player: title, text, detail, Settings / Try again if offered, and Close. The mask is not used. */
    public static void showMessage(PlayerActivity activity, int titleRes, String message, String detail, boolean offerSettings, boolean offerRetry, int mask) {
        activity.showMessage(activity.getString(titleRes), message, detail, offerSettings, offerRetry);
    }

    private void showMessage(String title, String message, String detail, boolean offerSettings, boolean offerRetry) {
        Log.w("DradaTra", "player: " + message + " " + detail);
        blocked = true;
        messageTitle.setText(title);
        messageText.setText(message);
        messageDetail.setText(detail);
        // With a null detail the detail line is hidden instead of left blank.
        messageDetail.setVisibility(detail != null ? View.VISIBLE : View.GONE);
        // The buttons are rebuilt each time, so a second message does not add to the first one's
        // buttons.
        messageButtons.removeAllViews();
        if (offerSettings) {
            button(messageButtons, R.string.player_settings, new ClickListener(1, new PlayerCommand(this, 3)));
        }
        if (offerRetry) {
            button(messageButtons, R.string.player_retry, new ClickListener(1, new PlayerCommand(this, 4)));
        }
        // Close is offered on every message, after Settings and Try again.
        button(messageButtons, R.string.close, new ClickListener(1, new PlayerCommand(this, 5)));
        messagePanel.setVisibility(View.VISIBLE);
    }

    private boolean glassesMode() {
        // glassesMode is never cleared by the controller; the touchpad is there only in glasses mode.
        return glassesController != null && glassesController.glassesView != null;
    }

    public void onCameraPermissionGranted() {
        permitted = true;
        // The camera opens only once permission, install and resume have all happened outside
        // glasses mode; onInstalled and onResume open it if permission arrives first.
        if (installed && resumed && !glassesMode()) {
            openCamera();
        }
    }

    public void openCamera() {
        // Makes repeated calls harmless: with a session open, nothing happens.
        if (!permitted || session != null) {
            return;
        }
        try {
            ArSession s = new ArSession(this, new SessionConfig(true, ScanMode.FAST, RefreshMode.AUTO));
            s.errorListener = sessionLogger;
            session = s;
            view.setSession(s);
            s.start();
            DisplayManager displays = getSystemService(DisplayManager.class);
            // A watcher left from an earlier session is removed before the new one is registered,
            // so only the open session is followed.
            if (rotationWatcher != null) {
                displays.unregisterDisplayListener(rotationWatcher);
            }
            rotationWatcher = new DisplayWatcher(s, 0);
            displays.registerDisplayListener(rotationWatcher, handler);
            tracking = true;
            // Restarts the tick loop now that the camera is on, without leaving a second one
            // queued.
            handler.removeCallbacks(pendingTask);
            handler.post(pendingTask);
        } catch (EngineException e) {
            // A session that fails to start gets a message with Try again.
            showMessage(this, R.string.error_title, getString(R.string.error_camera_failed), e.getMessage(), false, true, 0);
        }
    }

    public void onInstalled() {
        installed = true;
        // The bar's value is applied now, since setScale skips the native call while there is no
        // handle.
        setScale();
        long handle = playerHandle;
        String picture = PlayerNative.nativeTargetPicture(handle);
        if (!picture.isEmpty()) {
            // The target picture is decoded off the UI thread and handed back through the handler.
            new Thread(() -> handler.post(new DispatchRunnable(new HintCallback(this, 1), BitmapFactory.decodeFile(picture), 5)), "DradaTraHint").start();
        }
        // Each note line is checked against both picture-problem patterns, and only the first
        // captured group appears in the toast.
        for (String line : PlayerNative.nativeNotes(handle).split("\n")) {
            MatchResult problem = PictureProblems.UNREADABLE_PATTERN.matchEntire(line);
            if (problem == null) {
                problem = PictureProblems.TOO_PLAIN_PATTERN.matchEntire(line);
            }
            if (problem != null) {
                Log.w("DradaTra", "player: " + line);
                Toast.makeText(this, getString(R.string.player_picture_problem, problem.getGroupValues().get(1)), Toast.LENGTH_LONG).show();
            }
        }
        if (resumed && !glassesMode()) {
            openCamera();
        }
        handler.removeCallbacks(pendingTask);
        handler.post(pendingTask);
    }

    private void tick() {
        updateState();
        // The loop reschedules itself only while resumed, with a player and outside glasses mode;
        // onPause also removes the queued tick.
        if (resumed && playerHandle != 0 && !glassesMode()) {
            handler.postDelayed(pendingTask, 100);
        }
    }

    /** Reads the native player's state into frameState and shows it. */
    public void updateState() {
        long handle = playerHandle;
        if (handle == 0) {
            return;
        }
        // A false result means the native player stopped; it is destroyed and the handle cleared,
        // so later calls skip it.
        if (!PlayerNative.nativeState(handle, frameState)) {
            String error = PlayerNative.nativeError(handle);
            Log.w("DradaTra", "player: stopped: " + error);
            PlayerNative.nativeDestroy(handle);
            playerHandle = 0;
            // Before the install, PlayerStartTask tells of the missing player itself.
            if (installed) {
                showMessage(this, R.string.error_title, getString(R.string.error_device), error, false, false, 0);
            }
            return;
        }
        String json = PlayerNative.nativeHud(handle);
        // The HUD is redrawn only when its JSON text changes.
        if (!json.equals(hudJson)) {
            hudJson = json;
            hud.update(json);
        }
        // A new ViewState is applied only when it differs from the last one, since records compare
        // by their values.
        ViewState state = new ViewState((int) frameState[1], frameState[2] != 0);
        if (!state.equals(viewState)) {
            apply(state);
        }
        if (recordingFile != null) {
            // Rounds up to whole seconds: 2300 ms left shows 3; at 0 or below recording stops and
            // the label hides.
            long left = (long) Math.ceil((recordingEndsAt - SystemClock.elapsedRealtime()) / 1000.0);
            if (left <= 0) {
                if (session != null) {
                    session.stopRecording();
                }
                recordingFile = null;
                recordText.setVisibility(View.GONE);
            } else {
                recordText.setText(getString(R.string.menu_recording, (int) left));
            }
        }
        if (diagVisible) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < STATE_NAMES.length; i++) {
                // For example, eight values print as "placed 1.0 hint 3.0 replace 0.0 holding 0.0"
                // and then a line break before the next four.
                text.append(STATE_NAMES[i]).append(' ').append(frameState[i]).append(i % 4 == 3 ? '\n' : ' ');
            }
            text.append("fixed ").append(frameState[17]).append(tracking ? ", camera on" : ", camera off");
            String notes = PlayerNative.nativeNotes(handle);
            diagText.setText(notes.isEmpty() ? text : text.append('\n').append(notes));
        }
    }

    public void apply(ViewState state) {
        viewState = state;
        // "Place again" is updated on every change; the hint part below returns early when the id
        // is unchanged.
        hintReplace.setVisibility(state.replace() ? View.VISIBLE : View.GONE);
        if (state.hint() == hintId) {
            return;
        }
        hintId = state.hint();
        hintType = HintType.of(hintId);
        hint = hintType.view;
        // A hint id with no view means no hint; the box is hidden after 1000 ms.
        if (hint == null) {
            // hidden a little later, unless another hint comes first
            handler.postDelayed(new PlayerDelayedTask(this, 0), 1000);
            return;
        }
        hintTitle.setText(hint.title);
        hintText.setText(hint.text);
        // The picture shows only if this hint uses it and the decoded bitmap has already arrived.
        hintPicture.setVisibility(hint.showsPicture && hintPicture.getDrawable() != null ? View.VISIBLE : View.GONE);
        hintBox.setVisibility(View.VISIBLE);
    }

    public void hideOverlays() {
        // The scale box and the message panel are not part of this set and keep their state.
        for (View v : new View[]{hintBox, hintPicture, hintReplace, recordText, diagText}) {
            v.setVisibility(View.GONE);
        }
        diagVisible = false;
        recordingFile = null;
        if (lineupController != null) {
            lineupController.close();
        }
    }

    public void stopTracking() {
        tracking = false;
        handler.removeCallbacks(longPressTask);
        // Ending the touch gives the action that finishes or drops any drag in progress, passed on
        // so the native player is told.
        onGesture(touchTracker.end());
    }

    /** A drag of the content, at the tracker's position (view pixels, as taps). */
    public void onGesture(GestureAction action) {
        long handle = playerHandle;
        if (handle == 0) {
            return;
        }
        float x = touchTracker.x;
        float y = touchTracker.y;
        switch (action) {
            case BEGIN:
                // Marks the touch as used by a drag once one begins.
                touchConsumed = true;
                PlayerNative.nativeHoldAt(handle, x, y);
                break;
            case MOVE:
                PlayerNative.nativeHoldAt(handle, x, y);
                break;
            case PLACE:
                PlayerNative.nativeHoldEnd(handle, x, y);
                break;
            case CANCEL:
                PlayerNative.nativeHoldCancel(handle);
                break;
            default:
                break;
        }
    }

    /** The scale bar: 50 is 1, 0 is 1/4 and 100 is 4. */
    private void setScale() {
        int p = scaleBar.getProgress();
        glassesScalePercent = p;
        // The bar maps linearly to the exponent from -1 to 1: 75 gives 4 to the power 0.5, which
        // is 2, and 25 gives 0.5.
        double scale = p == 50 ? 1.0 : Math.pow(4.0, 2.0 * p / 100 - 1.0);
        if (playerHandle != 0) {
            // Without a handle only the percent is recorded; onInstalled calls this again.
            PlayerNative.nativeSetSceneScale(playerHandle, scale);
        }
    }

    /** Sets the scale and keeps it in the project's viewer-scale.txt. */
    public void applyScale() {
        setScale();
        int p = glassesScalePercent;
        if (assetsDir == null) {
            return;
        }
        File file = new File(assetsDir, "viewer-scale.txt");
        try {
            // Scale 1 is kept by having no file, so 50 deletes it and any other value is written
            // as its digits, such as "75".
            if (p == 50) {
                file.delete();
            } else {
                FilesKt.writeText(file, String.valueOf(p), Charsets.UTF_8);
            }
        } catch (Exception e) {
            Log.w("DradaTra", "player: the scale was not kept: " + e);
        }
    }

    /**
     * While dragging, the scale changes live but is not stored.
     */
    public void onSeekProgressChanged() {
        setScale();
    }

    /**
     * On release the value is also written to the project.
     */
    public void onSeekFinished() {
        applyScale();
    }

    public void handleButtonClick() {
        scaleBox.setVisibility(View.VISIBLE);
    }

    public void showMenu() {
        PopupMenu popup = new PopupMenu(this, menuButton);
        Menu menu = popup.getMenu();
        menu.add(0, 1, 1, R.string.menu_restart);
        menu.add(0, 2, 2, R.string.menu_replace);
        // Recording is offered only while a camera session is open.
        if (session != null) {
            menu.add(0, 3, 3, R.string.menu_record);
        }
        menu.add(0, 4, 4, R.string.menu_diagnostics);
        menu.add(0, 5, 5, R.string.close);
        menu.add(0, 6, 6, R.string.menu_device_check);
        GlassesController glasses = glassesController;
        // Showing on glasses is offered only when the connection is idle and a device index has
        // been set.
        if (glasses != null && glasses.connection.stage == OfferStage.IDLE && glasses.connection.deviceIndex != -1) {
            menu.add(0, 7, 7, R.string.glasses_show);
        }
        popup.setOnMenuItemClickListener(new app.hud.PlayerMenuClickListener(this, 0));
        // blocked stays set while the popup is up and is cleared when it closes, whichever way.
        popup.setOnDismissListener(p -> blocked = false);
        blocked = true;
        popup.show();
    }

    /** The clear-lens menu. */
    public void onLineupAction() {
        lineupController.showMenu(Arrays.asList(
            new ActionEntry(R.string.menu_restart, new PlayerCommand(this, 0)),
            new ActionEntry(R.string.menu_replace, new PlayerCommand(this, 6)),
            new ActionEntry(R.string.player_line_up, new LineUpOpener(lineupController, 1)),
            new ActionEntry(R.string.menu_diagnostics, new PlayerCommand(this, 10)),
            new ActionEntry(R.string.close, new PlayerCommand(this, 11))));
    }

    /** The device check, run off the UI thread and shown as a message. */
    public void onExtraMenuAction() {
        Function0 task = new ProbeTask(this, clearLenses);
        new Thread(() -> {
            ProbeSummary summary;
            try {
                // A RuntimeException from the check becomes a summary of its own, so a message is
                // always shown.
                summary = (ProbeSummary) task.invoke();
            } catch (RuntimeException e) {
                summary = new ProbeSummary(getString(R.string.error_title), getString(R.string.error_device), String.valueOf(e));
            }
            // A copy that is assigned once, since summary is assigned in two places and a lambda
            // needs an effectively final variable.
            ProbeSummary shown = summary;
            runOnUiThread(() -> showMessage(shown.verdict, shown.summary, shown.details, false, false));
        }, "DradaTraProbe").start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // An empty results array, which a request interrupted before an answer gives, counts as
        // denied.
        new PlayerCallbacks(this).onActivityResult(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LineupController lineup = lineupController;
        DpadAction action = DpadGestureTracker.fromKeyCode(keyCode, lineup != null && lineup.lineupFlag.get());
        // A key with no action goes to the system; a key the line-up controller handled counts as
        // consumed.
        if (action == null || lineup != null && lineup.onAction(action)) {
            return action != null || super.onKeyDown(keyCode, event);
        }
        if (action == SelectAction.INSTANCE) {
            if (playerHandle != 0) {
                PlayerNative.nativeSelect(playerHandle);
            }
        } else if (action == OpenMenuAction.INSTANCE) {
            showMenu();
        } else if (action == CloseAction.INSTANCE) {
            onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (!glassesMode()) {
            playerHost.resumeAll();
            hud.show();
            // The camera is reopened after a pause only when installed with a live player, and the
            // stored "place again" is replayed into the native player.
            if (installed && playerHandle != 0 && session == null) {
                openCamera();
                if (replacePending && playerHandle != 0) {
                    PlayerNative.nativeReplace(playerHandle);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Stops the tick loop before the session closes.
        handler.removeCallbacks(pendingTask);
        stopTracking();
        recordingFile = null;
        recordText.setVisibility(View.GONE);
        if (session != null) {
            // The view lets go of the session before the session is closed.
            view.setSession(null);
            session.close();
            session = null;
        }
        if (rotationWatcher != null) {
            getSystemService(DisplayManager.class).unregisterDisplayListener(rotationWatcher);
            rotationWatcher = null;
        }
        playerHost.pauseAll();
        hud.hide();
        if (isFinishing()) {
            closing = true;
        }
        // Kept so onResume can ask the player to place the content again when frameState[0] was 1.
        replacePending = (int) frameState[0] == 1;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closing = true;
        GlassesController glasses = glassesController;
        if (glasses != null) {
            glasses.detached = true;
            glasses.handleEvents(glasses.connection.connect());
            getSystemService(DisplayManager.class).unregisterDisplayListener(glasses.probeListener);
        }
        if (rotationWatcher != null) {
            getSystemService(DisplayManager.class).unregisterDisplayListener(rotationWatcher);
        }
        if (playerHandle != 0) {
            // The player is removed from the view's native handle before it is destroyed.
            PlayerNative.nativeUninstall(playerHandle, view.getNativeHandle());
            PlayerNative.nativeDestroy(playerHandle);
            playerHandle = 0;
        }
        playerHost.release();
        super.onDestroy();
    }
}
