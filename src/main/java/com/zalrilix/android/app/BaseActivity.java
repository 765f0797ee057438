/*
 * Supplies shared behaviour for the app's screens, which extend this activity: a non-cancelable
 * loading dialog, error and logout handling for API responses, runtime permission checks, delayed
 * notification jobs, and cart storage in the local database. Cart reads and writes each run in
 * their own AsyncTask, so callers receive results only through the OnProductsAcquired or
 * OnProductsExist callbacks on the main thread. A "rateOrder" broadcast receiver is registered in
 * onResume and removed in onPause, so it acts only while the activity is in the foreground. The
 * order-for-later dialog fills date and time spinners and derives slots from working hours. It
 * leaves the chosen moment in deliveryDateTime and in preferences.
 */
package com.zalrilix.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.AddReviewActivity;
import com.zalrilix.android.activities.SplashActivity;
import com.zalrilix.android.database.DatabaseClient;
import com.zalrilix.android.databinding.ActivityCheckoutBinding;
import com.zalrilix.android.databinding.OrderForLaterDialogBinding;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.global.GpsTracker;
import com.zalrilix.android.interfaces.OnProductsAcquired;
import com.zalrilix.android.interfaces.OnProductsExist;
import com.zalrilix.android.models.ProductModel;
import com.zalrilix.android.models.WorkingDayModel;
import com.zalrilix.android.services.NotificationJobService;
import com.zalrilix.android.utils.Preferences;
import com.zalrilix.android.utils.Utility;
import com.mukesh.permissions.AppPermissions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 Base activity class for Activities. All the common things should be written in this class.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Lets inner classes and lambdas refer to this activity as a Context without qualifying this.
     */
    public Activity activity = this;
    public Dialog progressDialog;

    /**
     * A twelve-hour display pattern with a trailing AM/PM marker. It uses the device locale, so
     * month names and the marker follow the user's language.
     */
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM,yyyy hh:mm:a", Locale.getDefault());
    /**
     * Holds the entries of the time spinner in the order-for-later dialog. Index 0 is always the
     * "select time" prompt, and a new list replaces this one each time a date is chosen.
     */
    List<String> timeSlots = new ArrayList<>();
    public GpsTracker tracker;
    /**
     * Uses the same pattern as the date spinner entries, so createTimeSlots can parse a selected
     * entry and compare it with today's date formatted the same way.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
    /**
     * The confirm button of the order-for-later dialog sets this as "yyyy-MM-dd HH:mm:ss". It
     * stays empty until a date and time are confirmed and parsed.
     */
    public String deliveryDateTime = "";
    /**
     * Static, so every activity shares the id that clearNotification cancels; it is 0 until other
     * code assigns it.
     */
    public static int lastNotificationId = 0;
    /**
     * Opens AddReviewActivity with the broadcast's orderId. Any failure while starting it is
     * printed and ignored, so a broadcast cannot crash the screen.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                String orderId = intent.getStringExtra("orderId");
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                Utility.startActivity(activity, AddReviewActivity.class, Constants.START_ACTIVITY, bundle);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Static flag shared by all activity instances for the life of the process.
     */
    public static boolean anyBookingChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is coloured before super.onCreate; the null check skips this when no
        // window exists.
        if (getWindow() != null)
            getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
        super.onCreate(savedInstanceState);
    }

    /**
     * Show error message and dismiss dialog for unknown error
     */
    public void onFailureMsg()
    {
        // Any waiting dialog is closed first so the error dialog is not left behind it.
        dismissWaitingDialog();
        if(activity != null)
            Utility.openInformationDialog(activity, getString(R.string.error), getString(R.string.something_wrong));
    }

    /**
     * Check if permission is granted otherwise ask
     * @param mAct activity
     * @param permission permission
     * @param requestCode request code for permission
     * @return boolean if permission is granted or not
     */
    public boolean isPermissionGiven(Activity mAct, String[] permission, int requestCode)
    {
        // Returns true at once when all requested permissions are held. Otherwise it starts the
        // system request and returns false, and the outcome arrives later with requestCode in
        // onRequestPermissionsResult.
        AppPermissions appPermissions = new AppPermissions(mAct);
        if(appPermissions.hasPermission(permission)){
            return true;
        }
        else {
            appPermissions.requestPermission(permission, requestCode);
            return false;
        }
    }

    /**
     * Remove all logged in values from shared preferences when user logged out
     */
    public void logoutUser()
    {
        // Saved login values are cleared before the splash screen starts with a cleared back
        // stack, so the user cannot go back into signed-in screens.
        Preferences.logoutDefaults(activity);
        Utility.startActivity(activity, SplashActivity.class, Constants.CLEAR_BACK_STACK);
    }

    /**
     * Catch error message from API call and show it in dialog to user
     * @param response error response object
     */
    public void handleErrorMessage(JSONObject response)
    {
        try {
            // An "error_type" or a "message" that matches the invalid-token strings logs the user
            // out instead of showing a dialog. A null response or a JSON read error lands in the
            // catch and shows nothing.
            if(response.has("error_type") && response.getString("error_type").equals(getString(R.string.auth_token_not_correct))){
                logoutUser();
            } else if(response.has("message") && response.getString("message").equals(getString(R.string.auth_token_not_correct_msg)))
            {
                logoutUser();
            } else {
                // A response without "message" shows the generic error text.
                String message = response.optString("message", getString(R.string.something_wrong));
                Utility.openInformationDialog(activity, getString(R.string.error), message);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Show loading dialog with animation
     */
    public void showWaitingDialog()
    {
        // The previous dialog is dismissed first so two calls do not stack two loading dialogs.
        // Both steps go through runOnUiThread, so this may be called from a network thread.
        dismissWaitingDialog();
        runOnUiThread(() -> {
            try{
                progressDialog = new Dialog(activity);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
                // requestWindowFeature must come before setContentView, or the dialog throws.
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The dialog is not cancelable, so back presses cannot remove it; only
                // dismissWaitingDialog closes it.
                progressDialog.setCancelable(false);
                progressDialog.setContentView(R.layout.layout_lottie_loading);
                progressDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Dismiss loading dialog
     */
    public void dismissWaitingDialog()
    {
        runOnUiThread(() -> {
            try{
                // After dismissal the field still refers to the closed dialog; it becomes null
                // only when dismissal throws.
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
            } catch (Exception e){
                e.printStackTrace();
                progressDialog = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the screen through Utility.finishActivity instead of calling super.onBackPressed.
        Utility.finishActivity(activity);
    }

    /**
     * Schedule a persisted job for notifications
     */
    public void scheduleJob(int jobId, int delayMillis, String type, int categoryId) {
        // The job runs NotificationJobService, which receives type and categoryId as job extras.
        ComponentName componentName = new ComponentName(this,NotificationJobService.class);

        PersistableBundle extra = new PersistableBundle();
        extra.putString("type", type);
        extra.putInt("categoryId", categoryId);

        // Scheduling with a jobId already in use replaces that pending job. setPersisted keeps the
        // job across device reboots, and setMinimumLatency delays it by at least delayMillis, for
        // example 60000 for one minute.
        JobInfo info = new JobInfo.Builder(jobId, componentName)
                .setRequiresCharging(false)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setExtras(extra)
                .setRequiresDeviceIdle(false)
                .setMinimumLatency(delayMillis)
                .build();

        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(info);
    }

    /**
     * Cancel scheduled job
     * @param jobId job id
     */
    public void cancelJob(int jobId) {
        // Cancels only the job with this id; other scheduled jobs remain.
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobId);
    }

    /**
     * Dialog for selection of time and date to receive an order
     * @param binding checkout screen ui binding
     * @param workingDaysList list of working days
     */
    public void showOrderForLaterDialog(ActivityCheckoutBinding binding, List<WorkingDayModel> workingDaysList)
    {
        // The dialog is not cancelable. It closes only through the back button, which also resets
        // the checkout screen to "for now", or through a valid confirm.
        Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setCancelable(false);
        OrderForLaterDialogBinding dialogBinding = OrderForLaterDialogBinding.inflate(activity.getLayoutInflater());
        dialog.setContentView(dialogBinding.getRoot());

        dialogBinding.btnBack.setOnClickListener(view -> {
            if(binding != null)
                binding.rbForNow.setChecked(true);
            dialog.dismiss();
        });

        // Builds the date list from today up to three months ahead, with both ends formatted as
        // yyyy-MM-dd for Utility.getDates. The calendar is moved only after today's string has
        // been taken.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = sdf.format(calendar.getTime());
        calendar.add(Calendar.MONTH, 3);
        List<String> dates = Utility.getDates(strDate, sdf.format(calendar.getTime()));

        // Index 0 holds the prompt, so the spinner starts with no real date chosen.
        dates.add(0, getString(R.string.select_date));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, dates);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        dialogBinding.spinnerDate.setAdapter(arrayAdapter);

        // Until a date is picked, the time spinner holds only its prompt.
        timeSlots = new ArrayList<>();
        timeSlots.add(0, getString(R.string.select_time));

        dialogBinding.spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Setting the adapter also fires this listener for position 0. The prompt check
                // skips that call, so slots are built only for a real date.
                String selectedDate = dialogBinding.spinnerDate.getSelectedItem().toString();
                if(!selectedDate.equals(getString(R.string.select_date))){
                    timeSlots = createTimeSlots(selectedDate, workingDaysList);
                    timeSlots.add(0, getString(R.string.select_time));
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_item, timeSlots);
                    arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    dialogBinding.spinnerTime.setAdapter(arrayAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The first adapter wraps the prompt-only list. A new adapter replaces it whenever a date
        // is selected.
        ArrayAdapter<String> arrayAdapterTime = new ArrayAdapter<>(this, R.layout.simple_spinner_item, timeSlots);
        arrayAdapterTime.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        dialogBinding.spinnerTime.setAdapter(arrayAdapterTime);

        dialogBinding.btnConfirm.setOnClickListener(view -> {
            String selectedDate = dialogBinding.spinnerDate.getSelectedItem().toString();
            String selectedTime = dialogBinding.spinnerTime.getSelectedItem().toString();

            // The prompts are compared by their text, so a real entry equal to a prompt string
            // would count as unset.
            if( selectedDate.equals(getString(R.string.select_date))){
                Utility.showToast(activity, getString(R.string.please_select_date));
            } else if(selectedTime.equals(getString(R.string.select_time))){
                Utility.showToast(activity, getString(R.string.please_select_time));
            } else {
                // This string is used only for the visible text; the saved value is rebuilt below
                // in a storage format.
                String date = selectedDate + " " + selectedTime;
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                SimpleDateFormat spinnerDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                SimpleDateFormat spinnerTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

                // Converts the spinner text into "yyyy-MM-dd HH:mm:ss"; for example, the time
                // entry "02:30 PM" becomes "14:30:00". If parsing fails, the stack trace is
                // printed and deliveryDateTime keeps its previous value, which is still saved
                // below.
                try {
                    Date dateNew = spinnerDateFormat.parse(selectedDate);
                    Date time = spinnerTimeFormat.parse(selectedTime);

                    if(dateNew != null && time != null)
                        deliveryDateTime = sdfDate.format(dateNew) + " " + sdfTime.format(time);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Saved under "dateTime" so other screens can read the chosen delivery moment.
                Preferences.saveSharedPrefValue(activity, "dateTime", deliveryDateTime);
                if(binding != null) {
                    binding.tvDateTime.setText(date);
                }
                dialog.dismiss();
            }
        });

        dialogBinding.spinnerTime.setOnTouchListener((view, motionEvent) -> {
            // With no date chosen, ACTION_DOWN shows a toast and returns false, which drops the
            // rest of the gesture. Otherwise the events are consumed, and ACTION_UP calls
            // performClick, which opens the spinner dropdown.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(dialogBinding.spinnerDate.getSelectedItem().toString().equals(getString(R.string.select_date))){
                        Utility.showToast(activity, getString(R.string.please_select_date));
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    view.performClick();
                    break;
            }
            return true;
        });

        // For D-pad use: with no date chosen it shows a toast and consumes the centre key,
        // otherwise it lets the key through to open the time spinner.
        dialogBinding.spinnerTime.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
                if(dialogBinding.spinnerDate.getSelectedItem().toString().equals(getString(R.string.select_date))){
                    Utility.showToast(activity, getString(R.string.please_select_date));
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        });
        // The background is set after show, once the dialog window exists.
        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dailog);
        }
    }

    /**
     * Create time slots from selected date
     * @param date selected date
     * @param workingDaysList list of working days
     * @return created time slots
     */
    private List<String> createTimeSlots(String date, List<WorkingDayModel> workingDaysList)
    {
        // day of week of the selected date
        Calendar calendar = Calendar.getInstance();
        try {
            // If the date cannot be parsed, the calendar stays on the current moment and today's
            // weekday is used.
            Date selectedDate = sdf.parse(date);
            if (selectedDate != null)
                calendar.setTime(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // These defaults cover the whole day and apply when no entry matches the day; they already
        // carry seconds, so no ":00" suffix is added below.
        String startWorkingHour = "00:00:00";
        String endWorkingHour = "23:59:00";

        // the first entry for the selected day wins
        dayLoop:
        for (WorkingDayModel workingDayModel: workingDaysList) {
            // Each model's getDay text is compared with the English weekday name of the selected
            // date. The arrow cases do not fall through, so models for other days are simply
            // passed over.
            switch (calendar.get(Calendar.DAY_OF_WEEK)){
                case Calendar.SATURDAY -> {
                    if(workingDayModel.getDay().equals("Saturday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
                case Calendar.SUNDAY -> {
                    if(workingDayModel.getDay().equals("Sunday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
                case Calendar.MONDAY -> {
                    if(workingDayModel.getDay().equals("Monday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
                case Calendar.TUESDAY -> {
                    if(workingDayModel.getDay().equals("Tuesday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
                case Calendar.WEDNESDAY -> {
                    if(workingDayModel.getDay().equals("Wednesday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
                case Calendar.THURSDAY -> {
                    if(workingDayModel.getDay().equals("Thursday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
                case Calendar.FRIDAY -> {
                    if(workingDayModel.getDay().equals("Friday")) {
                        startWorkingHour = workingDayModel.getOpenTime();
                        endWorkingHour = workingDayModel.getCloseTime();
                        break dayLoop;
                    }
                }
            }
        }

        // checking selected date is today's date
        boolean fromToday = sdf.format(new Date()).equals(date);

        // Slots are spaced 30 minutes apart.
        int slotMinutes = 30;

        // Working hours taken from a model get ":00" appended, so for example "09:30" becomes
        // "09:30:00". A model time whose text equals the default is left unchanged.
        if(!startWorkingHour.equals("00:00:00"))
            startWorkingHour = startWorkingHour + ":00";

        if(!endWorkingHour.equals("23:59:00"))
            endWorkingHour = endWorkingHour + ":00";

        // Passes full "date time" start and end strings. fromToday lets the slot builder tell
        // today's date from a later one, and a new empty list receives the slots.
        return Utility.createTimeSlots(date + " " + startWorkingHour, date + " " + endWorkingHour, slotMinutes, fromToday, new ArrayList<>());
    }

    /**
     * Clear the last shown notification
     */
    public void clearNotification() {
        // Cancels only the one notification whose id is stored in lastNotificationId.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (null != manager) {
            manager.cancel(BaseActivity.lastNotificationId);
        }
    }

    /**
     * Get all cart products from database
     * @param productsAcquired interface
     */
    public void getCartProductsFromDatabase(OnProductsAcquired productsAcquired)
    {
        // Room queries run in doInBackground, off the main thread. onPostExecute then hands the
        // list to the callback on the main thread.
        class AllProducts extends AsyncTask<Void, Void, Void> {
            // The task's own result list, so a checkIfExistInDataBase running at the same time
            // can't swap it.
            List<ProductModel> productModelList;

            @Override
            protected Void doInBackground(Void... voids) {
                productModelList = DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .productDao()
                        .getAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The callback gets whatever getAll returned.
                productsAcquired.onAcquired(productModelList);
            }
        }

        AllProducts allProducts = new AllProducts();
        allProducts.execute();
    }

    /**
     * Add product to database
     * @param productModel productModel object
     */
    public void addToCartDatabase(ProductModel productModel)
    {
        // Inserts without waiting; no callback reports completion or failure.
        class AddProduct extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .productDao()
                        .insert(productModel);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }

        // AsyncTask.execute runs tasks one at a time on a shared background thread. Cart
        // operations started from the main thread therefore run in the order they were called.
        AddProduct addProduct = new AddProduct();
        addProduct.execute();
    }

    /**
     * Update product in database
     * @param productModel productModel object
     */
    public void updateToCartDatabase(ProductModel productModel)
    {
        class UpdateProduct extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                // Only quantity and discount are written, matched by roomId; other fields of
                // productModel are not stored here.
                DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .productDao()
                        .updateById(productModel.getRoomId(), productModel.getQty(), productModel.getDiscount());

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }

        UpdateProduct updateProduct = new UpdateProduct();
        updateProduct.execute();
    }

    /**
     * check if product is already exist in database
     * @param productModel productModel object
     * @param onProductsExist interface
     */
    public void checkIfExistInDataBase(ProductModel productModel, OnProductsExist onProductsExist)
    {
        class CheckProduct extends AsyncTask<Void, Void, Void> {
            // The task's own result list, as in getCartProductsFromDatabase.
            List<ProductModel> productModelList;

            @Override
            protected Void doInBackground(Void... voids) {
                productModelList = DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .productDao()
                        .checkIfExist(productModel.getRoomId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Reports true only when the query returned exactly one row; zero rows or several
                // rows both report false. The model is passed back so the caller knows which
                // product was checked.
                onProductsExist.onExist(!(productModelList.size() != 1), productModel);
            }
        }

        CheckProduct checkProduct = new CheckProduct();
        checkProduct.execute();
    }

    /**
     * Delete product from cart database
     * @param productModel productModel object
     */
    public void deleteFromCartDatabase(ProductModel productModel)
    {
        class DeleteProduct extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                // Removes the row whose id equals productModel.getRoomId().
                DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .productDao()
                        .deleteById(productModel.getRoomId());

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }

        DeleteProduct deleteProduct = new DeleteProduct();
        deleteProduct.execute();
    }

    /**
     * Clear all cart products from database
     */
    public void clearCartFromDatabase()
    {
        class DeleteAll extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                // Removes every cart row. A getCartProductsFromDatabase call made after this one
                // runs later on the same serial executor, so it returns no products.
                DatabaseClient
                        .getInstance(getApplicationContext())
                        .getAppDatabase()
                        .productDao()
                        .deleteAll();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        DeleteAll deleteAll = new DeleteAll();
        deleteAll.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The receiver is registered only between resume
        // and pause, so broadcasts sent while the screen is paused are not received.
        unregisterReceiver(mNotificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addBroadcastReceivers();
    }

    private void addBroadcastReceivers() {
        // Listens only for the "rateOrder" action.
        IntentFilter rateOrderFilter = new IntentFilter("rateOrder");
        registerReceiver(mNotificationReceiver, rateOrderFilter);
    }
}
