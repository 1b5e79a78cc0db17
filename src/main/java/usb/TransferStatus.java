/*
 * Keep this order, as reordering changes the ordinals that code switches on.
 */
package usb;

/** Outcome of one USB bulk transfer; NcmTransport switches on the ordinals. */
public enum TransferStatus {
    DATA,
    TIMEOUT,
    ERROR
}
