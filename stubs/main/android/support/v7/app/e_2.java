/*
 * Stand-in for the support library's AppCompatActivity (shortened name e_2), written for this
 * project on the framework Activity: j() gives its action bar, or null when the theme has none.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class e_2 extends FragmentActivity {
    public ActionBar j() {
        android.app.ActionBar frameworkBar = getActionBar();
        return frameworkBar == null ? null : new ActionBar(frameworkBar);
    }
}
