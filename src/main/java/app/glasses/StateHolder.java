/*
 * Holds a mutable count, flag, scale and payload, with no behaviour.
 */
package app.glasses;

public final class StateHolder {
    public int count;
    public boolean flag;
    public float scale;
    public Object payload;
}
