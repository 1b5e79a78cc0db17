// Stand-in for Material's corner spring settings of a shape: only passed through here.
package color;

public class ColorStateProvider {
}
