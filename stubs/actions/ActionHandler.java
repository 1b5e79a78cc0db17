// Stand-in for Material's transient bar dismiss entry: performAction(event) dismisses with that event.
package actions;

public interface ActionHandler extends ActionSource {
    void performAction(int event);
}
