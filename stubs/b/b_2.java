// Stand-in for AndroidX ActivityResultCallback: a(result) is onActivityResult.
package b;

public interface b_2 {
    void a(Object result);
}
