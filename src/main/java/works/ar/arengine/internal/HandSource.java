/*
 * Feeds camera frames to MediaPipe's HandLandmarker in live-stream mode on its own HandlerThread,
 * one frame at a time, and turns each result into a packed float array for a native ring plus a
 * HandsPacket for the SourceListener. submitNext moves a pending frame from slot h to in-flight
 * slot i and calls detectAsync. Results and errors come back through listeners tagged with a
 * generation number: onError hands the frame to releaseFrame, which starts the next submission,
 * while onResult posts a follow-up to the handler. The generation, bumped whenever the landmarker
 * is rebuilt or torn down, turns callbacks from an older landmarker into no-ops. A GPU landmarker
 * that fails before its first result falls back to the CPU under AUTO, and close tears everything
 * down on the worker thread.
 */
package works.ar.arengine.internal;

import app.bundle.DispatchRunnable;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import app.bundle.PayloadRunnable;
import app.bundle.Slots;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;

import com.google.mediapipe.framework.image.ByteBufferImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.Landmark;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.Delegate;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarker;
import com.google.mediapipe.tasks.vision.handlandmarker.HandLandmarkerResult;

import hands.DelegateMode;
import hands.FrameTimeout;
import hands.HandFrame;
import hands.HandSourceConfig;
import hands.HandSourceTask;
import hands.LandmarkerErrorListener;
import hands.LandmarkerResultListener;
import hands.ModelAssets;
import hands.TimestampGate;
import hands.TrackedHand;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import dradatra.tracking.SourceListener;

import packets.HandsPacket;

/**
 * Hand landmarks from MediaPipe's HandLandmarker, run on a dedicated handler thread.
 */
public final class HandSource implements AutoCloseable {
    public static final int VERSION_CODE;

    static {
        VERSION_CODE = 0;
        System.loadLibrary("dradatra");
    }

    public HandSource(Context context, SourceListener listener) {
        HandSourceConfig config = new HandSourceConfig();
        this.listener = listener;
        this.config = config;
        this.appContext = context.getApplicationContext();
        // The worker is started before getLooper is read, because a HandlerThread that is not yet
        // alive returns a null looper.
        HandlerThread worker = new HandlerThread("DradaTraHands");
        worker.start();
        this.thread = worker;
        this.handler = new Handler(worker.getLooper());
        // The ring is created once per instance and freed only through destroyRing, which zeroes
        // this handle.
        this.ringHandle = nativeRingCreate();
        // Long.MIN_VALUE marks that no timestamp has been issued yet, so the first frame in
        // submitNext is never bumped.
        this.timestampGate.lastMs = Long.MIN_VALUE;
    }

    /**
     * Static passthrough: the three planes and their strides go to the native converter, which
     * writes into dst with the given rotation; its boolean is returned as is.
     */
    public static final boolean convert(ByteBuffer plane0, int rowStride0, ByteBuffer plane1, ByteBuffer plane2, int rowStride1, int pixelStride1, int rowStride2, int pixelStride2, int width, int height, ByteBuffer dst, int rotationDegrees) {
        return nativeConvert(plane0, rowStride0, plane1, plane2, rowStride1, pixelStride1, rowStride2, pixelStride2, width, height, dst, rotationDegrees);
    }

    public static final boolean rgbaFactor(int width, int height, int[] out3) {
        return nativeRgbaFactor(width, height, out3);
    }

    public final SourceListener listener;

    public final HandSourceConfig config;

    public final Context appContext;

    public final HandlerThread thread;

    public final Handler handler;

    /** Lock {@code g}; pending frame {@code h}; frame in flight {@code i}. */
    public final Slots frameSlots = new Slots(5);

    /**
     * Pool of recycled HandFrame objects, capped at three by recycleFrame.
     */
    public final ArrayDeque frameQueue = new ArrayDeque();

    /**
     * Guards ringHandle so onResult cannot push into a ring that destroyRing is freeing at the
     * same moment.
     */
    public final Object ringLock = new Object();

    public long ringHandle;

    /**
     * close reads this for the calling thread; when it holds TRUE, close posts its teardown
     * instead of blocking on a latch.
     */
    public final ThreadLocal threadFlag = new ThreadLocal<>();

    public ByteBuffer modelBuffer;

    public long createdAtNanos;

    public HandLandmarker landmarker;

