// Stand-in for Material's transient bar (Snackbar) as seen by its accessibility delegate.
package actions;

public interface ActionSource {
}
