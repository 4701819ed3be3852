/*
 * Stand-in for the support library's FragmentActivity, written for this project on the Android
 * framework's Activity. Only the member the app calls is here: h() invalidates the options menu.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public void h() {
        invalidateOptionsMenu();
    }
}
