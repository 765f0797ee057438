/*
 * Lets the user rate an order on a five-face scale, write a comment, and send both to the server.
 * Tapping a face tile stores a score from 1 to 5 in rating and highlights only that tile. The
 * submit button checks that a score and some text exist before addReview builds the request. The
 * answer comes back through onSuccess under ADD_REVIEW_REQ_CODE, and on success the app returns to
 * MainActivity with the back stack cleared. The order id and the notification flag are read once
 * from the intent extras in onCreate.
 */
package com.zalrilix.android.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.databinding.ActivityAddReviewBinding;
import com.zalrilix.android.databinding.ToolbarPrimaryBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.UserModel;
import com.zalrilix.android.network.ResponseHandler;
import com.zalrilix.android.network.RestCaller;
import com.zalrilix.android.network.RetrofitClient;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class AddReviewActivity extends BaseActivity implements ResponseHandler {

    private ActivityAddReviewBinding binding;
    private final int ADD_REVIEW_REQ_CODE = 1;
    /**
     * Stays "0" when the intent has no extras or no orderId entry, and that value is then sent
     * unchanged.
     */
    private String orderId = "0";
    private boolean fromNotificationClick;
    /**
     * -1 means no face has been chosen yet, and the submit handler refuses to send while rating
     * holds it.
     */
    private int rating = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // Setting the system UI flags to 0 clears any light-status-bar flag, so the status bar
            // icons draw light on the primary color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            }
        }
        binding = ActivityAddReviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("orderId", "0");
            fromNotificationClick = extras.getBoolean("fromNotificationClick", false);
        }

        ToolbarPrimaryBinding toolbarBinding = binding.toolbar;
        toolbarBinding.tvTitle.setText(getString(R.string.rate_your_order));
        toolbarBinding.btnBack.setOnClickListener(view -> onBackPressed());

        // The five tiles share one pattern: the tapped tile gets the primary round background, the
        // other four turn gray, and rating gets that tile's score, from 1 for terrible to 5 for
        // awesome. Only the last tap counts.
        binding.linearTerrible.setOnClickListener(view -> {
            binding.imgTerrible.setBackgroundResource(R.drawable.bg_primary_round);
            binding.imgSad.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgMeh.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgGood.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgAwesome.setBackgroundResource(R.drawable.bg_gray_round);
            rating = 1;
        });
        binding.linearSad.setOnClickListener(view -> {
            binding.imgTerrible.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgSad.setBackgroundResource(R.drawable.bg_primary_round);
            binding.imgMeh.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgGood.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgAwesome.setBackgroundResource(R.drawable.bg_gray_round);
            rating = 2;
        });
        binding.linearMeh.setOnClickListener(view -> {
            binding.imgTerrible.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgSad.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgMeh.setBackgroundResource(R.drawable.bg_primary_round);
            binding.imgGood.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgAwesome.setBackgroundResource(R.drawable.bg_gray_round);
            rating = 3;
        });
        binding.linearGood.setOnClickListener(view -> {
            binding.imgTerrible.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgSad.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgMeh.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgGood.setBackgroundResource(R.drawable.bg_primary_round);
            binding.imgAwesome.setBackgroundResource(R.drawable.bg_gray_round);
            rating = 4;
        });
        binding.linearAwesome.setOnClickListener(view -> {
            binding.imgTerrible.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgSad.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgMeh.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgGood.setBackgroundResource(R.drawable.bg_gray_round);
            binding.imgAwesome.setBackgroundResource(R.drawable.bg_primary_round);
            rating = 5;
        });
        binding.btnSubmit.setOnClickListener(v -> {
            String review = binding.etReview.getText().toString();
            // The score is checked before the text, so with neither filled in the user sees only
            // the rating message. isEmpty lets a comment made only of spaces through.
            if (rating == -1) {
                Toast.makeText(activity, getString(R.string.please_rate_it_before_submitting), Toast.LENGTH_SHORT).show();
            } else if (review.isEmpty()) {
                Toast.makeText(activity, getString(R.string.please_add_some_comments), Toast.LENGTH_SHORT).show();
            } else {
                addReview(String.valueOf(rating), review);
            }
        });
    }


    /**
     * Sends the values as multipart RequestBody parts, together with the stored user's token, the
     * order id from the intent and the current language. With no stored user, nothing is sent and
     * logoutUser runs instead. The waiting dialog shown here is dismissed in onSuccess.
     */
    public void addReview(String rating, String review) {
        Map<String, RequestBody> params = new HashMap<>();
        UserModel user = Preferences.getUserDetails(activity);
        if (user != null) {
            params.put("auth_token", Utility.getRequestParam(user.getAuth_token()));
            params.put("rating", Utility.getRequestParam(rating));
            params.put("review", Utility.getRequestParam(review));
            params.put("orderId", Utility.getRequestParam(orderId));
            params.put("language", Utility.getRequestParam(Preferences.getLanguage(activity)));
            showWaitingDialog();
            new RestCaller(this, this, RetrofitClient.getInstance().addReview(params), ADD_REVIEW_REQ_CODE);
        } else logoutUser();
    }

    @Override
    public void onSuccess(Object response, int reqCode) {
        if (reqCode == ADD_REVIEW_REQ_CODE) {
            // The dialog is dismissed before parsing, so a malformed body is only logged and does
            // not leave the dialog on screen.
            dismissWaitingDialog();
            try {
                JSONObject responseObject = new JSONObject(Utility.convertToString(response));
                if (responseObject.getBoolean("status")) {
                    Toast.makeText(this, getString(R.string.thank_you_for_your_feedback), Toast.LENGTH_LONG).show();
                    Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK);
                } else handleErrorMessage(responseObject);
            } catch (Exception e) {
                Log.e("JSON_FORMAT_ERROR", "" + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int reqCode) {
        onFailureMsg();
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back goes to the main screen with the back stack
        // cleared instead of simply finishing this screen.
        if (fromNotificationClick) {
            Utility.startActivity(activity, MainActivity.class, Constants.CLEAR_BACK_STACK);
        } else {
            Utility.finishActivity(activity);
        }
    }
}