    /**
     * Mirrors slot i outside the lock; onResult matches results against it, and releaseFrame
     * ignores any frame that is not this one.
     */
    public volatile HandFrame inFlight;

    /**
     * Set by the first matching result after each rebuild; it picks the timeout length and blocks
     * GPU fallback once the GPU has produced output.
     */
    public volatile boolean hasResult;

    /**
     * Submit time of the first frame after the latest createLandmarker, which resets it to 0.
     */
    public volatile long firstFrameNanos;

    public final TimestampGate timestampGate = new TimestampGate();

    /**
     * Incremented once per successful detectAsync call and handed to the FrameTimeout posted for
     * that frame.
     */
    public long sequence;

    public volatile boolean closed;

    public volatile String delegateName = "none";

    /**
     * Bumped by tearDown and createLandmarker; onResult, onError and releaseFrame drop calls
     * carrying any other value, so late callbacks from a closed landmarker cannot touch the
     * current frame.
     */
    public volatile int generation;

    public volatile int pendingCount;

    public final AtomicLong offeredCount = new AtomicLong();

    public final AtomicLong convertedCount = new AtomicLong();

    public final AtomicLong droppedCount = new AtomicLong();

    public final AtomicLong detectCount = new AtomicLong();

    public final AtomicLong resultCount = new AtomicLong();

    public final AtomicLong errorCount = new AtomicLong();

    public final AtomicLong timeoutCount = new AtomicLong();

    public int[] handOrder = {0, 0};

    public final int[] scratchInts = new int[3];

    public volatile int rotation;

    /**
     * Bumps the generation first so callbacks already queued for the old landmarker are ignored,
     * then closes it and empties both the pending and in-flight slots; the dropped frames are not
     * returned to the pool.
     */
    public final void tearDown() {
        this.generation++;
        closeLandmarker();
        Slots slots = this.frameSlots;
        synchronized (slots.g) {
            CollectionsKt.listOf(new Object[]{slots.h, slots.i});
            slots.h = null;
            slots.i = null;
        }
        this.inFlight = null;
    }

    @Override
    public final void close() {
        try {
            // The flag is set before any teardown, so a repeated close does nothing and
            // submitNext, createLandmarker and onResult stop at once.
            if (!this.closed) {
                this.closed = true;
                // Already on the worker: tear down inline, then quitSafely lets messages that are
                // already due run before the looper stops.
                if (Objects.equals(Looper.myLooper(), this.thread.getLooper())) {
                    tearDown();
                    destroyRing();
                    this.thread.quitSafely();
                } else {
                    // When this thread's flag is TRUE, close queues a HandSourceTask and returns
                    // without waiting; if that post fails, only the ring is freed here.
                    if (Objects.equals(this.threadFlag.get(), Boolean.TRUE)) {
                        if (!this.handler.post(new HandSourceTask(this, 1))) {
                            destroyRing();
                            return;
                        }
                        return;
                    }
                    // From any other thread, the teardown runs on the worker and this thread waits
                    // at most 5 s for it, then at most 2 s for the thread to end, before freeing
                    // the ring; a failed post skips the wait.
                    CountDownLatch latch = new CountDownLatch(1);
                    if (this.handler.post(new DispatchRunnable(this, latch, 7))) {
                        latch.await(5L, TimeUnit.SECONDS);
                    }
                    this.thread.quitSafely();
                    this.thread.join(2000L);
                    destroyRing();
                }
            }
        } catch (Throwable th) {
            // InterruptedException from await or join leaves through here unwrapped, even though
            // close declares no checked exception.
            throw rethrow(th);
        }
    }

    public final void closeLandmarker() {
        BaseVisionTaskApi current = this.landmarker;
        if (current == null) {
            return;
        }
        // The field is cleared before close, so a failing close still leaves no landmarker behind;
        // the failure is only logged.
        this.landmarker = null;
        try {
            current.close();
        } catch (Exception e) {
            SourceListener sourceListener = this.listener;
            String message = "hands: closing the landmarker failed: " + e;
            sourceListener.getClass();
            SourceListener.logHandInfo(message);
        }
    }

