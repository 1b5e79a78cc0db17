// Stand-in for AndroidX dynamicanimation's SpringForce, a shape's corner spring: only passed through here.
package androidx.dynamicanimation.animation;

public class SpringForce {
}
