package app.glasses;

/** Where the glasses connection stands: WINDOW and HEAD are glasses mode, HEAD with head tracking. */
public enum OfferStage { IDLE, PROBING, OFFERED, WINDOW, HEAD }
