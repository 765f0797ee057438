/*
 * Checks the four-digit code sent for a phone number, and lets the user ask for a new one after a
 * countdown. The phone number and auth token come from the intent extras. verifyCode posts them
 * with the entered code, sendOTPCode posts them to ask for a resend, and onSuccess tells the two
 * answers apart by request code. A verified answer is stored as the logged-in user, and this
 * screen is replaced by SelectEmiratesActivity. startTimer hides the resend link for 59 seconds,
 * and a successful resend starts the countdown again.
 */
package com.zalrilix.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityCodeVerificationBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class CodeVerificationActivity extends BaseActivity implements ResponseHandler {

    private ActivityCodeVerificationBinding binding;

    /**
     * code holds the digits read by Validation. phone and auth_token stay empty strings if the
     * intent has no extras.
     */
    private String code = "", phone = "", deviceToken = "", auth_token = "";
    private final int VERIFY_CODE_REQ_CODE = 1;
    private final int SEND_OTP_REQ_CODE = 2;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
            // On Android P and later, FLAG_LAYOUT_NO_LIMITS lets the window lay out past the
            // normal screen bounds, behind the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
        binding = ActivityCodeVerificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone", "");
            auth_token = extras.getString("auth_token", "");
        }

        binding.btnBack.setOnClickListener(v -> onBackPressed());

        // The token request completes asynchronously. A failed or null result leaves deviceToken
        // and the stored "deviceToken" preference as they were.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) return;
            if (task.getResult() != null) {
                deviceToken = task.getResult();
                Preferences.saveSharedPrefValue(activity, "deviceToken", deviceToken);
            }
        });

        // The countdown starts at once, so the resend link is hidden when the screen first
        // appears.
        startTimer();
        final String phoneSentence = getString(R.string.we_are_sending_you_an_otp_to_verify_your_phone_number) + " " + phone;
        binding.tvPhone.setText(phoneSentence);

        binding.btnVerify.setOnClickListener(v -> {
            // Validation copies the pin field into code first, so verifyCode sends exactly the
            // text that was just checked.
            if (Validation()) verifyCode();
        });
        binding.tvSendNewCode.setOnClickListener(v -> sendOTPCode());

        // Submit automatically once all four digits are entered
        binding.pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing the fourth digit goes through the same click handler, so Validation runs
                // on this path too.
                if (s.toString().length() == 4) {
                    binding.btnVerify.performClick();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Utility.finishActivity(activity);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views after the screen is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    private void startTimer() {
        // The resend link is hidden here and shown again only in onFinish. A new code can
        // therefore be requested only after the previous countdown has run out, and two timers
        // never tick at once.
        binding.tvSendNewCode.setVisibility(View.GONE);
        binding.tvTimer.setVisibility(View.VISIBLE);
        // Runs 59 s with 1 s ticks. For example, 9400 ms left shows "00:09" after integer
        // division. The timer is cancelled when the screen is destroyed, and each resend starts a
        // new one.
        timer = new CountDownTimer(59 * 1000, 1000) { //59 seconds
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                String timeLeft;
                // Seconds under 10 get a leading zero so the text keeps the 00:ss shape. For
                // example, 42000 ms gives "00:42" and 5000 ms gives "00:05".
                if (seconds < 10) timeLeft = getString(R.string.resend_code_in_) + " 00:0" + seconds;
                else timeLeft = getString(R.string.resend_code_in_) + " 00:" + seconds;
                binding.tvTimer.setText(timeLeft);
            }

            @Override
            public void onFinish() {
                // At the end of the countdown, the timer text is hidden and the resend link takes
                // its place.
                String timeLeft = getString(R.string.resend_code_in_) + " " + getString(R.string._00_00);
                binding.tvTimer.setText(timeLeft);
                binding.tvSendNewCode.setVisibility(View.VISIBLE);
                binding.tvTimer.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Asks the server for a new code for the same phone and token. The answer arrives in onSuccess
     * under SEND_OTP_REQ_CODE.
     */
    private void sendOTPCode() {
        deviceToken = Preferences.getSharedPrefValue(activity, "deviceToken");
        Map<String, RequestBody> params = new HashMap<>();
        params.put("auth_token", Utility.getRequestParam(auth_token));
        params.put("phone", Utility.getRequestParam(phone));
        params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
        showWaitingDialog();
        new RestCaller(this, this, RetrofitClient.getInstance().sendOTPCode(params), SEND_OTP_REQ_CODE);
    }

    /**
     * Sends the four digits stored by Validation together with the phone and token. The answer
     * comes back under VERIFY_CODE_REQ_CODE.
     */
    private void verifyCode() {
        Map<String, RequestBody> params = new HashMap<>();
        params.put("auth_token", Utility.getRequestParam(auth_token));
        params.put("code", Utility.getRequestParam(code));
        params.put("phone", Utility.getRequestParam(phone));
        params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
        showWaitingDialog();
        new RestCaller(this, this, RetrofitClient.getInstance().verifyOTP(params), VERIFY_CODE_REQ_CODE);
    }

    /**
     * Returns false when the field is empty or does not hold exactly four characters; "123", for
     * example, fails the length check. Each failure shakes the pin field for 500 ms and shows its
     * own toast. A null field text leaves code at its previous value.
     */
    private boolean Validation() {

        if (binding.pinView.getText() != null) {
            code = binding.pinView.getText().toString();
        }

        if (code.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.pinView);
            Utility.showToast(activity, getString(R.string.please_enter_otp_code));
            return false;
        }

        if (code.length() != 4) {
            YoYo.with(Techniques.Shake).duration(500).playOn(binding.pinView);
            Utility.showToast(activity, getString(R.string.please_enter_a_valid_code));
            return false;
        }

        return true;
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        if (reqCode == VERIFY_CODE_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject responseObject = new JSONObject(Utility.convertToString(response));
                if (responseObject.getBoolean("status")) {
                    // The "result" object is parsed into a UserModel and saved as the login. This
                    // screen is then finished as SelectEmiratesActivity opens.
                    UserModel userModel = Utility.convertObject(responseObject.getJSONObject("result").toString(), UserModel.class);
                    Preferences.saveLoginDefaults(activity, userModel);
                    Utility.startActivity(activity, SelectEmiratesActivity.class, Constants.FINISH_ACTIVITY);
                } else handleErrorMessage(responseObject);
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        } else if (reqCode == SEND_OTP_REQ_CODE) {
            dismissWaitingDialog();
            try {
                JSONObject responseObject = new JSONObject(Utility.convertToString(response));
                if (responseObject.getBoolean("status")) {
                    Utility.openInformationDialog(activity, getString(R.string.wohoo), getString(R.string.we_sent_a_new_code));
                    // Restarting the countdown hides the resend link again for another 59 seconds.
                    startTimer();
                } else {
                    handleErrorMessage(responseObject);
                }
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        onFailureMsg();
    }


}
