// Stand-in for AndroidX's AppCompatActivity: the app uses only what android.app.Activity already has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