    public final void createLandmarker(boolean gpu) {
        // Does nothing once closed; otherwise the old landmarker goes first and the generation
        // moves on, so the listeners built below carry the new number.
        if (this.closed) {
            return;
        }
        closeLandmarker();
        this.generation++;
        int gen = this.generation;
        this.hasResult = false;
        this.firstFrameNanos = 0L;
        // A fresh landmarker gets a fresh timestamp sequence, so the gate is reset along with the
        // first-result state.
        this.timestampGate.lastMs = Long.MIN_VALUE;
        try {
            // The model is loaded once and cached; rewinding lets each rebuild, such as a CPU
            // fallback, read it from position zero.
            ByteBuffer buffer = this.modelBuffer;
            if (buffer == null) {
                Context context = this.appContext;
                buffer = ModelAssets.load(context, this.config.modelAsset);
                this.modelBuffer = buffer;
            }
            buffer.rewind();
            BaseOptions options = BaseOptions.builder().setModelAssetBuffer(buffer).setDelegate(gpu ? Delegate.GPU : Delegate.CPU).build();
            HandLandmarker.HandLandmarkerOptions landmarkerOptions = HandLandmarker.HandLandmarkerOptions.builder().setBaseOptions(options).setRunningMode(RunningMode.LIVE_STREAM).setNumHands(this.config.maxHands).setResultListener(new LandmarkerResultListener(this, gen)).setErrorListener(new LandmarkerErrorListener(this, gen)).build();
            this.createdAtNanos = SystemClock.elapsedRealtimeNanos();
            this.landmarker = HandLandmarker.createFromOptions(this.appContext, landmarkerOptions);
            this.delegateName = gpu ? "GPU" : "CPU";
            SourceListener sourceListener = this.listener;
            String name = this.delegateName;
            // Creation time in milliseconds, e.g. 12,345,678 ns gives 12.345678 and is logged as
            // 12.3.
            double elapsedMs = (SystemClock.elapsedRealtimeNanos() - this.createdAtNanos) / 1000000.0d;
            Locale locale = Locale.ROOT;
            String format = String.format(locale, "%.1f", java.util.Arrays.copyOf(new Object[]{Double.valueOf(elapsedMs)}, 1));
            String message = "hands: landmarker created on the " + name + " in " + format + " ms (requested " + this.config.delegate + ')';
            sourceListener.getClass();
            SourceListener.logHandInfo(message);
            // Picks up any frame that became pending while there was no landmarker.
            submitNext();
        } catch (Exception e) {
            this.landmarker = null;
            // Only a GPU attempt under AUTO retries on the CPU; a CPU failure, or a GPU failure
            // when GPU was asked for explicitly, is reported to the listener and leaves the
            // delegate as none.
            if (gpu && this.config.delegate == DelegateMode.AUTO) {
                fallBackToCpu("GPU landmarker could not be created: " + e);
            } else {
                this.delegateName = "none";
                this.errorCount.incrementAndGet();
                this.listener.onError("hands: landmarker could not be created on the " + (gpu ? "GPU" : "CPU") + ": " + e);
            }
        }
    }

    public final void destroyRing() {
        synchronized (this.ringLock) {
            long ring = this.ringHandle;
            // A second call finds 0 and skips the native destroy.
            if (ring != 0) {
                nativeRingDestroy(ring);
            }
            this.ringHandle = 0L;
        }
    }

    public final void fallBackToCpu(String reason) {
        SourceListener sourceListener = this.listener;
        String message = "hands: " + reason + "; falling back to the CPU";
        sourceListener.getClass();
        SourceListener.logHandInfo(message);
        Slots slots = this.frameSlots;
        // The in-flight frame is dropped without recycling, so submitNext can take the pending one
        // once the CPU landmarker exists.
        synchronized (slots.g) {
            slots.i = null;
        }
        this.inFlight = null;
        createLandmarker(false);
    }

    public final void onError(int gen, String message) {
        // Stale generations and errors after close are ignored.
        if (gen != this.generation || this.closed) {
            return;
        }
        this.errorCount.incrementAndGet();
        // Falls back only while the GPU has produced no result under AUTO; later errors are
        // reported and the in-flight frame is released without going back to the pool, which also
        // submits the next one.
        if (Objects.equals(this.delegateName, "GPU") && this.config.delegate == DelegateMode.AUTO && !this.hasResult) {
            fallBackToCpu("GPU failed before its first result (" + message + ')');
        } else {
            this.listener.onError("hands: " + message + " (delegate " + this.delegateName + ')');
            releaseFrame(gen, this.inFlight, false);
        }
    }

