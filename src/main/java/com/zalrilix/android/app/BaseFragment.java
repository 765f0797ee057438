package com.zalrilix.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.SplashActivity;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import org.json.JSONObject;

/**
 * Base fragment with the same helpers as BaseActivity. activity is set once the fragment is
 * attached.
 */
public class BaseFragment extends Fragment {

    public Activity activity;
    public Dialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public void logoutUser() {
        Preferences.logoutDefaults(activity);
        Utility.startActivity(activity, SplashActivity.class, 2);
    }

    public void onFailureMsg() {
        dismissWaitingDialog();
        if (activity != null)
            Utility.openInformationDialog(activity, activity.getString(R.string.error), activity.getString(R.string.something_wrong));
    }

    /**
     * An auth-token error (by error_type or message) signs the user out; any other shows its message.
     */
    public void handleErrorMessage(JSONObject row) {
        try {
            if (row.has("error_type") && row.getString("error_type").equals(activity.getString(R.string.auth_token_not_correct))) {
                logoutUser();
            } else if (row.has("message") && row.getString("message").equals(activity.getString(R.string.auth_token_not_correct_msg))) {
                logoutUser();
            } else {
                Utility.openInformationDialog(activity, activity.getString(R.string.error), row.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaitingDialog() {
        dismissWaitingDialog();
        activity.runOnUiThread(() -> {
            try {
                progressDialog = new Dialog(activity);
                if (progressDialog.getWindow() != null)
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.layout_lottie_loading);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void dismissWaitingDialog() {
        activity.runOnUiThread(() -> {
            if (progressDialog != null) progressDialog.dismiss();
        });
    }
}
