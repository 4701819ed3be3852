/*
 * Stand-in for the support library's ActionBar, written for this project: it hands on to the
 * framework action bar of the activity. a(CharSequence) sets the title.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar frameworkBar;

    ActionBar(android.app.ActionBar frameworkBar) {
        this.frameworkBar = frameworkBar;
    }

    public void a(CharSequence title) {
        frameworkBar.setTitle(title);
    }
}
