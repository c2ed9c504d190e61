package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (not served on Maven Central): a plain
 * Activity whose support action bar is the platform one.
 */
public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar; the support library's returns its own ActionBar class.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
