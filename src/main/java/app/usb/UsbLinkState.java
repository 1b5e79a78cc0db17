/*
 * Phases of a UsbImuLink run, from CLOSED through OPENING to an outcome.
 */
package app.usb;

public enum UsbLinkState { CLOSED, OPENING, STREAMING, SILENT, REFUSED }
