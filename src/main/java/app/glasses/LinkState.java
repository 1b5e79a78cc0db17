/*
 * update enters HEAD on STREAMING and leaves it on OFF, SILENT or REFUSED.
 */
package app.glasses;

public enum LinkState { OFF, CONNECTING, STREAMING, SILENT, REFUSED }
