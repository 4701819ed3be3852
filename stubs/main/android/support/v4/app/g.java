/*
 * Stand-in for the support library's Fragment (shortened name g), written for this project on the
 * Android framework's Fragment. The shortened members map to the framework ones:
 * d() activity, j() context, t() resources, a(int) getString, a(Intent) startActivity,
 * a(LayoutInflater, ViewGroup, Bundle) onCreateView, L() onStart, M() onResume.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends Fragment {

    public FragmentActivity d() {
        return (FragmentActivity) getActivity();
    }

    public Context j() {
        return getContext();
    }

    public Resources t() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void L() {
        super.onStart();
    }

    @Override
    public void onStart() {
        L();
    }

    public void M() {
        super.onResume();
    }

    @Override
    public void onResume() {
        M();
    }
}
