/*
 * Builds and posts one local notification each time a scheduled job runs. onStartJob reads the
 * job's extras, chooses the message text, and wraps a SplashActivity intent in a PendingIntent
 * keyed by the job id. On Android O and later it registers the channel, then posts under that same
 * job id and reports the job as already finished. onStopJob declines a retry.
 */
package com.zalrilix.android.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.app.NotificationCompat;

import com.zalrilix.android.R;
import com.zalrilix.android.activities.SplashActivity;

/**
 * Runs the reminder jobs BaseActivity.scheduleJob sets: posts a CART_REMINDER or
 * BROWSING_REMINDER notification that opens SplashActivity with the extras type and categoryId.
 */
public class NotificationJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        // A missing type reads as "", and any value other than "CART_REMINDER" gets the browsing
        // message.
        String type = extras.getString("type", "");
        String message = type.equals("CART_REMINDER") ? "Your cart is waiting for you. Complete your order now!"
                : "Still hungry? Come back and finish picking your meal.";

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", type);
        // A job scheduled without categoryId passes 0.
        intent.putExtra("categoryId", extras.getInt("categoryId", 0));
        // Using the job id as request code keeps the pending intents of different jobs apart.
        // FLAG_UPDATE_CURRENT lets a rerun of the same job replace the extras of its earlier
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, params.getJobId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so older devices post on the id alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        // Posting under the job id makes a rerun of the same job replace its notification rather
        // than add a second one.
        manager.notify(params.getJobId(), new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
        // All the work happens synchronously above, so the job ends here without a jobFinished
        // call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Nothing is left to retry if the system stops the job.
        return false;
    }
}
