/*
 * Handles picks from two popup menus, chosen by the kind given at construction. Kind 0 treats the
 * target as the player activity, and any other kind treats it as the glasses controller. The
 * player menu restarts or replaces the native scene, starts a ten-second recording, toggles
 * diagnostics, closes the activity, runs an extra action, or asks the glasses connection to
 * reconnect. The glasses menu connects, centers or recenters the engine loop, closes the activity,
 * or toggles the glasses on and off. Every pick returns true, including unknown item ids.
 */
package app.hud;

import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import dradatra.tracking.ArSession;
import dradatra.tracking.EngineException;

import app.glasses.GlassesConnection;
import app.glasses.GlassesController;
import app.glasses.GlassesFacts;
import app.glasses.OfferStage;
import app.glasses.AudioRouted;
import app.glasses.NoHeadLink;

import app.engine.EngineLoop;

import kotlin.collections.CollectionsKt;

import com.qode.dradatra.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import works.ar.arengine.app.player.PlayerActivity;
import works.ar.arengine.internal.PlayerNative;

public final class PlayerMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    public final Object target;

    public PlayerMenuClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Stays visible unless the diagnostics toggle below hides the view.
        int visibility = View.VISIBLE;
        Object obj = this.target;
        // The target must match the kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                PlayerActivity playerActivity = (PlayerActivity) obj;
                switch (item.getItemId()) {
                    case 1:
                        // A zero handle means no native player, so restart and replace do nothing
                        // then.
                        if (playerActivity.playerHandle != 0) {
                            PlayerNative.nativeRestart(playerActivity.playerHandle);
                            break;
                        }
                        break;
                    case 2:
                        if (playerActivity.playerHandle != 0) {
                            PlayerNative.nativeReplace(playerActivity.playerHandle);
                            break;
                        }
                        break;
                    case 3:
                        ArSession arSession = playerActivity.session;
                        if (arSession != null) {
                            // Locale.ROOT keeps the timestamp digits ASCII whatever the device
                            // language, so the name stays a plain file name.
                            File file = new File(playerActivity.getFilesDir(), "player-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date()) + ".arclip");
                            try {
                                arSession.startRecording(file);
                                // File and end time are stored only after startRecording succeeds;
                                // a failed start leaves both untouched and shows a toast instead.
                                playerActivity.recordingFile = file;
                                // The deadline uses elapsedRealtime, which keeps counting in deep
                                // sleep and ignores wall-clock changes. Its 10000 ms equals the 10
                                // passed to the label string.
                                playerActivity.recordingEndsAt = SystemClock.elapsedRealtime() + 10000;
                                TextView textView = playerActivity.recordText;
                                if (textView == null) {
                                    // recordText is a late-initialized property; reaching this
                                    // point before it is set throws
                                    // UninitializedPropertyAccessException.
                                    Intrinsics.throwUninitializedPropertyAccessException("recordText");
                                    throw null;
                                }
                                textView.setText(playerActivity.getString(R.string.menu_recording, 10));
                                TextView textView2 = playerActivity.recordText;
                                if (textView2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("recordText");
                                    throw null;
                                }
                                textView2.setVisibility(View.VISIBLE);
                                break;
                            } catch (EngineException e) {
                                Log.w("DradaTra", "player: recording failed: " + e.getMessage());
                                Toast.makeText(playerActivity, R.string.menu_record_failed, Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        break;
                    case 4:
                        // The flag flips before diagText is checked, so if diagText is still unset
                        // the throw leaves the flag already inverted.
                        boolean visible = !playerActivity.diagVisible;
                        playerActivity.diagVisible = visible;
                        TextView diagText = playerActivity.diagText;
                        if (diagText != null) {
                            if (!visible) {
                                // Hidden diagnostics take no layout space.
                                visibility = View.GONE;
                            }
                            diagText.setVisibility(visibility);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("diagText");
                            throw null;
                        }
                    case 5:
                        playerActivity.finish();
                        break;
                    case 6:
                        playerActivity.onExtraMenuAction();
                        break;
                    case 7:
                        GlassesController glassesController = playerActivity.glassesController;
                        if (glassesController != null) {
                            GlassesConnection glassesConnection = glassesController.connection;
                            // Reconnect runs only when the stage is IDLE and a device index is
                            // remembered (not -1). Otherwise an empty event list is passed, so
                            // handleEvents still runs with nothing to do.
                            glassesController.handleEvents(glassesConnection.stage == OfferStage.IDLE && glassesConnection.deviceIndex != -1 ? glassesConnection.reconnect() : EmptyList.INSTANCE);
                            break;
                        }
                        break;
                }
                return true;
            default:
                GlassesController controller = (GlassesController) obj;
                GlassesConnection connection = controller.connection;
                switch (item.getItemId()) {
                    case 1:
                        // The events returned by connect go straight to handleEvents, with no
                        // filtering.
                        controller.handleEvents(connection.connect());
                        break;
                    case 2:
                        EngineLoop loop = controller.loop;
                        // Center and recenter need a loop; with none, the pick is ignored.
                        if (loop != null) {
                            loop.center();
                            break;
                        }
                        break;
                    case 3:
                        EngineLoop recenterLoop = controller.loop;
                        if (recenterLoop != null) {
                            recenterLoop.recenter();
                            break;
                        }
                        break;
                    case 4:
                        // Closes the activity reached through the controller's owner rather than
                        // through this listener's target.
                        controller.owner.activity.finish();
                        break;
                    case 5:
                        // The glasses count as enabled only if the connection is ready and its
                        // flag is set. For example, a connection that is not ready always counts
                        // as off, so the pick tries to turn it on.
                        boolean wasEnabled = connection.isReady() && connection.enabled;
                        boolean enable = true ^ wasEnabled;
                        // The old link is stopped and replaced by NoHeadLink.NONE before any state
                        // change. A real link returns only through startLink below.
                        controller.glassesLink.stop();
                        controller.glassesLink = NoHeadLink.NONE;
                        EmptyList emptyList = EmptyList.INSTANCE;
                        List list = emptyList;
                        // When the connection is not ready, the flag is not written, yet the link
                        // has already been stopped and the loop is still reset below.
                        if (connection.isReady()) {
                            connection.enabled = enable;
                            // Turning off while in HEAD drops to WINDOW and emits
                            // AudioRouted(false), unless facts report a known plug-in. In that case
                            // the state stays HEAD and no event is sent.
                            if (wasEnabled && connection.stage == OfferStage.HEAD) {
                                GlassesFacts glassesFacts = connection.facts;
                                if (glassesFacts == null || !glassesFacts.knownPlugIn) {
                                    connection.stage = OfferStage.WINDOW;
                                    list = CollectionsKt.listOf(new AudioRouted(false));
                                } else {
                                    list = emptyList;
                                }
                            }
                        }
                        // handleEvents always runs, with an empty list when nothing changed, and
                        // always before the loop reset.
                        controller.handleEvents(list);
                        EngineLoop activeLoop = controller.loop;
                        if (activeLoop != null) {
                            activeLoop.reset();
                            // The link restarts when turning on, or always in side-by-side mode.
                            // Turning off outside side-by-side leaves NoHeadLink.NONE in place. Nothing
                            // restarts without a loop.
                            if (!wasEnabled || controller.sideBySide) {
                                controller.startLink(activeLoop);
                                break;
                            }
                        }
                        break;
                }
                return true;
        }
    }
}
