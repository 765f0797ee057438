/*
 * Collects a phone number through a country-code picker and sends it, with the FCM device token,
 * to the login endpoint. During creation it asks Firebase Messaging for the token and saves it in
 * shared preferences under "deviceToken". loginApi reads the token back from there rather than
 * from the field. The register button runs Validation, which builds phone from the picker and the
 * typed text, then calls loginApi. A successful response opens CodeVerificationActivity with the
 * phone and the returned auth token; other outcomes go to handleErrorMessage or onFailureMsg.
 */
package com.zalrilix.android.activities;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityPhoneVerificationBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class PhoneVerificationActivity extends BaseActivity implements ResponseHandler {

    String code;
    private ActivityPhoneVerificationBinding binding;
    private String phone = "";
    private String deviceToken = "";
    /**
     * Request code matched in onSuccess.
     */
    private final int LOGIN_REQ_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, FLAG_LAYOUT_NO_LIMITS lets the window be laid out outside
                // the screen bounds.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

        binding = ActivityPhoneVerificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The token arrives asynchronously; if register is tapped first, loginApi sends whatever
        // token was saved earlier, or an empty string when none was.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Get new FCM registration token
                    if (task.getResult() != null) {
                        deviceToken = task.getResult();
                        Preferences.saveSharedPrefValue(activity, "deviceToken",deviceToken);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d("TAG", "onFailure: "+e.getMessage());
                        Log.d("TAG", "onFailure: "+e.getLocalizedMessage());
                        // A failed token fetch is also shown to the user as a short toast.
                        Toast.makeText(activity,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });

        // The same asset font is applied to both the picker and its country-selection dialog.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/gotham_rounded_medium.ttf");
        binding.ccp.setTypeFace(custom_font);
        binding.ccp.setDialogTypeFace(custom_font);
        binding.ccp.setHintExampleNumberEnabled(true);
        binding.ccp.setNumberAutoFormattingEnabled(true);
        // Linking the field lets the picker format the typed number and check it in
        // isValidFullNumber.
        binding.ccp.registerCarrierNumberEditText(binding.etPhone);

        binding.btnRegister.setOnClickListener(v -> {
            if (Validation()) {
                // Spaces, brackets and dashes added by number auto-formatting are removed before
                // the number is sent.
                phone = phone.replaceAll("[^+0-9]", "");
                loginApi();
            }
        });

    }

    private boolean Validation() {
        // phone is rebuilt from the picker and the field on every tap, replacing any value cleaned
        // on an earlier tap.
        phone = binding.ccp.getSelectedCountryCodeWithPlus() + binding.etPhone.getText().toString();
        if (phone.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etPhone);
            Utility.showToast(activity, getString(R.string.please_enter_your_phone));
            return false;
        } else if (!binding.ccp.isValidFullNumber()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.etPhone);
            Utility.showToast(activity, getString(R.string.please_enter_a_valid_phone_number));
            return false;
        } else {
            return true;
        }
    }

    private void loginApi() {

        // Read from preferences because the token listener stores it there; a null value is sent
        // as an empty string.
        deviceToken = Preferences.getSharedPrefValue(activity, "deviceToken");
        Map<String, RequestBody> params = new HashMap<>();
        // Each value is wrapped by Utility.getRequestParam into a RequestBody for the multipart
        // call.
        params.put("deviceToken", Utility.getRequestParam(deviceToken != null ? deviceToken : ""));
        params.put("deviceType", Utility.getRequestParam("Android"));
        params.put("phone", Utility.getRequestParam(phone));
        params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));

        Log.d("Resss", "loginApi");
        showWaitingDialog();
        new RestCaller(this, this, RetrofitClient.getInstance().login(params), LOGIN_REQ_CODE);
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        if (reqCode == LOGIN_REQ_CODE) {
            dismissWaitingDialog();

            try {
                JSONObject jsonObject = new JSONObject(Utility.convertToString(response));
                Log.d("TAG", "onSuccess");
                if (jsonObject.getBoolean("status")) {
                    // Only the auth token is taken from the result; the phone passed on is the
                    // cleaned number that was sent.
                    UserModel user = Utility.convertObject(jsonObject.getJSONObject("result").toString(), UserModel.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    bundle.putString("auth_token", user.getAuth_token());
                    Utility.startActivity(activity, CodeVerificationActivity.class, Constants.START_ACTIVITY, bundle);
                } else {
                    handleErrorMessage(jsonObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
                // A parse failure is logged and then also reported through onFailureMsg.
                onFailureMsg();
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        // Logs and reports any failure, whatever the request code.
        Log.d("TAG", "onFailure: "+t.getMessage() + "  " + reqCode);
        onFailureMsg();
    }
}
