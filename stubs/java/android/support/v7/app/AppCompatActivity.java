/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7 28.0.0 is served
 * only as an AAR, which Maven puts on no class path): a plain framework Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
