/*
 * Posts the local notification carried by a fired alarm intent, using its title and message
 * extras. It makes sure the notification channel exists first. The notification is tied to an
 * immutable pending intent that opens AndroidLauncher and is cancelled when tapped.
 */
package fun.run.race.taptapdashplay;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import fun.run.race.R;

/**
 * Shows the local notification of a NotificationController alarm when it fires: its title and
 * message; a tap opens the game.
 */
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Channel id shared by every notification this receiver posts.
     */
    private static final String CHANNEL = "daily_rewards";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward; creating one that already exists does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // Request code 0 with the same target intent, so every notification reuses one pending
        // intent.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, AndroidLauncher.class),
                PendingIntent.FLAG_IMMUTABLE);
        // The id comes from the text, so an alarm with the same title and message replaces its
        // earlier notification rather than stacking. A null extra is joined as "null".
        manager.notify((title + message).hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.launcher_logo)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
