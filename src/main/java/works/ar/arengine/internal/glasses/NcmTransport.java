/*
 * Moves USB bulk data for native code through two fixed buffers of the size given at construction.
 * receive fills receiveBuffer and classifies the outcome, while send transmits the first n bytes
 * of sendBuffer, which the caller fills beforehand.
 */
package works.ar.arengine.internal.glasses;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.SystemClock;

import kotlin.NoWhenBranchMatchedException;

import usb.TransferStatus;

/** USB bulk transport that native code drives through {@link #receive} and {@link #send}. */
public final class NcmTransport {

    public final UsbDeviceConnection connection;
    public final UsbEndpoint inEndpoint;
    public final UsbEndpoint outEndpoint;
    public final byte[] sendBuffer;
    public final byte[] receiveBuffer;
    // consecutive failed reads; the third one in a row reports -1
    public int timeoutStreak;

    public NcmTransport(UsbDeviceConnection connection, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint, int maxRx) {
        super();
        this.connection = connection;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
        this.receiveBuffer = new byte[maxRx];
        this.sendBuffer = new byte[maxRx];
    }

    /** Reads into {@link #receiveBuffer}; returns the length, 0 on timeout or a single error, -1 after repeated errors. */
    public final int receive(int timeoutMs) {
        // Clamps to at least 1 ms so the transfer and the elapsed comparison below never use a
        // zero or negative timeout.
        if (timeoutMs < 1) {
            timeoutMs = 1;
        }
        long startNs = SystemClock.elapsedRealtime();
        int len = connection.bulkTransfer(inEndpoint, receiveBuffer, receiveBuffer.length, timeoutMs);
        long elapsedNs = SystemClock.elapsedRealtime() - startNs;
        // A failed transfer counts as a timeout when it took at least half the timeout. With 100
        // ms, failing after 60 ms gives 120 >= 100 and returns 0, while failing after 10 ms counts
        // as an error. Times come from elapsedRealtime, in milliseconds.
        TransferStatus status = len >= 0 ? TransferStatus.DATA
                : elapsedNs * 2 >= timeoutMs ? TransferStatus.TIMEOUT : TransferStatus.ERROR;
        // Branches by ordinal, so reordering the TransferStatus constants changes which outcome
        // each case handles.
        switch(status.ordinal()) {
        case 0:
            timeoutStreak = 0;
            return len;
        case 1:
            timeoutStreak = 0;
            return 0;
        case 2:
            timeoutStreak += 1;
            // Errors keep returning -1 past the third until data or a timeout resets the streak.
            return timeoutStreak >= 3 ? -1 : 0;
        default:
            throw new NoWhenBranchMatchedException();
        }
    }

    public final int send(int n) {
        if (n > 0 && n <= sendBuffer.length) {
            int sent = connection.bulkTransfer(outEndpoint, sendBuffer, n, 200);
            if (sent == n) {
                return n;
            }
        }
        return -1;
    }
}
