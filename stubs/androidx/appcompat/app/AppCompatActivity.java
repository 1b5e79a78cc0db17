// Stand-in for AppCompatActivity: the ComponentActivity stand-in as is.
package androidx.appcompat.app;

public class AppCompatActivity extends androidx.activity.ComponentActivity {
}
