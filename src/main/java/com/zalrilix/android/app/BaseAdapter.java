/*
 * Gives RecyclerView adapters the same helpers as BaseActivity: a loading dialog, logout,
 * permission checks and API error dialogs. Each helper works through the Activity passed to the
 * constructor. The adapter methods themselves create no holders and report zero items, so a
 * subclass must override them to display anything.
 */
package com.zalrilix.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.SplashActivity;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.mukesh.permissions.AppPermissions;

import org.json.JSONObject;

public class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Dialog progressDialog;
    /**
     * Every helper uses this activity for strings, dialogs, preferences and the UI thread.
     */
    private final Activity activity;

    public BaseAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public void logoutUser()
    {
        Preferences.logoutDefaults(activity);
        Utility.startActivity(activity, SplashActivity.class, Constants.CLEAR_BACK_STACK);
    }

    public void onFailureMsg()
    {
        dismissWaitingDialog();
        if (activity != null)
            Utility.openInformationDialog(activity, activity.getString(R.string.error), activity.getString(R.string.something_wrong));
    }

    public boolean isPermissionGiven(Activity mAct, String[] permission, int requestCode)
    {
        AppPermissions appPermissions = new AppPermissions(mAct);
        if(appPermissions.hasPermission(permission)){
            return true;
        }
        else {
            appPermissions.requestPermission(permission, requestCode);
            return false;
        }
    }


    public void handleErrorMessage(JSONObject response)
    {
        try {
            // Unlike BaseActivity, only "error_type" is checked for the invalid-token case. Any
            // other response shows its "message" or the generic error text.
            if(response.has("error_type") && response.getString("error_type").equals(activity.getString(R.string.auth_token_not_correct))){
                logoutUser();
            } else {
                String message = response.optString("message", activity.getString(R.string.something_wrong));
                Utility.openInformationDialog(activity, activity.getString(R.string.error), message);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showWaitingDialog()
    {
        dismissWaitingDialog();
        // The dialog is created and shown on the UI thread through the activity, after any
        // previous one has been dismissed.
        activity.runOnUiThread(() -> {
            progressDialog = new Dialog(activity);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.layout_lottie_loading);
            progressDialog.show();
        });
    }

    public void dismissWaitingDialog()
    {
        activity.runOnUiThread(() -> {
            try{
                // After dismissal the field still refers to the closed dialog; it becomes null
                // only when dismissal throws.
                if(progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
            } catch (Exception e){
                e.printStackTrace();
                progressDialog = null;
            }
        });
    }
}
