/*
 * Three choices of where hand landmark inference runs.
 */
package hands;

/** Where the landmarker runs; AUTO tries the GPU and falls back to the CPU. */
public enum DelegateMode {
    AUTO,
    GPU,
    CPU
}
