/*
 * Base fragment that keeps the activity it was attached to and shows short toasts from a string
 * resource or text, doing nothing while no activity has been attached.
 */
package com.ralneza.waller.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {

    /**
     * Set in onAttach and null before the first attach, which is why both toast helpers check it.
     */
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    protected void showResToast(int resToast) {
        if(activity != null) {
            Toast.makeText(activity, resToast, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(String toast) {
        if(activity != null) {
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