    public final void onResult(int gen, HandLandmarkerResult result) {
        // Taken before any check, so the ring gets the time the result reached this handler.
        long now = SystemClock.elapsedRealtimeNanos();
        if (gen != this.generation || this.closed) {
            return;
        }
        HandFrame frame = this.inFlight;
        // A result whose timestamp differs from the in-flight frame is only logged, and the frame
        // stays in flight.
        if (frame == null || result.timestampMs() != frame.timestampMs) {
            SourceListener sourceListener = this.listener;
            String message = "hands: result for " + result.timestampMs() + " ms does not match the frame in flight (" + (frame != null ? Long.valueOf(frame.timestampMs) : null) + ')';
            sourceListener.getClass();
            SourceListener.logHandInfo(message);
            return;
        }
        if (!this.hasResult) {
            this.hasResult = true;
        }
        this.resultCount.incrementAndGet();
        List<List<NormalizedLandmark>> list = result.landmarks();
        List<List<Landmark>> worldList = result.worldLandmarks();
        List<List<Category>> handedList = result.handedness();
        ArrayList hands = new ArrayList(2);
        // 128 floats per hand: side, score, 21 pixel-space joints, 21 world joints.
        int packedSize = Math.min(list.size(), 2) * 128;
        float[] packed = new float[packedSize];
        int size = list.size();
        int hand = 0;
        for (int h1 = 0; h1 < size && hand != 2; h1++) {
            List<NormalizedLandmark> normalized = list.get(h1);
            // Hands without exactly 21 landmarks are skipped, leaving zeros at the end of packed;
            // hand then counts only the packed hands and is what the ring receives.
            if (normalized.size() == 21) {
                float[] normal = new float[63];
                for (int k1 = 0; k1 < 21; k1++) {
                    int off = k1 * 3;
                    normal[off] = normalized.get(k1).x();
                    normal[off + 1] = normalized.get(k1).y();
                    normal[off + 2] = normalized.get(k1).z();
                }
                float[] world = new float[63];
                for (int w1 = 0; w1 < 63; w1++) {
                    // World joints stay NaN when no matching 21-point world hand is present.
                    world[w1] = Float.NaN;
                }
                List<Landmark> worldHand = (List) CollectionsKt.getOrNull(worldList, h1);
                if (worldHand != null && worldHand.size() == 21) {
                    for (int lm = 0; lm < 21; lm++) {
                        Landmark landmark = worldHand.get(lm);
                        int off = lm * 3;
                        world[off] = landmark.x();
                        world[off + 1] = landmark.y();
                        world[off + 2] = landmark.z();
                    }
                }
                List<Category> handedHand = (List) CollectionsKt.getOrNull(handedList, h1);
                Category category = handedHand != null ? (Category) CollectionsKt.firstOrNull(handedHand) : null;
                String label = category != null ? category.categoryName() : null;
                int side;
                // Right maps to 0, Left to 1, and any other or missing label to -1.
                if (Objects.equals(label, "Right")) {
                    side = 0;
                } else if (Objects.equals(label, "Left")) {
                    side = 1;
                } else {
                    side = -1;
                }
                // Score is NaN when there is no handedness category.
                float score = Float.NaN;
                if (category != null) {
                    score = category.score();
                }
                int base = hand * 128;
                int scaleX = frame.landmarkWidth;
                int scaleY = frame.landmarkHeight;
                packed[base] = side;
                packed[base + 1] = score;
                for (int k1 = 0; k1 < 21; k1++) {
                    int off = k1 * 3;
                    int dst = base + 2 + off;
                    // Normalized x and y are scaled to pixels, e.g. x 0.5 with landmarkWidth 640
                    // gives 320; z is copied unscaled.
                    packed[dst] = normal[off] * scaleX;
                    packed[dst + 1] = normal[off + 1] * scaleY;
                    packed[dst + 2] = normal[off + 2];
                }
                int worldStart = base + 65;
                System.arraycopy(world, 0, packed, worldStart, 63);
                // TrackedHand gets a copy of the already scaled pixel joints, so it never shares
                // the packed array.
                float[] pixel = Arrays.copyOfRange(packed, base + 2, worldStart);
                hands.add(new TrackedHand(side, score, pixel, world));
                hand++;
            }
        }
        // Held while pushing so destroyRing cannot free the ring mid-push; a zero handle skips the
        // push.
        synchronized (this.ringLock) {
            long ring = this.ringHandle;
            if (ring != 0) {
                nativeRingPush(ring, frame.timestampNanos, now, frame.sourceWidth, frame.sourceHeight, hand, packed);
            }
        }
        HandsPacket packet = new HandsPacket(frame.timestampNanos, this.delegateName, hands);
        try {
            this.listener.pushHands(packet);
        } finally {
            // Posted from finally, so the follow-up for this frame is queued even if pushHands
            // throws.
            this.handler.post(new PayloadRunnable(this, gen, 3, frame));
        }
    }

