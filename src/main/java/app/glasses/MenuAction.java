/*
 * Lists the seven actions a glasses menu can name, from recentring to closing it.
 */
package app.glasses;

public enum MenuAction { RECENTRE, SIDE_BY_SIDE, PLACE_AGAIN, RESTART, BACK, CLOSE_PROJECT, CLOSE_MENU }
