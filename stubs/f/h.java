// Stand-in for AppCompatActivity (androidx.appcompat.app): the ComponentActivity stand-in as is.
package f;

public class h extends androidx.activity.r_2 {
}
