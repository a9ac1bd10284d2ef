/* Stand-in for the support library's Fragment: hands on to android.app.Fragment. */
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class y extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        c();
    }

    @Override
    public void onStop() {
        super.onStop();
        d();
    }

    @Override
    public void onResume() {
        super.onResume();
        o();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** Called when the fragment starts. */
    public void c() {
    }

    /** Called when the fragment stops. */
    public void d() {
    }

    /** Called when the fragment resumes. */
    public void o() {
    }

    /** Makes the fragment's view; this base has none. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Activity g() {
        return getActivity();
    }

    public Resources h() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
