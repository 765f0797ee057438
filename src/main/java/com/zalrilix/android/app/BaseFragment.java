/*
 * Lets fragments call the hosting activity's shared helpers. onAttach stores the activity, and
 * each helper casts it to BaseActivity and forwards the call. The helpers work only after attach
 * and only when the host is a BaseActivity; before that activity is null, and any other host makes
 * the cast fail.
 */
package com.zalrilix.android.app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Base fragment: activity is set once the fragment is attached, and the shared helpers are the
 * hosting BaseActivity's.
 */
public class BaseFragment extends Fragment {

    public Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    private BaseActivity host() {
        return (BaseActivity) activity;
    }

    public void logoutUser() {
        host().logoutUser();
    }

    public void onFailureMsg() {
        host().onFailureMsg();
    }

    public void handleErrorMessage(JSONObject response) {
        host().handleErrorMessage(response);
    }

    public void showWaitingDialog() {
        host().showWaitingDialog();
    }

    public void dismissWaitingDialog() {
        host().dismissWaitingDialog();
    }
}