    public final void recycleFrame(HandFrame frame) {
        synchronized (this.frameQueue) {
            // At most three frames are kept; extra ones are left for the garbage collector.
            if (this.frameQueue.size() < 3) {
                this.frameQueue.addLast(frame);
            }
        }
    }

    public final void releaseFrame(int gen, HandFrame frame, boolean count) {
        // A null frame matches whatever is in flight; a non-null one must be the current in-flight
        // frame, and any call from an older generation is ignored.
        if (gen != this.generation || (frame != null && this.inFlight != frame)) {
            return;
        }
        Slots slots = this.frameSlots;
        HandFrame current;
        synchronized (slots.g) {
            current = (HandFrame) slots.i;
            slots.i = null;
        }
        // With count false the frame is dropped instead of pooled; either way the slot is emptied
        // and the next pending frame is submitted.
        if (count && current != null) {
            recycleFrame(current);
        }
        this.inFlight = null;
        submitNext();
    }

    public final void submitNext() {
        HandFrame frame;
        long delay;
        HandLandmarker current = this.landmarker;
        // Keeps one frame in flight: nothing is submitted without a landmarker, after close, while
        // slot i is busy, or when nothing is pending.
        if (current == null || this.closed) {
            return;
        }
        Slots slots = this.frameSlots;
        synchronized (slots.g) {
            if (slots.i != null) {
                frame = null;
            } else {
                frame = (HandFrame) slots.h;
                if (frame != null) {
                    slots.h = null;
                    slots.i = frame;
                }
            }
        }
        if (frame == null) {
            return;
        }
        this.inFlight = frame;
        int currentGen = this.generation;
        TimestampGate timestamps = this.timestampGate;
        // MediaPipe's live stream needs strictly increasing millisecond timestamps.
        long gate = frame.timestampNanos / 1000000L;
        long last = timestamps.lastMs;
        if (last != Long.MIN_VALUE && gate <= last) {
            // E.g. with last at 1000, a frame at 999.7 ms gives 999, which is bumped to 1001; the
            // frame keeps the adjusted value so onResult can match it.
            gate = last + 1L;
        }
        timestamps.lastMs = gate;
        frame.timestampMs = gate;
        // Rewound so the image reads the pixels from the start.
        frame.pixels.rewind();
        try {
            MPImage image = new ByteBufferImageBuilder(frame.pixels, frame.width, frame.height, 1).build();
            ImageProcessingOptions options = ImageProcessingOptions.builder().setRotationDegrees(frame.rotationDegrees).build();
            frame.submitNanos = SystemClock.elapsedRealtimeNanos();
            if (this.firstFrameNanos == 0) {
                this.firstFrameNanos = frame.submitNanos;
            }
            current.detectAsync(image, options, frame.timestampMs);
            this.detectCount.incrementAndGet();
        } catch (Exception problem) {
            // A failed detectAsync is treated like a landmarker error, and no timeout is scheduled
            // for it.
            onError(currentGen, "detectAsync failed: " + problem);
            return;
        }
        long j = this.sequence + 1;
        this.sequence = j;
        // The first result after a rebuild gets firstResultTimeoutMs and later ones
        // resultTimeoutMs; the FrameTimeout carries the generation, sequence number and frame for
        // the handler.
        delay = this.hasResult ? this.config.resultTimeoutMs : this.config.firstResultTimeoutMs;
        this.handler.postDelayed(new FrameTimeout(currentGen, this, j, frame, delay), delay);
    }

    private static final native boolean nativeConvert(ByteBuffer plane0, int rowStride0, ByteBuffer plane1, ByteBuffer plane2, int rowStride1, int pixelStride1, int rowStride2, int pixelStride2, int width, int height, ByteBuffer dst, int rotationDegrees);

    private static final native boolean nativeRgbaFactor(int width, int height, int[] out3);

    private static final native long nativeRingCreate();

    private static final native void nativeRingDestroy(long ringHandle);

    private static final native boolean nativeRingPush(long ringHandle, long timestampNanos, long handlerNanos, int width, int height, int handCount, float[] out);

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
